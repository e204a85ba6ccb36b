// Stand-in for LWJGL's GL14 (org.lwjgl.opengl).
package org.lwjgl.opengl;

public class GL14 extends GL12 {
    public static final int GL_DEPTH_COMPONENT24 = 0x81A6;
}
