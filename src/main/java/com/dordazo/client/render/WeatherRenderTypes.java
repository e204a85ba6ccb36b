package com.dordazo.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.dordazo.DordaZo;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Custom render types for weather visuals. */
public abstract class WeatherRenderTypes extends RenderType {
    // never instantiated; exists only to satisfy the RenderType protected constructor
    private WeatherRenderTypes(String name) {
        // The class extends RenderType only to reach its protected create() and the shared state
        // shards such as TRANSLUCENT_TRANSPARENCY and NO_CULL. The constructor is private and
        // never called, so these null arguments are never used.
        super(name, null, null, 0, false, false, null, null);
    }

    /** End planets. */
    public static final RenderType END_PLANET = create("dordazo_end_planet", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS,
            256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::endPlanet))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * The volumetric cloud-ray draw: translucent blend over the world, depth-tested, writing color and depth.
     */
    public static final RenderType CLOUD_RAY = create("dordazo_cloud_ray", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS,
            256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudRay))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * The same shader as {@link #CLOUD_RAY} but for the offscreen cloud target: no blending, so a fragment
     * writes its own color and alpha; still depth-tested and writing depth.
     */
    public static final RenderType CLOUD_RAY_OFFSCREEN = create("dordazo_cloud_ray_offscreen", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudRay))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /** An always-passing depth test for the full-screen passes. */
    private static final DepthTestStateShard ALWAYS_DEPTH_TEST = new DepthTestStateShard("always", 519);

    /**
     * Multiply blend for cloud shadows: darken the destination and leave alpha alone.
     */
    private static final TransparencyStateShard MULTIPLY_TRANSPARENCY =
            new TransparencyStateShard("dordazo_multiply", () -> {
                // Blending must be on for the multiply factors below to take effect; without it
                // the shadow shader's output would overwrite the scene color.
                RenderSystem.enableBlend();
                // Color becomes src*0 + dst*src, so the scene is scaled by the shader output. A
                // scene value of 0.8 under an output of 0.5 becomes 0.4, and an output of 1.0
                // leaves it unchanged. Alpha becomes src*0 + dst*1, so the target's alpha is kept.
                RenderSystem.blendFuncSeparate(
                        GlStateManager.SourceFactor.ZERO,
                        GlStateManager.DestFactor.SRC_COLOR,
                        GlStateManager.SourceFactor.ZERO,
                        GlStateManager.DestFactor.ONE);
            }, () -> {
                // Teardown runs after the draw. Both calls are needed so later render types don't
                // inherit blending or the multiply factors.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /**
     * The offscreen cloud-field bake: the cloud-ray shader with no blending, an always-passing depth test,
     * writing color only.
     */
    public static final RenderType CLOUD_FIELD_BAKE = create("dordazo_cloud_field_bake", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudRay))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(ALWAYS_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * Compositor for the offscreen clouds: a full-screen quad blended translucently onto the target, with an
     * always-passing depth test, writing color and depth.
     */
    public static final RenderType CLOUD_COMPOSITE = create("dordazo_cloud_composite", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudComposite))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(ALWAYS_DEPTH_TEST)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * A-trous filter pass: no blending, color only.
     */
    public static final RenderType CLOUD_ATROUS = create("dordazo_cloud_atrous", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudAtrous))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(ALWAYS_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * Sharpen pass: no blending, color only.
     */
    public static final RenderType CLOUD_SHARPEN = create("dordazo_cloud_sharpen", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudSharpen))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(ALWAYS_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * The cloud-shadow pass: multiplies the scene color by the shadow shader's output, writing no depth.
     */
    public static final RenderType CLOUD_SHADOW = create("dordazo_cloud_shadow", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudShadow))
                    .setTransparencyState(MULTIPLY_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(ALWAYS_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * The denoise pass: no blending, color only.
     */
    public static final RenderType CLOUD_DENOISE = create("dordazo_cloud_denoise", DefaultVertexFormat.POSITION,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudDenoise))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(ALWAYS_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    /**
     * Cloud billboards sampling textures: translucent blend, depth-tested, writing color only.
     */
    public static final RenderType CLOUD_BILLBOARD = create("dordazo_cloud_billboard", DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, 2097152, false, true,  // big buffer: many small textured quads
            CompositeState.builder()
                    .setShaderState(new ShaderStateShard(WeatherShaders::cloudBillboard))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

    // Precipitation quads: a texture from the mod's namespace, blended translucently
    private static RenderType precip(String name, String textureRel) {
        // Resolves textureRel in the mod's namespace through DordaZo.id, for the rain and snow
        // textures. HAIL uses the overload below with a vanilla location.
        return precip(name, DordaZo.id(textureRel));
    }
    /**
     * Takes a full location, so a texture from any namespace can be used.
     */
    private static RenderType precip(String name, ResourceLocation texture) {
        // 262144 is the buffer size in bytes. A POSITION_TEX_COLOR vertex is 24 bytes, so a quad
        // is 96 bytes and the buffer holds about 2730 quads. Unlike the cloud types, sortOnUpload
        // is false, so quads blend in the order they are emitted. With COLOR_WRITE only, none
        // writes depth to hide a later one. The texture is sampled without blur or mipmaps.
        return create(name, DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 262144,
                false, false,
                CompositeState.builder()
                        .setShaderState(new ShaderStateShard(GameRenderer::getPositionTexColorShader))
                        .setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .setLightmapState(NO_LIGHTMAP)
                        .createCompositeState(false));
    }

    /** A rain streak. */
    public static final RenderType RAIN_STREAK = precip("dordazo_rain_streak", "textures/particle/rain_streak.png");

    /** An ice pellet: the vanilla ice block texture. */
    public static final RenderType HAIL =
            precip("dordazo_hail", ResourceLocation.withDefaultNamespace("textures/block/ice.png"));

    /** Snow flakes, four variants. */
    public static final RenderType[] SNOW_FLAKE = new RenderType[] {
            precip("dordazo_snow_1", "textures/particle/snow1.png"),
            precip("dordazo_snow_2", "textures/particle/snow2.png"),
            precip("dordazo_snow_3", "textures/particle/snow3.png"),
            precip("dordazo_snow_4", "textures/particle/snow4.png") };

    /**
     * A panel quad filled with per-vertex RGBA, drawn translucent. Depth-tested, writing color but not depth.
     */
    public static final RenderType PANEL = create("dordazo_panel", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
            1024, false, false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(NO_LIGHTMAP)
                    .createCompositeState(false));

}
