// Stand-in for LWJGL's GL33 (org.lwjgl.opengl).
package org.lwjgl.opengl;

public class GL33 extends GL30 {
    public static final int GL_TIME_ELAPSED = 0x88BF;

    public static long glGetQueryObjecti64(int id, int pname) { return 0L; }
}
