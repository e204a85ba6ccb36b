// Stand-in for LWJGL's GL11 (org.lwjgl.opengl): every call a no-op returning usable values.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;

/**
 * Returns fixed values and does nothing on draws, unlike LWJGL, which calls the OpenGL driver.
 */
public class GL11 {
    public static final int GL_NEVER = 0x200, GL_LESS = 0x201, GL_EQUAL = 0x202, GL_LEQUAL = 0x203, GL_GREATER = 0x204,
            GL_NOTEQUAL = 0x205, GL_GEQUAL = 0x206, GL_ALWAYS = 0x207;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000, GL_DEPTH_BUFFER_BIT = 0x100;
    public static final int GL_DEPTH_COMPONENT = 0x1902, GL_DEPTH_FUNC = 0xB74, GL_DEPTH_TEST = 0xB71, GL_DEPTH_WRITEMASK = 0xB72;
    public static final int GL_FLOAT = 0x1406, GL_UNSIGNED_BYTE = 0x1401, GL_UNSIGNED_INT = 0x1405;
    public static final int GL_LINEAR = 0x2601, GL_NEAREST = 0x2600, GL_MAX_TEXTURE_SIZE = 0xD33;
    public static final int GL_RGBA = 0x1908, GL_RGBA8 = 0x8058, GL_TEXTURE_2D = 0xDE1;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800, GL_TEXTURE_MIN_FILTER = 0x2801, GL_TEXTURE_WRAP_S = 0x2802,
            GL_TEXTURE_WRAP_T = 0x2803, GL_VIEWPORT = 0xBA2;

    static final int[] VIEWPORT = {0, 0, 854, 480};
    static int readFb, drawFb;

    public static int glGetInteger(int pname) {
        if (pname == GL_MAX_TEXTURE_SIZE) return 16384;
        if (pname == GL_DEPTH_FUNC) return GL_LEQUAL;
        if (pname == 0x8CA6) return drawFb;
        if (pname == 0x8CAA) return readFb;
        return 0;
    }
    public static void glGetIntegerv(int pname, int[] out) {
        if (pname == GL_VIEWPORT) System.arraycopy(VIEWPORT, 0, out, 0, Math.min(4, out.length));
    }
    public static boolean glGetBoolean(int pname) { return true; }
    public static boolean glIsEnabled(int cap) { return cap == GL_DEPTH_TEST; }
    public static void glReadPixels(int x, int y, int w, int h, int format, int type, FloatBuffer pixels) {
        // Fills every float from position to limit with 1f instead of reading the framebuffer.
        for (int i = pixels.position(); i < pixels.limit(); i++) pixels.put(i, 1f);
    }
    public static void glCopyTexSubImage2D(int target, int level, int xo, int yo, int x, int y, int w, int h) {}
}
