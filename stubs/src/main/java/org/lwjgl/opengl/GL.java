// Stand-in for LWJGL's GL (org.lwjgl.opengl): no GPU, capabilities report OpenGL 3.3.
package org.lwjgl.opengl;

public final class GL {
    private static final GLCapabilities CAPS = new GLCapabilities();
    private GL() {}
    public static GLCapabilities getCapabilities() { return CAPS; }
}
