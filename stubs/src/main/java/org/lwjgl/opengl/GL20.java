// Stand-in for LWJGL's GL20 (org.lwjgl.opengl).
package org.lwjgl.opengl;

public class GL20 extends GL15 {
    public static void glDrawBuffers(int buf) {}
    public static void glDrawBuffers(int[] bufs) {}
}
