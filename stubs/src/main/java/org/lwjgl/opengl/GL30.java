// Stand-in for LWJGL's GL30 (org.lwjgl.opengl): framebuffer bindings are remembered, nothing is drawn.
package org.lwjgl.opengl;

/**
 * Records bindings for GL11's queries; nothing reaches a driver, unlike LWJGL.
 */
public class GL30 extends GL20 {
    public static final int GL_COLOR_ATTACHMENT0 = 0x8CE0, GL_COLOR_ATTACHMENT1 = 0x8CE1, GL_DEPTH_COMPONENT24 = 0x81A6;
    public static final int GL_FRAMEBUFFER = 0x8D40, GL_READ_FRAMEBUFFER = 0x8CA8, GL_DRAW_FRAMEBUFFER = 0x8CA9;
    public static final int GL_FRAMEBUFFER_BINDING = 0x8CA6, GL_DRAW_FRAMEBUFFER_BINDING = 0x8CA6, GL_READ_FRAMEBUFFER_BINDING = 0x8CAA;
    public static final int GL_RGBA16F = 0x881A;
    public static void glBindFramebuffer(int target, int fb) {
        if (target != GL_DRAW_FRAMEBUFFER) readFb = fb;
        if (target != GL_READ_FRAMEBUFFER) drawFb = fb;
    }
    public static int glGetFragDataLocation(int program, CharSequence name) {
        return "fogColor".contentEquals(name) ? 1 : 0;
    }
}
