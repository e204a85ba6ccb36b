// Stand-in for Minecraft's DefaultVertexFormat (com.mojang.blaze3d.vertex).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}
    public static final VertexFormat POSITION = new VertexFormat("POSITION", 12);
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", 16);
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX", 20);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR", 24);
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("POSITION_COLOR_NORMAL", 20);
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK", 32);
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", 36);
}
