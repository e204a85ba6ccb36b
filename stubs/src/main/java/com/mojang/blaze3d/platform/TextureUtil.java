// Stand-in for Minecraft's TextureUtil (com.mojang.blaze3d.platform): hands out texture ids.
package com.mojang.blaze3d.platform;

public final class TextureUtil {
    private TextureUtil() {}
    private static int nextId = 1;

    public static synchronized int generateTextureId() { return nextId++; }
    public static void releaseTextureId(int id) {}
}
