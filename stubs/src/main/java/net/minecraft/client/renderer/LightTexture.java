// Stand-in for Minecraft's LightTexture (net.minecraft.client.renderer): the 16x16 block/sky lightmap, filled on the CPU.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;

public class LightTexture implements AutoCloseable {
    public static final int FULL_BRIGHT = 15728880, FULL_SKY = 15728640, FULL_BLOCK = 240;
    private final DynamicTexture lightTexture;
    private final NativeImage lightPixels;
    private final Minecraft minecraft;
    private boolean updateLightTexture = true;

    public LightTexture(GameRenderer renderer, Minecraft minecraft) {
        this.minecraft = minecraft;
        this.lightTexture = new DynamicTexture(16, 16, false);
        this.lightPixels = lightTexture.getPixels();
    }

    public void tick() { updateLightTexture = true; }

    public void updateLightTexture(float partialTick) {
        if (!updateLightTexture) return;
        updateLightTexture = false;
        ClientLevel level = minecraft.level;
        float day = 1f;
        if (level != null) {
            // Far simpler than Minecraft's lightmap: there is no gamma, night vision, darkness,
            // sky flash or dimension ambient light, only this cosine day factor clamped to 0.2 to
            // 1.
            float c = (float) Math.cos(level.getTimeOfDay(partialTick) * Math.PI * 2) * 2f + 0.5f;
            day = Math.max(0.2f, Math.min(1f, c));
        }
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                float s = brightness(sky) * day, b = brightness(block);
                float r = Math.min(1f, s + b), g = Math.min(1f, s + b * 0.85f), bl = Math.min(1f, s + b * 0.6f);
                lightPixels.setPixelRGBA(block, sky, 0xFF000000 | (int) (bl * 255) << 16 | (int) (g * 255) << 8 | (int) (r * 255));
            }
        }
        this.lightTexture.upload();
    }

    private static float brightness(int level) {
        float f = level / 15f;
        return f / (4f - 3f * f);
    }

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int block(int packed) { return (packed & 0xFFFF) >> 4; }
    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }

    @Override public void close() { lightTexture.close(); }
}
