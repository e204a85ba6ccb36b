// Stand-in for LWJGL's GLFW (org.lwjgl.glfw): key constants only, there is no window.
package org.lwjgl.glfw;

public final class GLFW {
    private GLFW() {}
    public static final int GLFW_KEY_UNKNOWN = -1, GLFW_KEY_SPACE = 32, GLFW_KEY_PERIOD = 46, GLFW_KEY_SEMICOLON = 59,
            GLFW_KEY_ESCAPE = 256, GLFW_KEY_ENTER = 257, GLFW_KEY_TAB = 258, GLFW_KEY_BACKSPACE = 259,
            GLFW_KEY_RIGHT = 262, GLFW_KEY_LEFT = 263, GLFW_KEY_DOWN = 264, GLFW_KEY_UP = 265, GLFW_KEY_LEFT_SHIFT = 340;
}
