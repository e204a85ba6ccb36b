// Stand-in for Minecraft's RenderTarget (com.mojang.blaze3d.pipeline): a framebuffer with ids and sizes, no pixels.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

public abstract class RenderTarget {
    public int width, height, viewWidth, viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1, depthBufferId = -1;
    public int filterMode = 0x2600;
    private final float[] clearColor = new float[4];

    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        createBuffers(width, height, clearError);
    }
    public void createBuffers(int width, int height, boolean clearError) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
        frameBufferId = GlStateManager.glGenFramebuffers();
        colorTextureId = TextureUtil.generateTextureId();
        if (useDepth) depthBufferId = TextureUtil.generateTextureId();
    }
    public void destroyBuffers() {
        if (colorTextureId > -1) TextureUtil.releaseTextureId(colorTextureId);
        if (depthBufferId > -1) TextureUtil.releaseTextureId(depthBufferId);
        colorTextureId = depthBufferId = frameBufferId = -1;
    }
    public void setFilterMode(int mode) { filterMode = mode; }
    public void bindWrite(boolean setViewport) {
        GlStateManager._glBindFramebuffer(0x8D40, frameBufferId);
        if (setViewport) GlStateManager._viewport(0, 0, viewWidth, viewHeight);
    }
    public void setClearColor(float r, float g, float b, float a) { clearColor[0] = r; clearColor[1] = g; clearColor[2] = b; clearColor[3] = a; }
    /**
     * Empty in this stub, so nothing is cleared; Minecraft's RenderTarget binds the framebuffer
     * and clears it to the stored clear color.
     */
    public void clear(boolean clearError) {}
    public int getColorTextureId() { return colorTextureId; }
    public int getDepthTextureId() { return depthBufferId; }
}
