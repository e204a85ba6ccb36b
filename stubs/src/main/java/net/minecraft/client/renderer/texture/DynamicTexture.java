// Stand-in for Minecraft's DynamicTexture (net.minecraft.client.renderer.texture): a NativeImage behind a texture id; upload is a no-op.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; getId(); }
    public DynamicTexture(int width, int height, boolean calloc) { this(new NativeImage(width, height, calloc)); }

    public void upload() { getId(); }
    public NativeImage getPixels() { return pixels; }
    public void setPixels(NativeImage image) {
        if (pixels != null) pixels.close();
        pixels = image;
    }
    @Override public void close() {
        if (pixels != null) pixels.close();
        releaseId();
        pixels = null;
    }
}
