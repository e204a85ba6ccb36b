// Stand-in for Minecraft's MainTarget (com.mojang.blaze3d.pipeline): the window's framebuffer.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        createBuffers(width, height, false);
        frameBufferId = 0;
    }
}
