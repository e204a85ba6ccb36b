// Stand-in for Minecraft's DynamicTexture (net.minecraft.client.renderer.texture): a NativeImage behind a texture id; upload is a no-op.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(int width, int height, boolean calloc) {
        pixels = new NativeImage(width, height, calloc);
        getId();
    }

    public void upload() { getId(); }
    public NativeImage getPixels() { return pixels; }
    @Override public void close() {
        if (pixels != null) pixels.close();
        releaseId();
        pixels = null;
    }
}
