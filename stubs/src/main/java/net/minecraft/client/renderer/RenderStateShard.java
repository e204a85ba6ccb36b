// Stand-in for Minecraft's RenderStateShard (net.minecraft.client.renderer): named setup/clear steps of a render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState, clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState == null ? () -> {} : setupState;
        this.clearState = clearState == null ? () -> {} : clearState;
    }

    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }
    @Override public String toString() { return name; }

    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", RenderSystem::disableBlend, null);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", RenderSystem::enableBlend, RenderSystem::disableBlend);
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionColorShader);

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> RenderSystem.setShader(shader), null); }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super("texture " + texture, () -> Minecraft.getInstance().getTextureManager().bindFile(texture), null); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The depth test is never turned on or off here; only its function is set.
         */
        public DepthTestStateShard(String name, int function) { super("depth_test", () -> RenderSystem.depthFunc(function), null); }
    }

    public static class CullStateShard extends RenderStateShard {
        /**
         * Cull flag ignored: no state change, where Minecraft disables face culling for false.
         */
        public CullStateShard(boolean cull) { super("cull", null, null); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Colour flag ignored; Minecraft also sets the colour mask.
         */
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_state", () -> RenderSystem.depthMask(depth), () -> RenderSystem.depthMask(true)); }
    }

    public static class LightmapStateShard extends RenderStateShard {
        /**
         * Lightmap flag ignored; Minecraft turns the lightmap texture on or off.
         */
        public LightmapStateShard(boolean lightmap) { super("lightmap", null, null); }
    }

}
