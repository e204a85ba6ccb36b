// Stand-in for LWJGL's GL15 (org.lwjgl.opengl): queries are ids that report an elapsed time of 0.
package org.lwjgl.opengl;

public class GL15 extends GL14 {
    public static final int GL_CURRENT_QUERY = 0x8865, GL_QUERY_RESULT = 0x8866, GL_QUERY_RESULT_AVAILABLE = 0x8867;
    private static int nextQuery = 1;

    public static int glGenQueries() { return nextQuery++; }
    public static void glBeginQuery(int target, int id) {}
    public static void glEndQuery(int target) {}
    public static int glGetQueryi(int target, int pname) { return 0; }
    public static int glGetQueryObjecti(int id, int pname) { return 1; }
}
