// Stand-in for Minecraft's NativeImage (com.mojang.blaze3d.platform): an ABGR pixel array kept on the heap.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixelRGBA(int x, int y) { check(x, y); return pixels[x + y * width]; }
    public void setPixelRGBA(int x, int y, int abgr) { check(x, y); pixels[x + y * width] = abgr; }
    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) setPixelRGBA(i, j, abgr);
    }
    /**
     * Empty here, since the pixels live in a Java array; Minecraft's frees native memory.
     */
    @Override public void close() {}

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }
}
