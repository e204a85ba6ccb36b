// Stand-in for Minecraft's GlStateManager (com.mojang.blaze3d.platform): GL state calls are no-ops returning ids.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;
import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    private GlStateManager() {}
    private static int nextFramebuffer = 1;

    /**
     * A counter starting at 1 in this stub; Minecraft's asks OpenGL for a new framebuffer name.
     */
    public static int glGenFramebuffers() { return nextFramebuffer++; }
    public static void _glBindFramebuffer(int target, int fb) { GL30.glBindFramebuffer(target, fb); }
    /**
     * This and the texture, viewport, clear and scissor calls below are empty here; Minecraft's
     * pass them on to OpenGL.
     */
    public static void _glFramebufferTexture2D(int target, int attachment, int texTarget, int tex, int level) {}
    public static void _bindTexture(int tex) {}
    public static void _texParameter(int target, int pname, int value) {}
    public static void _texParameter(int target, int pname, float value) {}
    public static void _texImage2D(int target, int level, int internalFormat, int w, int h, int border, int format, int type, IntBuffer pixels) {}
    public static void _viewport(int x, int y, int w, int h) {}
    public static void _clear(int mask, boolean checkError) {}
    public static void _clearColor(float r, float g, float b, float a) {}
    public static void _enableScissorTest() {}
    public static void _disableScissorTest() {}
    public static void _scissorBox(int x, int y, int w, int h) {}

    public enum SourceFactor { CONSTANT_ALPHA, CONSTANT_COLOR, DST_ALPHA, DST_COLOR, ONE, ONE_MINUS_CONSTANT_ALPHA, ONE_MINUS_CONSTANT_COLOR,
        ONE_MINUS_DST_ALPHA, ONE_MINUS_DST_COLOR, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, SRC_ALPHA, SRC_ALPHA_SATURATE, SRC_COLOR, ZERO }
    public enum DestFactor { CONSTANT_ALPHA, CONSTANT_COLOR, DST_ALPHA, DST_COLOR, ONE, ONE_MINUS_CONSTANT_ALPHA, ONE_MINUS_CONSTANT_COLOR,
        ONE_MINUS_DST_ALPHA, ONE_MINUS_DST_COLOR, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, SRC_ALPHA, SRC_COLOR, ZERO }
}
