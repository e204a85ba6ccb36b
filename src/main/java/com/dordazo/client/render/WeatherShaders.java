package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.dordazo.DordaZo;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.slf4j.LoggerFactory;

/**
 * The mod's shaders. The volumetric cloud raymarch ships in four variants ({@code lean}, {@code funnel}
 * and a debug twin of each), selected per frame by {@link #setFunnelNeeded(boolean)} and
 * {@link #setDebugNeeded(boolean)}. The other shaders register directly.
 */
public final class WeatherShaders {
    private WeatherShaders() {
    }

    /**
     * These ids are the keys of the variant map in onRegisterShaders and also the suffix given to
     * ShaderVariants.variantName. A map key and its registerVariant call must use the same
     * constant.
     */
    public static final String LEAN = "lean";
    public static final String FUNNEL = "funnel";
    public static final String LEAN_DBG = "leandbg";
    public static final String FUNNEL_DBG = "funneldbg";
    // Four cloud-ray variants compiled at load; one is picked per frame from the two flags below.
    private static ShaderInstance cloudRayLean;
    /**
     * Each of these stays null if its variant failed to compile, and cloudRay() falls back across
     * them.
     */
    private static ShaderInstance cloudRayFunnel;
    private static ShaderInstance cloudRayLeanDbg;
    private static ShaderInstance cloudRayFunnelDbg;
    /**
     * Volatile, so a setter call on one thread is seen by the next cloudRay() on another. Both
     * start true, so before any setter call the exact pick is the funnel debug variant.
     */
    private static volatile boolean wantFunnel = true;
    private static volatile boolean wantDebug = true;

    private static ShaderInstance cloudBillboardShader;
    private static ShaderInstance cloudCompositeShader;
    private static ShaderInstance cloudDenoiseShader;
    private static ShaderInstance cloudAtrousShader;
    private static ShaderInstance cloudSharpenShader;
    private static ShaderInstance cloudShadowShader;
    private static ShaderInstance endPlanetShader;

    /**
     * Compile one cloud-ray variant. If this one variant fails to compile, log the error and skip just it;
     * the other variants still install, so clouds survive a bad variant.
     */
    private static void registerVariant(RegisterShadersEvent event, ResourceProvider merged, String id,
            Consumer<ShaderInstance> install) {
        final String name = ShaderVariants.variantName("cloud_ray", id);
        try {
            // Loads through the merged provider, not event.getResourceProvider() as register()
            // does. The field is assigned before the Iris opt-in runs.
            event.registerShader(new ShaderInstance(merged, DordaZo.id(name), DefaultVertexFormat.POSITION),
                    install.andThen(WeatherShaders::irisOptIn));
        } catch (Exception e) {
            LoggerFactory.getLogger("dordazo").error(
                    "Cloud march variant '{}' failed to compile; the other variant carries on, so the sky still draws (slower, or without funnels).", name, e);
        }
    }

    /** Opt a dordazo shader out of Iris's unknown-shader skip list so it still draws with a shaderpack
     * loaded. The Iris classes aren't on the compile classpath, so the skip-list constant is found
     * reflectively. No-op without Iris. */
    private static void irisOptIn(ShaderInstance shader) {
        final Object noneForce;
        try {
            // ClassNotFoundException means Iris is absent and returns silently. Any other failure,
            // such as the field being missing, is logged below.
            noneForce = Class.forName("net.irisshaders.iris.compat.SkipList")
                    .getField("NONE_FORCE").get(null);
        } catch (ClassNotFoundException absent) {
            return; // no Iris
        } catch (Throwable t) {
            DordaZo.LOGGER.warn(
                    "Could not opt '{}' out of Iris's unknown-shader skip list; clouds will not draw while a shaderpack is loaded. "
                            + "Workaround: set allowUnknownShaders=true in config/iris.properties.", shader.getName(), t);
            return;
        }
        try {
            // Looked up on the shader's runtime class, so it is found only when that class has
            // such a method. noneForce must be a MethodHandle for the call to go through.
            shader.getClass().getMethod("setShouldSkip", MethodHandle.class).invoke(shader, noneForce);
        } catch (Throwable t) {
            DordaZo.LOGGER.warn(
                    "Could not opt '{}' out of Iris's unknown-shader skip list; clouds will not draw while a shaderpack is loaded. "
                            + "Workaround: set allowUnknownShaders=true in config/iris.properties.", shader.getName(), t);
        }
    }

