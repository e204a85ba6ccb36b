// Stand-in for LWJGL's GL12 (org.lwjgl.opengl).
package org.lwjgl.opengl;

public class GL12 extends GL11 {
    public static final int GL_CLAMP_TO_EDGE = 0x812F;
}
