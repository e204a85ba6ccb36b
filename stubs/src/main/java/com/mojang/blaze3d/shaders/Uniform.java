// Stand-in for Minecraft's Uniform (com.mojang.blaze3d.shaders): holds the last values set, uploads nothing.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Uniform implements AutoCloseable {
    private final String name;
    private final float[] values = new float[16];

    public Uniform(String name) { this.name = name; }
    public String getName() { return name; }
    public float[] getValues() { return values; }

    public void set(float a) { values[0] = a; }
    public void set(float a, float b) { set(a); values[1] = b; }
    public void set(float a, float b, float c) { set(a, b); values[2] = c; }
    public void set(float a, float b, float c, float d) { set(a, b, c); values[3] = d; }
    public void set(int a) { values[0] = a; }
    public void set(int a, int b) { values[0] = a; values[1] = b; }
    public void set(Vector3f v) { set(v.x, v.y, v.z); }
    public void set(Vector4f v) { set(v.x, v.y, v.z, v.w); }
    public void set(float[] v) { System.arraycopy(v, 0, values, 0, Math.min(16, v.length)); }
    public void set(Matrix4f m) { m.get(values); }
    /**
     * Empty in this stub; Minecraft's uploads the stored values to the shader program.
     */
    public void upload() {}
    @Override public void close() {}
}
