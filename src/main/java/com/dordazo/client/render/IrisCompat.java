package com.dordazo.client.render;

import com.google.common.collect.ImmutableSet;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dordazo.DordaZo;
import com.dordazo.config.WeatherConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Calls into Iris for the cloud pass: binding the shaderpack's scene buffer and reading its depth
 * textures.
 *
 * <p>Held behind reflection rather than linked, so Iris only needs to be present at runtime.
 */
public final class IrisCompat {
    private IrisCompat() {}

    /**
     * Detection results are kept per pipeline object; -1 means no buffer was found.
     */
    private static Object detectedFor;
    private static int detected = -2;

    /**
     * Once set, this is never cleared here, so binding and syncing stay off from then on.
     */
    private static boolean unavailable;

    // Programs whose draw buffers name the pack's scene buffer, tried in order.
    private static final String[] SCENE_PROGRAMS = {"Terrain", "TerrainSolid", "TexturedLit", "Basic"};

    private static final boolean IRIS = ModList.get() != null && ModList.get().isLoaded("iris");

    private static Object cachedPipeline;
    private static int cachedBuffer = -1;
    private static Object cachedFramebuffer;
    private static Method cachedBind;

    /**
     * Binds the pack's scene framebuffer ready for the cloud draw, either the configured colortex or
     * the one detected from the pack. No-op when no buffer is wanted or found.
     */
    public static void bindSceneBuffer() {
        if (unavailable || !WeatherConfig.shaderpackFixes()) return;
        // A negative setting means the buffer is detected from the pack.
        int want = WeatherConfig.shaderpackSceneBuffer();
        try {
            Object pipeline = pipeline();
            if (pipeline == null) return;
            if (want < 0) {
                want = detect(pipeline);
                if (want < 0) return;
            }
            // The framebuffer is rebuilt when the pipeline object changes, the wanted buffer
            // changes, or a failure has cleared the cache.
            if (pipeline != cachedPipeline || want != cachedBuffer || cachedFramebuffer == null) {
                if (!rebuild(pipeline, want)) return;
            }
            cachedBind.invoke(cachedFramebuffer);
            // The clouds do not write depth into the pack's buffer.
            RenderSystem.depthMask(false);
        } catch (Throwable t) {
            // Any failure turns binding off for good, so the warning is logged once.
            unavailable = true;
            cachedFramebuffer = null;
            cachedPipeline = null;
            DordaZo.LOGGER.warn("Could not bind shaderpack colortex{} for the clouds; leaving Iris's own choice in place. Set shaderpackSceneBuffer back to -1 in the [shaderpack] section of dordazo-client.toml to silence this.", want, t);
        }
    }

    /**
     * Asks the currently loaded shaderpack which scene buffer it draws to, by reading the first draw
     * buffer of the program it draws the scene with. Cached per pipeline; -1 when none is found.
     */
    private static int detect(Object pipeline) throws Exception {
        if (pipeline == detectedFor) return detected;
        // The pipeline is recorded before any lookups, so a failed or empty search is not repeated
        // for the same pipeline.
        detectedFor = pipeline;
        detected = -1;

        java.lang.reflect.Field rf = pipeline.getClass().getDeclaredField("resolver");
        rf.setAccessible(true);
        Object resolver = rf.get(pipeline);
        if (resolver == null) return detected;

        Class<?> idClass = Class.forName("net.irisshaders.iris.shaderpack.loading.ProgramId");
        Object[] ids = idClass.getEnumConstants();
        if (ids == null) return detected;
        java.lang.reflect.Method resolveNullable = resolver.getClass().getMethod("resolveNullable", idClass);

        for (String name : SCENE_PROGRAMS) {
            Object id = null;
            for (Object c : ids) {
                // Constants are matched by name, so a program Iris does not define is simply
                // skipped.
                if (((Enum<?>) c).name().equals(name)) {
                    id = c;
                    break;
                }
            }
            if (id == null) continue;
            Object src = resolveNullable.invoke(resolver, id);
            if (src == null) continue;
            // Skip programs whose draw buffers are unknown or empty.
            Object dir = src.getClass().getMethod("getDirectives").invoke(src);
            if ((Boolean) dir.getClass().getMethod("hasUnknownDrawBuffers").invoke(dir)) continue;
            int[] bufs = (int[]) dir.getClass().getMethod("getDrawBuffers").invoke(dir);
            if (bufs == null || bufs.length == 0) continue;

            // Only the first draw buffer is used: buffers {3, 7} give colortex3.
            detected = bufs[0];
            DordaZo.LOGGER.info("Shaderpack keeps its scene in colortex{} (read from its {} program). Set shaderpackSceneBuffer in dordazo-client.toml to override.", detected, name);
            return detected;
        }
        return detected;
    }

