// Stand-in for Minecraft's VertexFormat (com.mojang.blaze3d.vertex): a named vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) { this.name = name; }
    @Override public String toString() { return name; }

    /**
     * Unlike Minecraft, carries no GL mode or primitive stride.
     */
    public enum Mode {
        LINES(2), LINE_STRIP(2), DEBUG_LINES(2), DEBUG_LINE_STRIP(2), TRIANGLES(3), TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);
        public final int primitiveLength;
        Mode(int primitiveLength) { this.primitiveLength = primitiveLength; }
    }
}
