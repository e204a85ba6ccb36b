// Stand-in for LWJGL's GLCapabilities (org.lwjgl.opengl).
package org.lwjgl.opengl;

public final class GLCapabilities {
    public final boolean OpenGL33 = true;
    public final boolean GL_ARB_timer_query = true;
}