    /**
     * Uses the event's own provider. If compiling fails on first load, the field stays null and
     * its getter returns null.
     */
    private static void register(RegisterShadersEvent event, String name, VertexFormat fmt,
            Consumer<ShaderInstance> install) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), DordaZo.id(name), fmt),
                    install.andThen(WeatherShaders::irisOptIn));
        } catch (Exception e) {
            LoggerFactory.getLogger("dordazo").error(
                    "Shader '{}' failed to compile; that feature is disabled for this session. The other shaders are unaffected.", name, e);
        }
    }

    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // The four cloud-ray variants come from one template with different #defines; building the merged
        // provider may throw. Each variant then registers on its own, so one bad variant cannot knock out
        // the others.
        LinkedHashMap<String, String[]> variants = new LinkedHashMap<>();
        // An empty array gives the lean variant no defines.
        variants.put(LEAN,       new String[] {});
        variants.put(FUNNEL,     new String[] { "WF_FUNNEL" });
        variants.put(LEAN_DBG,   new String[] { "WF_DEBUG" });
        variants.put(FUNNEL_DBG, new String[] { "WF_FUNNEL", "WF_DEBUG" });
        // If building the merged provider throws, the IOException leaves this method before any
        // shader registers, including the non-cloud ones below.
        ResourceProvider merged = new ShaderVariants(event.getResourceProvider(), "cloud_ray", variants).provider();

        registerVariant(event, merged, LEAN,       s -> cloudRayLean       = s);
        registerVariant(event, merged, FUNNEL,     s -> cloudRayFunnel     = s);
        registerVariant(event, merged, LEAN_DBG,   s -> cloudRayLeanDbg    = s);
        registerVariant(event, merged, FUNNEL_DBG, s -> cloudRayFunnelDbg  = s);

        register(event, "cloud_billboard", DefaultVertexFormat.POSITION_TEX_COLOR, s -> cloudBillboardShader = s);
        register(event, "cloud_composite", DefaultVertexFormat.POSITION, s -> cloudCompositeShader = s);
        register(event, "cloud_denoise",   DefaultVertexFormat.POSITION, s -> cloudDenoiseShader = s);
        register(event, "cloud_atrous",    DefaultVertexFormat.POSITION, s -> cloudAtrousShader = s);
        register(event, "cloud_sharpen",   DefaultVertexFormat.POSITION, s -> cloudSharpenShader = s);
        register(event, "cloud_shadow",    DefaultVertexFormat.POSITION, s -> cloudShadowShader = s);
        register(event, "end_planet",      DefaultVertexFormat.POSITION, s -> endPlanetShader = s);
    }

    /** Selects the funnel or lean variant. */
    public static void setFunnelNeeded(boolean needed) { wantFunnel = needed; }

    /** Selects the debug or plain variant. */
    public static void setDebugNeeded(boolean needed) { wantDebug = needed; }

    /**
     * The cloud-ray shader for this frame's needs, with fallback so a failed variant never leaves the sky
     * unable to draw: prefer the exact (debug?, funnel?) variant, then any loaded one. Only null if all
     * variants failed.
     */
    public static ShaderInstance cloudRay() {
        // Exact pick from the two flags: debug off and funnel on gives cloudRayFunnel.
        ShaderInstance exact = wantDebug
                ? (wantFunnel ? cloudRayFunnelDbg : cloudRayLeanDbg)
                : (wantFunnel ? cloudRayFunnel    : cloudRayLean);
        if (exact != null) return exact;
        // Fallback order is funnel debug, funnel, lean debug, lean. The last may be null only when
        // all four are.
        if (cloudRayFunnelDbg != null) return cloudRayFunnelDbg;
        if (cloudRayFunnel    != null) return cloudRayFunnel;
        if (cloudRayLeanDbg   != null) return cloudRayLeanDbg;
        return cloudRayLean;
    }

    /**
     * Each getter returns null if that shader failed to compile. These getters are read as
     * suppliers by the ShaderStateShards in WeatherRenderTypes.
     */
    public static ShaderInstance cloudBillboard() { return cloudBillboardShader; }
    public static ShaderInstance cloudComposite() { return cloudCompositeShader; }
    public static ShaderInstance cloudDenoise() { return cloudDenoiseShader; }
    public static ShaderInstance cloudAtrous() { return cloudAtrousShader; }
    public static ShaderInstance cloudSharpen() { return cloudSharpenShader; }
    public static ShaderInstance cloudShadow() { return cloudShadowShader; }
    public static ShaderInstance endPlanet() { return endPlanetShader; }
}