    /**
     * This tells the pipeline whether the main target is bound. Failures are swallowed and, unlike
     * binding, do not set unavailable.
     */
    public static void syncMainBound(boolean mainIsBound) {
        if (unavailable) return;
        try {
            Object pipeline = pipeline();
            if (pipeline == null) return;
            pipeline.getClass().getMethod("setIsMainBound", boolean.class).invoke(pipeline, mainIsBound);
        } catch (Throwable ignored) {
            // Best effort; nothing to adjust when the call is not available.
        }
    }

    /**
     * The depth the clouds should be clipped against: the scene alone, without translucents. 0
     * without a pack or when it cannot be read.
     */
    public static int solidDepthTexture() {
        Object t = targets();
        if (t == null) return 0;
        try {
            Object dt = mDepthNoTrans.invoke(t);
            return (dt == null) ? 0 : (Integer) mTexId.invoke(dt);
        } catch (Throwable e) {
            return depthFailed(e);
        }
    }

    /**
     * This is the pack's full scene depth texture id, or 0 without a pack or when it cannot be
     * read.
     */
    public static int sceneDepthTexture() {
        Object t = targets();
        if (t == null) return 0;
        try {
            return (Integer) mDepth.invoke(t);
        } catch (Throwable e) {
            return depthFailed(e);
        }
    }

    private static Method mDepth, mDepthNoTrans, mTexId;
    private static Object depthTargets, depthTargetsFor;
    private static boolean depthUnavailable;

    private static Object targets() {
        if (depthUnavailable || !WeatherConfig.shaderpackFixes()) return null;
        try {
            Object pipeline = pipeline();
            if (pipeline == null) return null;
            // Targets and accessors are looked up again whenever the pipeline object changes.
            if (pipeline != depthTargetsFor || depthTargets == null) {
                java.lang.reflect.Field f = pipeline.getClass().getDeclaredField("renderTargets");
                f.setAccessible(true);
                depthTargets = f.get(pipeline);
                depthTargetsFor = pipeline;
                // Because depthTargets stays null here, the next call tries again.
                if (depthTargets == null) return null;
                mDepth = depthTargets.getClass().getMethod("getDepthTexture");
                mDepthNoTrans = depthTargets.getClass().getMethod("getDepthTextureNoTranslucents");
                mTexId = Class.forName("net.irisshaders.iris.targets.DepthTexture").getMethod("getTextureId");
            }
            return depthTargets;
        } catch (Throwable e) {
            depthFailed(e);
            return null;
        }
    }

    private static int depthFailed(Throwable e) {
        // Depth reads stay off from then on. Returning 0 sends callers to their fallback.
        depthUnavailable = true;
        depthTargets = null;
        depthTargetsFor = null;
        DordaZo.LOGGER.warn("Could not read the shaderpack's depth; falling back to copying the main target. "
                + "On packs that keep their own depth this leaves the clouds without terrain clipping -- fog will cover distant ground.", e);
        return 0;
    }

    private static Object pipeline() throws Exception {
        // Without Iris there is no pipeline, so every caller falls back quietly.
        if (!IRIS) return null;
        // An Iris with another API throws here, and the caller's catch handles it.
        Object pm = Class.forName("net.irisshaders.iris.Iris").getMethod("getPipelineManager").invoke(null);
        Object p = pm.getClass().getMethod("getPipelineNullable").invoke(pm);
        if (p == null) return null;
        // Exact class match, so subclasses of the Iris pipeline are not treated as one.
        return p.getClass().getName().equals("net.irisshaders.iris.pipeline.IrisRenderingPipeline") ? p : null;
    }

    private static boolean rebuild(Object pipeline, int want) throws Exception {
        java.lang.reflect.Field f = pipeline.getClass().getDeclaredField("renderTargets");
        f.setAccessible(true);
        Object targets = f.get(pipeline);
        if (targets == null) return false;

        int count = (Integer) targets.getClass().getMethod("getRenderTargetCount").invoke(targets);
        // For example, a pack with 16 targets accepts 0 to 15, and 16 or more turns binding off.
        if (want >= count) {
            unavailable = true;
            DordaZo.LOGGER.warn("shaderpackSceneBuffer is {} but the loaded shaderpack only has colortex0-{}. Leaving the clouds on Iris's own choice of buffer.", want, count - 1);
            return false;
        }

        Object flipped = pipeline.getClass().getMethod("getFlippedAfterTranslucent").invoke(pipeline);
        Object fb = targets.getClass()
                .getMethod("createGbufferFramebuffer", ImmutableSet.class, int[].class)
                .invoke(targets, flipped, new int[]{want});

        // The cache is written only after the framebuffer has been built.
        cachedFramebuffer = fb;
        cachedBind = fb.getClass().getMethod("bind");
        cachedPipeline = pipeline;
        cachedBuffer = want;
        DordaZo.LOGGER.info("Drawing clouds into the shaderpack's colortex{} (pack has colortex0-{}).", want, count - 1);
        return true;
    }
}
