// Stand-in for Minecraft's RenderType (net.minecraft.client.renderer): a vertex format plus its ordered state shards.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private long verticesDrawn;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // affectsCrumbling and sortOnUpload are accepted but ignored, so translucent sorting never
        // happens.
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }
    /** Stand-in: vertices drawn with this type so far (what would have gone to the GPU). */
    public long verticesDrawn() { return verticesDrawn; }
    /**
     * Nothing is drawn: vertices are only counted, then setup and clear run back to back, where
     * Minecraft draws the mesh between them.
     */
    void draw(com.mojang.blaze3d.vertex.BufferBuilder builder) {
        verticesDrawn += builder.vertexCount();
        setupRenderState();
        clearRenderState();
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState)) {};
    }

    private static final RenderType SOLID = simple("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType CUTOUT = simple("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType TRANSLUCENT = simple("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType GUI = simple("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    private static final RenderType LIGHTNING = simple("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    private static final RenderType LINES = simple("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();

    private static RenderType simple(String name, VertexFormat format, VertexFormat.Mode mode) {
        // Every simple type gets an empty state, so solid, translucent, gui, lines and the rest
        // set no shader, blending or depth state, unlike Minecraft's.
        return create(name, format, mode, 1536, false, false, CompositeState.builder().createCompositeState(false));
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType gui() { return GUI; }
    public static RenderType lightning() { return LIGHTNING; }
    public static RenderType lines() { return LINES; }
    /**
     * Only the texture shard is set; Minecraft adds shader, no-cull, lightmap and overlay state.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> create("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setTextureState(new TextureStateShard(t, false, false)).createCompositeState(true)));
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();
            private CompositeStateBuilder add(RenderStateShard s) { shards.add(s); return this; }
            public CompositeStateBuilder setShaderState(ShaderStateShard s) { return add(s); }
            public CompositeStateBuilder setTextureState(TextureStateShard s) { return add(s); }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { return add(s); }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) { return add(s); }
            public CompositeStateBuilder setCullState(CullStateShard s) { return add(s); }
            public CompositeStateBuilder setLightmapState(LightmapStateShard s) { return add(s); }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { return add(s); }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}
