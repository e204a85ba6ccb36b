// Stand-in for Minecraft's VertexBuffer (com.mojang.blaze3d.vertex): a GPU buffer that keeps only its vertex count.
package com.mojang.blaze3d.vertex;

public class VertexBuffer implements AutoCloseable {
    private int vertexCount;

    public VertexBuffer(Usage usage) {}
    public void bind() {}
    public static void unbind() {}
    public void upload(MeshData mesh) { vertexCount = mesh.vertexCount(); mesh.close(); }
    public void draw() {}
    public int vertexCount() { return vertexCount; }
    @Override public void close() {}

    public enum Usage { STATIC, DYNAMIC }
}
