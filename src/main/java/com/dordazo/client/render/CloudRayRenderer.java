/*
 * Draws raymarched clouds from NeoForge level-render events. Two earlier stages snapshot the solid
 * depth and colour. The configured draw stage fills the cloud shader's uniforms from weather state
 * and config, then marches either straight into the main framebuffer or into an offscreen back
 * target. Offscreen marches can be split into horizontal bands, one per frame. completeMarch then
 * swaps back and front, promotes the pending projection state to the cached state and runs the
 * denoise/sharpen chain, and composite draws the front image every frame. GPU timer queries feed
 * marchMs, which steers the FPS cap, the render-scale fit and the band count; all state is static
 * and shared between these steps.
 */
package com.dordazo.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.dordazo.client.BeaconBeams;
import com.dordazo.client.BlockLightGrid;
import com.dordazo.client.BlueNoise;
import com.dordazo.client.ClientLightning;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.client.CloudSmoother;
import com.dordazo.client.CloudVolume;
import com.dordazo.client.DustTint;
import com.dordazo.client.FarLightVolume;
import com.dordazo.client.ObstructionLights;
import com.dordazo.client.TerrainGrid;
import com.dordazo.client.TornadoSmoother;
import com.dordazo.client.hud.WeatherHudOverlay;
import com.dordazo.client.radar.RadarField;
import com.dordazo.config.WeatherConfig;
import com.dordazo.network.CloudLayerSnapshot;
import com.dordazo.network.CycloneSnapshot;
import com.dordazo.network.SquallSnapshot;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.weather.GroundStorm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;

/**
 * The cloud raymarcher.
 *
 * <p>The march runs either directly into the main framebuffer or, when scaled, FPS-capped or in a debug view,
 * into an offscreen target that is assembled in bands over several frames, optionally denoised/sharpened,
 * and then composited into the main framebuffer against the opaque block depth.</p>
 *
 * <p>When the FPS cap is active the cached march is laid out on an azimuth/elevation cylinder sized from the
 * current and predicted camera footprint, so camera turns between marches stay covered.</p>
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class CloudRayRenderer {
    private CloudRayRenderer() {
    }

    /**
     * Scratch storage used only by ensureQuad to build the four POSITION vertices of the
     * fullscreen quad, which need far less than 2048 bytes.
     */
    private static final ByteBufferBuilder BUFFER = new ByteBufferBuilder(2048);

    /**
     * Eight slot names, indexed like the rows returned by cellSlots; both the march and
     * drawCloudShadows upload the same rows under these names.
     */
    private static final String[] CELL_NAMES = {"Cell0", "Cell1", "Cell2", "Cell3", "Cell4", "Cell5", "Cell6", "Cell7"};
    // uniform names cached so the per-frame loops build no strings
    private static final String[] BEAM_NAMES = slotNames("Beam", 16), BEAM_COL_NAMES = slotNames("BeamCol", 16);
    /**
     * Four obstruction-light slots, matching the four-entry loop over ObstructionLights.POS/COL in
     * onRenderStage.
     */
    private static final String[] OBS_NAMES = slotNames("Obs", 4), OBS_COL_NAMES = slotNames("ObsCol", 4);

    /**
     * Builds p0 through p(n-1); for example slotNames("Beam", 16) gives Beam0..Beam15, one per
     * entry of the 16-slot beam loop.
     */
    private static String[] slotNames(String p, int n) {
        String[] r = new String[n];
        for (int i = 0; i < n; i++) r[i] = p + i;
        return r;
    }
    /**
     * Roll direction in radians, eased toward ClientWeatherState.windDir each marched frame;
     * rollDirInit and rollLastRun decide when it snaps instead of easing.
     */
    private static float rollDir;
    private static boolean rollDirInit;
    private static long rollLastRun;
    /**
     * Animation time in ticks of the previous marched frame; -1 means none, so the first frame
     * after a reset moves no roll offset.
     */
    private static float rollLastAnim = -1F;
    // Roll offset, wrapped to [0, ROLL_WRAP) so the shader's noise coordinates stay bounded.
    private static double rollOffX, rollOffZ, rollOffY;
    /**
     * Modulus applied to the roll offsets after each advance, which keeps their magnitude below
     * 65536.
     */
    private static final double ROLL_WRAP = 65536.0;
    /**
     * Wrap period for TexScroll; the double modulo in onRenderStage folds negative scroll into [0,
     * TEX_WRAP) before the float cast.
     */
    private static final double TEX_WRAP = 262144.0;
    // Static fullscreen quad, built once.
    private static VertexBuffer quad;

    private static final int MARCH_Q = 4;

    /** Resets the roll, render pacing and cached-frame state for a new world. */
    public static void resetForNewWorld() {
        rollDir = 0F;
        rollDirInit = false;
        rollLastRun = 0;
        rollOffX = rollOffZ = rollOffY = 0;
        rollLastAnim = -1F;
        // Zero makes the next capped frame due at once; frontValid false also keeps the first
        // march after a reset in one band, since band splitting needs a valid front image, and
        // ambReady false forces a fresh ambient bake.
        lastCloudRenderMs = 0;
        ambReady = false;
        assemblyActive = false;
        frontValid = false;
    }

    /**
     * Handles three stages: after cutout-mipped blocks it may keep an early colour copy, after
     * block entities it copies solid depth/colour, and at drawStage() it marches and composites.
     * All early returns in the draw-stage branch pass through the finally, which restores the
     * framebuffer and viewport that were bound on entry.
     */
    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // The early colour copy is made only with the raymarched mode active, DH loaded and a
        // positive block shield; drawCloudShadows binds it as EarlyColor under those same
        // conditions.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS) {
            if (WeatherConfig.passiveClouds() && WeatherConfig.cloudRenderMode() == WeatherConfig.CloudRenderMode.RAYMARCHED
                    && DhCompat.loaded() && blockShield() > 0F) {
                copyColor(Minecraft.getInstance().getMainRenderTarget(), EARLY_COLOR);
                earlyTagReady = true;
            }
            return;
        }
        // This stage runs before the draw stage of the same frame, so the copies made here hold
        // geometry without clouds.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            if (WeatherConfig.passiveClouds() && WeatherConfig.cloudRenderMode() == WeatherConfig.CloudRenderMode.RAYMARCHED) {
                // Flushes batched block-entity geometry so it is present in the depth and colour
                // that are copied next.
                Minecraft.getInstance().renderBuffers().bufferSource().endBatch();
                // solid depth copy, only needed when Iris does not provide one
                if (IrisCompat.solidDepthTexture() == 0) copyDepth(Minecraft.getInstance().getMainRenderTarget(), SOLID_DEPTH);
                // the pre-cloud solid color, read by the glass tint and the block shield
                if (WeatherConfig.cloudGlassTint() > 0F || blockShield() > 0F) copyColor(Minecraft.getInstance().getMainRenderTarget(), SOLID_COLOR);
                // Set even when a nonzero Iris solid depth replaces the copy; marchDepth,
                // composite and drawCloudShadows all check Iris first, so SOLID_DEPTH is then not
                // read as depth.
                solidDepthReady = true;
            }
            // Runs whether or not clouds are enabled, so the probe sequence starts on every frame.
            DepthProbe.beginFrame();
            DepthProbe.sample("pre-clouds");
            return;
        }
        // Every other stage is ignored; only the configured draw stage marches.
        if (event.getStage() != drawStage()) return;
        // Snapshot the entry FBO/viewport so the finally below restores exactly what it found
        int wfEntryFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int[] wfEntryVp = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, wfEntryVp);
        DepthProbe.sample("cloud-entry");
        // The finally also covers the config and shader checks below, so even a frame that draws
        // nothing restores the entry binding.
        try {
        if (!WeatherConfig.passiveClouds()) return;
        if (WeatherConfig.cloudRenderMode() != WeatherConfig.CloudRenderMode.RAYMARCHED) return;

        // shader feature flags are set before fetching the shader
        final float dbgView = WeatherConfig.weatherDebugView();
        // The 54.5..55.5 window treats the float debug setting as the integer view 55.
        WeatherShaders.setFunnelNeeded(!ClientWeatherState.tornadoes.isEmpty()
                || (dbgView > 54.5F && dbgView < 55.5F));
        WeatherShaders.setDebugNeeded(dbgView != 0F);

        final ShaderInstance shader = WeatherShaders.cloudRay();
        // A null shader means no clouds this frame; nothing else has been changed yet apart from
        // the feature flags.
        if (shader == null) return;

        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !WeatherConfig.weatherIn(mc.level)) return;

        final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        final Camera camera = event.getCamera();
        final Vec3 cam = camera.getPosition();
        // Copied so later projection edits for the guard never alter the RenderSystem matrix.
        final Matrix4f proj = new Matrix4f(RenderSystem.getProjectionMatrix());
        final float camRoll = StormBodyTilt.cameraRollDegrees();
        // Roll + pitch + yaw, used as ViewProj so the marched ray is correct under roll.
        final Matrix4f view = new Matrix4f();
        // The view holds rotation only; rays are camera-relative directions, and the position
        // travels separately as CameraPos.
        if (camRoll != 0F) view.rotateZ((float) Math.toRadians(camRoll));
        view.rotateX((float) Math.toRadians(camera.getXRot())).rotateY((float) Math.toRadians(camera.getYRot() + 180F));
        final Matrix4f viewProj = new Matrix4f(proj).mul(view);
        // Unprojects NDC border points to world directions for the footprint sampling and for
        // composite.
        final Matrix4f invVP = new Matrix4f(viewProj).invert();
        // Kept for composite, which reads it as ViewProj on this frame and on later held frames
        // until it is overwritten.
        frameVP.set(viewProj);
        final int guardCap = effectiveFpsCap();
        pollMarchTimers(); // drain finished GPU timer queries BEFORE the budget/guard decisions below read marchMs
        trackTurn(camera); // camera yaw/pitch rate, for the predictive guard
        boolean bbOk = false;
        // With a positive cap this is always true, so the capped path always uses cylinder
        // mapping.
        final boolean cyl = guardCap > 0;
        // Predict one capped frame ahead.
        predictInterval = 0F;
        if (guardCap > 0) {
            // The interval is one capped frame in seconds; at cap 30 it is 0.0333 s, so a 90 deg/s
            // yaw rate predicts 3 degrees ahead.
            final float interval = guardInterval(guardCap);
            predictInterval = interval;
            final float pYaw = camera.getYRot() + yawRate * interval;
            // Predicted pitch is clamped to ±89.9 degrees so the extrapolation cannot tip past
            // vertical.
            final float pPitch = Mth.clamp(camera.getXRot() + pitchRate * interval, -89.9F, 89.9F);
            if (cyl) {
                // Cylinder bounds: azimuth/elevation footprint of the current and the predicted view.
                final float refAz = (float) Math.toRadians(camera.getYRot());
                // The seeded call resets FOOT, INS and the AZ list; the predicted call below adds
                // its samples without resetting.
                cylFootprint(invVP, viewProj, refAz, true); // CURRENT
                final Matrix4f vPred = new Matrix4f();
                if (camRoll != 0F) vPred.rotateZ((float) Math.toRadians(camRoll));
                vPred.rotateX((float) Math.toRadians(pPitch)).rotateY((float) Math.toRadians(pYaw + 180F));
                final Matrix4f vpPred = new Matrix4f(proj).mul(vPred);
                cylFootprint(new Matrix4f(vpPred).invert(), vpPred, refAz, false); // PREDICTED, merged into FOOT
                // CYL_POLE_SNAP is 6 degrees. Within it of a pole the elevation bound is set to
                // exactly ±π/2, and the arc covers the full circle because all azimuths meet at
                // the pole.
                if (FOOT[3] > (float) (Math.PI / 2) - CYL_POLE_SNAP) { FOOT[3] = (float) (Math.PI / 2); azFull = true; } // near a pole ⇒ full azimuth
                if (FOOT[2] < -(float) (Math.PI / 2) + CYL_POLE_SNAP) { FOOT[2] = -(float) (Math.PI / 2); azFull = true; }
                cylArc(); // shortest azimuth arc covering the samples, unless azFull
                // Both values are relative to refAz; for FOOT[0] = -0.9 and FOOT[1] = 0.7, cenA =
                // -0.1 and halfA0 = 0.8.
                final float cenA = 0.5F * (FOOT[0] + FOOT[1]), halfA0 = 0.5F * (FOOT[1] - FOOT[0]);
                float cenT = 0.5F * (FOOT[2] + FOOT[3]), halfT = 0.5F * (FOOT[3] - FOOT[2]);
                // A 2% pad on both half-spans leaves a margin past the sampled border rays.
                float halfAc = halfA0 * 1.02F;
                halfT *= 1.02F;
                cenT = Mth.clamp(cenT, -(float) (Math.PI / 2), (float) (Math.PI / 2));
                halfT = Math.min(halfT, (float) (Math.PI / 2));
                // cap the azimuth span at the screen's half-azimuth × guard ceiling, but never below the measured span
                final float ceil = Math.max(1F, WeatherConfig.cloudGuardCeiling());
                // For m00 = 1, atan(1) gives π/4 ≈ 0.785. With a ceiling of 1.5 the cap is 1.18,
                // so a padded half-span of 1.326 from a measured 1.3 becomes min(1.326, max(1.3,
                // 1.18)) = 1.3.
                final float scrHalfA = Math.max(1.0E-3F, halfScreenAzimuth(proj));
                halfAc = Math.min(halfAc, Math.max(halfA0, scrHalfA * ceil));
                halfAc = Math.min(halfAc, (float) Math.PI);
                // The floor of 1e-3 on halfT keeps the UV divisions below and in composite away
                // from zero; CylCenter azimuth becomes absolute by adding refAz back.
                cylCenA = refAz + cenA; cylHalfA = halfAc; cylCenT = cenT; cylHalfT = Math.max(1.0E-3F, halfT);
                // the current screen's inscribed bounds, mapped into this cylinder's UV
                cylFootprint(invVP, viewProj, refAz, true);
                cylArc();
                // The mapping is u = (az - cen)/(2·half) + 0.5; with INS from -0.6 to 0.6, cenA 0
                // and cylHalfA 0.8, the screen spans U 0.125..0.875.
                cylScrLoU = (INS[0] - cenA) / (2F * cylHalfA) + 0.5F; cylScrHiU = (INS[1] - cenA) / (2F * cylHalfA) + 0.5F;
                cylScrLoV = (INS[2] - cylCenT) / (2F * cylHalfT) + 0.5F; cylScrHiV = (INS[3] - cylCenT) / (2F * cylHalfT) + 0.5F;
            } else {
                // Gives BBOX the predicted view's border in current NDC, never narrower than [-1,
                // 1].
                bbOk = predictedBounds(proj, viewProj, camRoll, pYaw, pPitch, BBOX); // screen-box fallback
            }
        }
        // Screen-box guard: per-axis zoom and shift of the projection so the predicted bounds fit, up to the ceiling.
        float guardX = 1F, guardY = 1F, shiftX = 0F, shiftY = 0F;
        // When bbOk is false both sides get far = 2·ceil + 2. bandFit then pulls both half-extents
        // to the ceiling, so guardX = guardY = ceil and both shifts are 0.
        if (guardCap > 0) {
            final float ceil = Math.max(1F, WeatherConfig.cloudGuardCeiling());
            final float far = ceil * 2F + 2F; // stands in for an unbounded side
            final float dLo = bbOk ? -BBOX[0] : far, dHi = bbOk ? BBOX[1] : far;
            bandFit(dLo, dHi, 1F, ceil, HALF_X);
            bandFit(bbOk ? -BBOX[2] : far, bbOk ? BBOX[3] : far, 1F, ceil, HALF_Y);
            // The guard scale is the mean half-extent and the shift is the normalised imbalance;
            // lo 1.0 and hi 1.4 give guardX 1.2 and shiftX 0.4/2.4 ≈ 0.167.
            guardX = 0.5F * (HALF_X[0] + HALF_X[1]);
            guardY = 0.5F * (HALF_Y[0] + HALF_Y[1]);
            shiftX = (HALF_X[1] - HALF_X[0]) / (HALF_X[0] + HALF_X[1]);
            shiftY = (HALF_Y[1] - HALF_Y[0]) / (HALF_Y[0] + HALF_Y[1]);
        }
        // the guarded viewProj / InvViewProj (or the plain ones if the guard is off)
        Matrix4f viewProjG = viewProj, invVPG = invVP;
        // Builds the guarded matrices only when the guard changes something; otherwise the plain
        // ones are reused.
        if (guardX > 1F || guardY > 1F || shiftX != 0F || shiftY != 0F) {
            final Matrix4f projG = new Matrix4f(proj);
            // Dividing m00/m11 by the guard widens the frustum, and adding to m20/m21 skews it
            // sideways, so the enlarged image is off-centre by the requested shift.
            projG.m00(proj.m00() / guardX); projG.m11(proj.m11() / guardY);
            projG.m20(proj.m20() + shiftX); projG.m21(proj.m21() + shiftY);
            viewProjG = new Matrix4f(projG).mul(view);
            invVPG = new Matrix4f(viewProjG).invert();
        }
        // The shift expressed in UV units; shiftX 0.167 with guardX 1.2 gives 0.1.
        final float guardShiftU = shiftX * guardX * 0.5F;
        final float guardShiftV = shiftY * guardY * 0.5F;
        // Frame color copy for the glass tint and the 9..45 debug views.
        final float dhPrevDbg = WeatherConfig.weatherDebugView();
        // Fills FRAME_COLOR from the main target; composite binds it as FrameColor under the same
        // glass-tint or 9..45.5 debug condition.
        if (WeatherConfig.cloudGlassTint() > 0F || (dhPrevDbg >= 9F && dhPrevDbg < 45.5F)) copiedColor(mc.getMainRenderTarget());
        // A copy of all cells, nearest first by horizontal squared distance; the first eight feed
        // cellSlots and the tint flags.
        final List<CloudLayerSnapshot> cellsNear = sortedCells(cam);
        final float[][] cellVals = cellSlots(cellsNear, partial); // the 8 nearest cells, drift-aged to now (shared with the shadow pass)
        // Shadows are drawn before any march, on every frame including held ones, into the
        // framebuffer bound on entry. They use the ambient field from an earlier bake, since
        // tickAmbBake runs later in this frame.
        drawCloudShadows(invVP, cam, partial, cellVals);
        // Render scale, bounded by GL_MAX_TEXTURE_SIZE.
        final RenderTarget rtMain = mc.getMainRenderTarget();
        // The texture-size bound keeps the offscreen target legal; with a 4096 maximum and a
        // 1920×1080 target it is 4096/1920 ≈ 2.13.
        final float rScale = Math.min(fitToRefresh(WeatherConfig.weatherRenderScale()), maxTargetScale(rtMain));
        dbgScale = rScale;
        final int rCap = effectiveFpsCap();
        // Scales within ±0.005 of 1 count as native. Any cap or positive debug view also forces
        // the offscreen path, because held frames and band assembly need a separate image.
        final boolean useOff = rScale < 0.995F || rScale > 1.005F || rCap > 0 || WeatherConfig.weatherDebugView() > 0F;
        if (useOff) {
            // Rounded and kept at least one pixel, so a tiny scale never asks for a zero-size
            // target.
            final int ow = Math.max(1, Math.round(rtMain.width * rScale));
            final int oh = Math.max(1, Math.round(rtMain.height * rScale));
            // A rebuild drops any in-flight assembly and the front image; the rebuilt flag forces
            // a march below even when the cap says it is not due.
            final boolean rebuilt = ensureTarget(ow, oh);
            final long nowM = Util.getMillis();
            // an in-flight assembly draws its next band, then the finished front image is composited
            if (assemblyActive) {
                if (WeatherConfig.cloudGlassTint() > 0F) copiedDepth(rtMain);
                // This path sets no cloud uniforms, so the band draws with the values left in the
                // shader by the frame that began the assembly.
                cloudTargetBack.bindWrite(true);
                drawBand(asmBandNext);
                // After the last band the swap happens before composite, so the new image appears
                // on this same frame.
                if (asmBandNext >= asmBandsTotal) completeMarch();
                rtMain.bindWrite(true);
                composite(invVP);
                return;
            }
            // The interval uses integer division; cap 30 gives 33 ms. An uncapped offscreen path
            // is due every frame.
            final boolean due = rCap <= 0 || nowM - lastCloudRenderMs >= 1000L / Math.max(1, rCap);
            // A held frame composites the cached image with the current camera matrices; no
            // uniforms are set and no march is issued.
            if (!rebuilt && !due) {
                if (WeatherConfig.cloudGlassTint() > 0F) copiedDepth(rtMain);
                composite(invVP);
                return;
            }
            // Set only on the offscreen path; it records when this march was issued, and the next
            // due check measures from it.
            lastCloudRenderMs = nowM;
        }
        final Vec3 sky = mc.level.getSkyColor(cam, partial);

        // A mean sky luminance of 0.3 gives 0.3·2.2 + 0.12 = 0.78, while a black sky gives 0.12,
        // clamped up to 0.22.
        final float lum = (float) (sky.x + sky.y + sky.z) / 3F;
        final float day = Mth.clamp(lum * 2.2F + 0.12F, 0.22F, 1.0F);

        // Scroll is interpolated between the last two ticks by the partial tick.
        final double scrollX = Mth.lerp(partial, ClientWeatherState.cloudScrollPrevX, ClientWeatherState.cloudScrollX);
        final double scrollZ = Mth.lerp(partial, ClientWeatherState.cloudScrollPrevZ, ClientWeatherState.cloudScrollZ);

        // Precip at the camera (field or nearest storm, whichever is higher), scaled by the cyclone eye factor.
        final float camPrecip = Math.max(CloudField.precip(cam.x, cam.z), RadarField.stormPrecip(ClientWeatherState.clouds(), cam.x, cam.z))
                * RadarField.cycloneEyeFactor(cam.x, cam.z);

        final RenderTarget rt = mc.getMainRenderTarget();
        // In cylinder mode the march gets the plain matrices, and the guarded ones reach only the
        // pending state; the screen-box path marches with the guarded pair.
        setMat(shader, "InvViewProj", cyl ? invVP : invVPG);
        setMat(shader, "ViewProj", cyl ? viewProj : viewProjG);
        set1(shader, "CylMode", cyl ? 1F : 0F); // cylinder mapping vs the screen-box fallback
        set2(shader, "CylCenter", cylCenA, cylCenT); set2(shader, "CylHalf", cylHalfA, cylHalfT);
        set2(shader, "GuardScale", guardX, guardY);
        // Public copies of the pacing and guard values for the debug HUD.
        dbgGuard = guardX; dbgGuardY = guardY; dbgYawRate = yawRate; dbgPitchRate = pitchRate;
        dbgPredictMs = predictInterval * 1000F; dbgCap = guardCap; dbgMarchMs = marchMs;
        dbgCapWanted = configuredFpsCap();
        set2(shader, "GuardShift", guardShiftU, guardShiftV);
        set1(shader, "Premult", useOff ? 1F : 0F); // offscreen output is premultiplied for the composite
        set1(shader, "DebugView", WeatherConfig.weatherDebugView());
        set1(shader, "FunnelCoverage", WeatherConfig.tornadoCoverage());
        // Each beam uses four consecutive floats per array; all 16 slots are uploaded every frame,
        // and BeamCount says how many are live.
        final float[] bp = BeaconBeams.POS, bc = BeaconBeams.COL;
        set1(shader, "BeamCount", BeaconBeams.count);
        set1(shader, "BeamFade", WeatherConfig.beaconBeamFade());
        for (int i = 0; i < 16; i++) {
            set4(shader, BEAM_NAMES[i], bp[i * 4], bp[i * 4 + 1], bp[i * 4 + 2], bp[i * 4 + 3]);
            set4(shader, BEAM_COL_NAMES[i], bc[i * 4], bc[i * 4 + 1], bc[i * 4 + 2], bc[i * 4 + 3]);
        }
        // Obstruction lights have no count uniform; all four slots are uploaded as they stand.
        final float[] op = ObstructionLights.POS, oc = ObstructionLights.COL;
        for (int i = 0; i < 4; i++) {
            set4(shader, OBS_NAMES[i], op[i * 4], op[i * 4 + 1], op[i * 4 + 2], op[i * 4 + 3]);
            set4(shader, OBS_COL_NAMES[i], oc[i * 4], oc[i * 4 + 1], oc[i * 4 + 2], oc[i * 4 + 3]);
        }
        set4(shader, "CloudShape", WeatherConfig.cloudDensity(), WeatherConfig.cloudCrownRound(), WeatherConfig.cloudDomeCurve(), WeatherConfig.stormBrightness());
        set4(shader, "CloudShape2", WeatherConfig.cloudExposure(), WeatherConfig.hailTintTop(), WeatherConfig.anvilBrightness(), WeatherConfig.ambientCloudBrightness());
        set4(shader, "Anvil", WeatherConfig.anvilAmount(), WeatherConfig.anvilReach(), WeatherConfig.anvilWidth(), WeatherConfig.anvilThickness());
        set4(shader, "Anvil2", WeatherConfig.anvilSunReach(), WeatherConfig.towerWidth(), WeatherConfig.towerBaseHeight(), 0F);
        set4(shader, "RainShaft", WeatherConfig.rainShaftDensity(), WeatherConfig.rainShaftOpacity(), WeatherConfig.rainShaftBrightness(), WeatherConfig.rainShaftBlue());
        set1(shader, "DetailOct", WeatherConfig.cloudDetailOctaves());
        set1(shader, "SkipScale", WeatherConfig.cloudEmptySkip());
        // Overcast fraction: mean coverage of 8 taps on a 420-block ring around the camera
        float ovc = 0F;
        // The angles i·π/4 give eight evenly spaced taps; i = 2 samples about (cam.x, cam.z +
        // 420).
        for (int i = 0; i < 8; i++) {
            final double ca = i * (Math.PI / 4);
            ovc += CloudField.coverage(cam.x + Math.cos(ca) * 420D, cam.z + Math.sin(ca) * 420D);
        }
        set1(shader, "Overcast", ovc / 8F);
        set3(shader, "CameraPos", (float) cam.x, (float) cam.y, (float) cam.z);
        // The offscreen size when offscreen, else the main target size; tickAmbBake overwrites
        // this uniform during a bake and restores it from restoreW/restoreH.
        set2(shader, "TargetSize", useOff ? cloudTarget.width : rt.width, useOff ? cloudTarget.height : rt.height);
        set2(shader, "WindScroll", (float) scrollX, (float) scrollZ);
        set2(shader, "TexScroll", (float) (((scrollX % TEX_WRAP) + TEX_WRAP) % TEX_WRAP), (float) (((scrollZ % TEX_WRAP) + TEX_WRAP) % TEX_WRAP)); // wrapped into [0, TEX_WRAP)

        // The roll direction eases toward the wind direction; it snaps after a gap of more than 1 s or while unsynced.
        final float wdTarget = ClientWeatherState.windDir;
        final long nowMs = Util.getMillis();
        // Synced state controls snapping: rollDirInit takes the synced flag, so every unsynced
        // frame snaps, and easing starts only after a synced snap.
        final boolean stale = !rollDirInit || (nowMs - rollLastRun) > 1000L || !ClientWeatherState.synced;
        rollLastRun = nowMs;
        if (stale) { rollDir = wdTarget; rollDirInit = ClientWeatherState.synced; }
        else {
            // Taking atan2 of sin and cos keeps the step on the short side; rollDir 3.0 toward
            // -3.0 gives a delta of about +0.28 instead of -6.0.
            final float wdDelta = (float) Math.atan2(Math.sin(wdTarget - rollDir), Math.cos(wdTarget - rollDir)); // shortest-arc blend
            // The blend weight is dt·0.15 capped at 1, so a long frame step snaps fully to the
            // target.
            rollDir += wdDelta * Math.min(1F, ClientFrame.dt() * 0.15F);
        }
        set1(shader, "WindDir", rollDir);

        // Game time modulo 1,200,000 ticks keeps the value bounded. The jump back at the wrap
        // makes dTicks negative, and the roll update skips that frame.
        final float animTime = mc.level.getGameTime() % 1_200_000L + partial;
        final float maxDist = WeatherConfig.cloudRenderDistance();
        // Only the draw distance and animation time are filled; the first two components stay 0.
        set4(shader, "CloudParams", 0F, 0F, maxDist, animTime);
        final float tod = mc.level.getTimeOfDay(partial);
        final float[] ld = SunLight.dir(tod);
        set3(shader, "SunDir", ld[0], ld[1], ld[2]);
        final float golden = SunLight.golden(tod);
        final float[] sunCol = SunLight.color(tod);
        set3(shader, "SunColor", sunCol[0], sunCol[1], sunCol[2]);
        set4(shader, "SunCfg", WeatherConfig.cloudSunSize(), 0F, 0F, 0F);
        set4(shader, "Integrate", WeatherConfig.cloudExtinction(), WeatherConfig.cloudMaxStepAlpha(), 0F, 0F);
        set1(shader, "Twilight", golden);
        set3(shader, "SkyTint", (float) sky.x, (float) sky.y, (float) sky.z);
        set1(shader, "DayBright", day);
        set1(shader, "RainDarken", Mth.clamp(camPrecip, 0F, 1F));
        set1(shader, "Quality", WeatherConfig.cloudRayQuality());
        set1(shader, "FunnelDensity", WeatherConfig.tornadoDensity());
        set1(shader, "TornadoShade", WeatherConfig.tornadoShade());
        set2(shader, "CloudErode", WeatherConfig.cloudErosion(), WeatherConfig.cloudCoreErosion());
        set2(shader, "CloudBand", ClientWeatherState.cloudBandBottom, ClientWeatherState.cloudBandTop);
        set2(shader, "SeedOffset", ClientWeatherState.seedOffX, ClientWeatherState.seedOffZ);

        // The three nearest tornadoes.
        final List<TornadoSnapshot> torns = new ArrayList<>(ClientWeatherState.tornadoes);
        torns.sort(Comparator.comparingDouble(t -> (t.x() - cam.x) * (t.x() - cam.x) + (t.z() - cam.z) * (t.z() - cam.z)));
        // Tornadoes are ranked by horizontal squared distance to the camera; each slot call also
        // returns that tornado's wall-cloud amount, gathered into WallCloud.
        final float wallA = setTornadoSlot(shader, mc, torns.size() > 0 ? torns.get(0) : null, partial, "Tornado0", "Tornado1", "TornadoM");
        final float wallB = setTornadoSlot(shader, mc, torns.size() > 1 ? torns.get(1) : null, partial, "Tornado0B", "Tornado1B", "TornadoMB");
        final float wallC = setTornadoSlot(shader, mc, torns.size() > 2 ? torns.get(2) : null, partial, "Tornado0C", "Tornado1C", "TornadoMC");
        set4(shader, "WallCloud", wallA, wallB, wallC, WeatherConfig.tornadoWallCloud());
        set1(shader, "WallDrop", WeatherConfig.tornadoWallCloudHeight());
        // A swirl of -1 marks an empty tornado slot.
        set4(shader, "TornadoSwirl", torns.size() > 0 ? torns.get(0).swirl() : -1F, torns.size() > 1 ? torns.get(1).swirl() : -1F,
                torns.size() > 2 ? torns.get(2).swirl() : -1F, 0F);
        set2(shader, "SkyCfg", WeatherConfig.overcast(), WeatherConfig.rainFogDrop());

        // Block light grid inside clouds; a placeholder texture is bound when off.
        BlockLightGrid.tickFrame(mc);
        // The grid is ticked before its texture id is read, so the id and light count reflect this
        // frame's update.
        final int lgTex = BlockLightGrid.textureId();
        final boolean lgOn = lgTex != 0 && BlockLightGrid.lightCount > 0 && WeatherConfig.blockLightsEnabled();
        // An unused sampler still gets a real texture from placeholderTexture; the w component of
        // LightGridDims tells the shader whether the grid is live.
        if (lgOn) shader.setSampler("LightGrid", lgTex); else shader.setSampler("LightGrid", placeholderTexture(rt));
        set4(shader, "LightGridOrigin", BlockLightGrid.originX, BlockLightGrid.originY, BlockLightGrid.originZ, BlockLightGrid.cellSize);
        final float lgN = BlockLightGrid.size();
        set4(shader, "LightGridDims", lgN, lgN, lgN, lgOn ? 1F : 0F);
        // Terrain grid for lenticular and orographic clouds.
        final boolean tgWanted = WeatherConfig.terrainCloudsEnabled();
        // Disabling terrain clouds resets the grid, so re-enabling it rebuilds from scratch.
        if (tgWanted) TerrainGrid.tickFrame(mc); else TerrainGrid.reset();
        final int tgTex = TerrainGrid.textureId();
        final boolean tgOn = tgTex != 0 && TerrainGrid.ready && tgWanted;
        if (tgOn) shader.setSampler("TerrainGrid", tgTex); else shader.setSampler("TerrainGrid", placeholderTexture(rt));
        // The w size is 0 and both cloud amounts are 0 when the grid is off, while the gate
        // heights are always sent.
        set4(shader, "TerrainGridInfo", TerrainGrid.originX, TerrainGrid.originZ, TerrainGrid.cellSize, tgOn ? TerrainGrid.size() : 0F);
        set4(shader, "TerrainGridRange", TerrainGrid.minY(), TerrainGrid.rangeY(),
                tgOn ? WeatherConfig.lenticularAmount() : 0F, tgOn ? WeatherConfig.orographicAmount() : 0F);
        set4(shader, "TerrainCloudGate", WeatherConfig.lenticularRise(), WeatherConfig.lenticularRiseTop(),
                WeatherConfig.orographicHeight(), WeatherConfig.orographicHeightTop());
        set4(shader, "CloudGenus", WeatherConfig.granulation(), WeatherConfig.undulatus(), WeatherConfig.nimbostratus(), 0F);
        // Wind shear: storm tilt scaled by the current wind speed, plus the veer angle in radians.
        final float tiltScale = CloudVolume.tiltScale(ClientWeatherState.windSpeed);
        set4(shader, "WindShear", (float) WeatherConfig.stormTilt() * tiltScale,
                (float) WeatherConfig.windVeerRad(), 0F, 0F);
        // Far light volume.
        final int flTex = FarLightVolume.textureId();
        final boolean flOn = flTex != 0 && FarLightVolume.sourceCount > 0 && WeatherConfig.farLightVolume();
        if (flOn) shader.setSampler("FarLight", flTex); else shader.setSampler("FarLight", placeholderTexture(rt));
        set4(shader, "FarLightOrigin", FarLightVolume.originX, FarLightVolume.originY, FarLightVolume.originZ, FarLightVolume.cellSize);
        final float flN = FarLightVolume.size();
        set4(shader, "FarLightDims", flN, flN, flN, flOn ? 1F : 0F);
        // Surface storm tint; strength 0 when there is none.
        final float[] ssc = GroundStorm.rgb(ClientWeatherState.surfaceStorm);
        set4(shader, "SurfaceStorm", ssc[0], ssc[1], ssc[2],
                ClientWeatherState.surfaceStorm == GroundStorm.Kind.NONE ? 0F : ClientWeatherState.surfaceStormStrength);
        set1(shader, "SurfaceStormDensity", WeatherConfig.surfaceStormDensity());
        set1(shader, "Wetness", ClientWeatherState.wetness);

        // The enum ordinal is sent directly, so reordering the dither constants changes what the
        // shader receives.
        set1(shader, "DitherMode", WeatherConfig.cloudDither().ordinal());
        shader.setSampler("BlueNoise", BlueNoise.textureId());
        final double dphase = ((double) (mc.level.getGameTime() % 1_200_000L) + partial) * 0.6180339887498949D; // golden-ratio phase step
        // Only the fractional part is sent; game time 10 with partial 0 gives 6.18, so the phase
        // is 0.18.
        set1(shader, "DitherPhase", (float) (dphase - Math.floor(dphase)));

        // Roll offset advances with the roll direction.
        if (rollLastAnim >= 0F) {
            // dTicks is the elapsed animation time since the last marched frame, so the drift does
            // not depend on frame rate.
            float dTicks = animTime - rollLastAnim;
            if (dTicks > 0F && dTicks < 100F) { // skip a first-frame / dropped-frame glitch jump
                // The offset moves 0.06 blocks per tick along rollDir and 0.02 upward; 20 ticks at
                // rollDir 0 add 1.2 to X and 0.4 to Y.
                rollOffX += Math.cos(rollDir) * 0.06D * dTicks;
                rollOffZ += Math.sin(rollDir) * 0.06D * dTicks;
                rollOffY += 0.02D * dTicks;
                // Java's % keeps the dividend's sign, so a negative offset stays negative, within
                // (-ROLL_WRAP, ROLL_WRAP).
                rollOffX %= ROLL_WRAP;
                rollOffZ %= ROLL_WRAP;
                rollOffY %= ROLL_WRAP;
            }
        }
        rollLastAnim = animTime;
        set3(shader, "RollOffset", (float) rollOffX, (float) rollOffZ, (float) rollOffY);
        set1(shader, "DeckHeightVar", WeatherConfig.deckHeightVariation());

        // The four brightest flashes.
        final List<ClientLightning.Flash> flashes = ClientLightning.flashes();
        // Sorting by negated intensity puts the brightest flash first; setFlashSlot zeroes slots
        // past the list or with no intensity.
        flashes.sort(Comparator.comparingDouble(f -> -ClientLightning.intensity(f)));
        setFlashSlot(shader, "Flash0", flashes.size() > 0 ? flashes.get(0) : null);
        setFlashSlot(shader, "Flash1", flashes.size() > 1 ? flashes.get(1) : null);
        setFlashSlot(shader, "Flash2", flashes.size() > 2 ? flashes.get(2) : null);
        setFlashSlot(shader, "Flash3", flashes.size() > 3 ? flashes.get(3) : null);

        // Per-cell tint flag from the cell seed (about 60% get 1).
        final double dt = ClientWeatherState.ticksSinceSync + partial;
        final float[][] cells = cellVals;
        final float[] tint = new float[8];
        for (int i = 0; i < 8; i++) {
            if (i < cellsNear.size()) {
                // The product is shifted right unsigned, so the value is non-negative and the
                // remainder falls in 0..99. Below 60 gives tint 1, and slots without a cell
                // default to 1.
                final long h = cellsNear.get(i).seed() * -7046029254386353131L;
                tint[i] = (h >>> 33) % 100L < 60L ? 1F : 0F;
            } else tint[i] = 1F;
        }
        set4(shader, "CellTint", tint[0], tint[1], tint[2], tint[3]);
        set4(shader, "CellTint2", tint[4], tint[5], tint[6], tint[7]);

        // cellSlots always returns eight rows, so every Cell0..Cell7 name is written.
        for (int i = 0; i < cells.length; i++)
            set4(shader, CELL_NAMES[i], cells[i][0], cells[i][1], cells[i][2], cells[i][3]);

        // The three nearest squalls, drift-aged to now.
        final List<SquallSnapshot> sqs = new ArrayList<>(ClientWeatherState.squalls());
        sqs.sort(Comparator.comparingDouble(s -> {
            final double dx = s.x() - cam.x, dz = s.z() - cam.z;
            return dx * dx + dz * dz;
        }));
        final String[][] sqSlots = {{"Squall0A", "Squall0B"}, {"Squall1A", "Squall1B"}, {"Squall2A", "Squall2B"}};
        for (int i = 0; i < sqSlots.length; i++) {
            if (i < sqs.size()) {
                final SquallSnapshot s = sqs.get(i);
                // Each squall is moved along its heading by speed·dt; speed 0.05 with dt 40 moves
                // it 2 blocks.
                final float sx = (float) (s.x() + Math.cos(s.heading()) * s.speed() * dt);
                final float sz = (float) (s.z() + Math.sin(s.heading()) * s.speed() * dt);
                set4(shader, sqSlots[i][0], sx, sz, s.length(), s.depth());
                set4(shader, sqSlots[i][1], s.bow(), s.seed(), s.intensity(), s.heading());
            } else {
                set4(shader, sqSlots[i][0], 0F, 0F, 0F, 0F);
                set4(shader, sqSlots[i][1], 0F, 0F, 0F, 0F);
            }
        }
        // The first cyclone, drift-aged to now; swirl -1 means none.
        final List<CycloneSnapshot> cycs = ClientWeatherState.cyclones();
        // Only the first cyclone in the list order is sent, not the nearest.
        if (!cycs.isEmpty()) {
            final CycloneSnapshot c = cycs.get(0);
            final float cxp = (float) (c.x() + Math.cos(c.heading()) * c.speed() * dt);
            final float czp = (float) (c.z() + Math.sin(c.heading()) * c.speed() * dt);
            set4(shader, "CycloneA", cxp, czp, c.outerRadius(), c.eyeRadius());
            set4(shader, "CycloneB", c.eyeOpen(), c.rain(), c.swirl(), c.seed());
            // Rotation comes from game time modulo 240,000 ticks times a fixed rate, so it repeats
            // on that period.
            final float rot = (float) (mc.level.getGameTime() % 240_000L * 0.0002617993877991494D);
            set4(shader, "CycloneC", rot, 0F, 0F, 0F);
        } else {
            set4(shader, "CycloneA", 0F, 0F, 0F, 0F);
            set4(shader, "CycloneB", 0F, 0F, -1F, 0F);
        }

        // Depth inputs: the solid depth (Iris's when present), DH depth when available.
        final int marchTex = marchDepth(rt);
        shader.setSampler("DepthSampler", marchTex);
        // DH depth is used only when Iris supplies no solid depth; the z flag of DhDepthParams
        // says whether it is real.
        final int dhTex = IrisCompat.solidDepthTexture() == 0 ? DhCompat.depthTexture() : 0;
        shader.setSampler("DhDepth", dhTex != 0 ? dhTex : marchTex); // without DH the solid depth is bound as a stand-in
        set4(shader, "DhDepthParams", DhCompat.nearClip(), DhCompat.farClip(), dhTex != 0 ? 1F : 0F, 0F);
        final Vector3f fwd = camera.getLookVector();
        set3(shader, "CamForward", fwd.x, fwd.y, fwd.z);
        glassOpacity = WeatherConfig.cloudGlassTint();
        // Samplers with no use this frame are bound to marchTex so each slot still holds a valid
        // texture.
        shader.setSampler("GlassDepth", glassOpacity > 0F ? glassDepth(rt) : marchTex);
        shader.setSampler("FrameColor", !useOff && glassOpacity > 0F ? copiedColor(rt) : marchTex);
        // SOLID_COLOR exists only after a glass-tint or block-shield copy at AFTER_BLOCK_ENTITIES.
        shader.setSampler("SkyColor", SOLID_COLOR[0] != 0 ? SOLID_COLOR[0] : marchTex);
        set1(shader, "GlassOpacity", glassOpacity);
        set1(shader, "PaneMaxDist", WeatherConfig.glassTintDistance());
        skyTintR = (float) sky.x; skyTintG = (float) sky.y; skyTintB = (float) sky.z; // reused by composites of a held frame

        if (useOff) {
            // The bake's TargetSize restore uses the offscreen size, because that is what the
            // march below expects.
            tickAmbBake(shader, cam, scrollX, scrollZ, maxDist, cloudTarget.width, cloudTarget.height, rt);
            // state the finished march is composited with
            pendVP.set(viewProjG);
            pendCylMode = cyl;
            pendGuardX = guardX;
            pendGuardY = guardY;
            pendShiftU = guardShiftU;
            pendShiftV = guardShiftV;
            pendCenA = cylCenA;
            pendHalfA = cylHalfA;
            pendCenT = cylCenT;
            pendHalfT = cylHalfT;
            pendScrLoU = cylScrLoU;
            pendScrLoV = cylScrLoV;
            pendScrHiU = cylScrHiU;
            pendScrHiV = cylScrHiV;
            pendYaw = camera.getYRot();
            pendPitch = camera.getXRot();
            pendIssuedMs = Util.getMillis();

            // Splitting needs a positive cap, a valid front and a measured cost, so the first
            // march after a rebuild or reset is one band and composite never shows an empty front.
            // With marchMs 12 at 60 FPS the band budget is 10 ms, giving ceil(1.2) = 2 bands.
            int slices = 1;
            // split the march into bands so each band fits ~60% of a game frame
            if (rCap > 0 && frontValid && marchMs > 0.01F) {
                final float bandMs = 0.60F * (1000F / gameFps());
                slices = Mth.clamp((int) Math.ceil(marchMs / bandMs), 1, 32);
            }
            // The serial tags the timer queries of this assembly, so pollMarchTimers can add its
            // band timings into one estimate.
            asmSerial++;
            asmBandsTotal = slices; asmBandNext = 0; dbgSlices = slices;

            // The whole back target is cleared once, so rows not yet marched are transparent.
            cloudTargetBack.setClearColor(0F, 0F, 0F, 0F);
            cloudTargetBack.clear(Minecraft.ON_OSX);
            // The target's own clear writes only through the current draw buffer, so COLOR1 is
            // selected, cleared and swapped back.
            if (fogTexBack != 0) { // clear the fog attachment too
                cloudTargetBack.bindWrite(false);
                GL20.glDrawBuffers(GL30.GL_COLOR_ATTACHMENT1);
                GlStateManager._clearColor(0F, 0F, 0F, 0F);
                GlStateManager._clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
                GL20.glDrawBuffers(GL30.GL_COLOR_ATTACHMENT0);
            }
            cloudTargetBack.bindWrite(true);

            // History is blended only with a temporal weight, a completed history and an allocated
            // HIST_COLOR; histVP is the matrix that history was marched with.
            final float temporal = WeatherConfig.cloudTemporal();
            final boolean tOn = temporal > 0F && histReady && HIST_COLOR[0] != 0;
            set1(shader, "Temporal", tOn ? temporal : 0F);
            setMat(shader, "PrevViewProj", histVP);
            shader.setSampler("HistColor", tOn ? HIST_COLOR[0] : placeholderTexture(rt));
            // Band 0 is drawn now; a single-band march completes immediately, otherwise later
            // frames draw the rest through the assemblyActive branch.
            drawBand(0);
            if (asmBandsTotal <= 1) completeMarch();
            else assemblyActive = true;
            // The main target is rebound before composite, because drawBand leaves the back target
            // bound.
            rt.bindWrite(true);
            composite(invVP);
        } else {
            // Direct path: march straight into the main target; no history is kept.
            set1(shader, "Temporal", 0F);
            // With no history kept here, the next offscreen march will not blend HistColor until
            // completeMarch records a new one.
            histReady = false;
            shader.setSampler("HistColor", placeholderTexture(rt));
            // The bake here restores TargetSize to the main target's size, used by the direct
            // march.
            tickAmbBake(shader, cam, scrollX, scrollZ, maxDist, rt.width, rt.height, rt);
            rt.bindWrite(true);
            // Uses the default reclaim IrisCompat::bindSceneBuffer after apply, and the
            // non-premultiplied output blends straight into the frame.
            drawFullscreen(WeatherRenderTypes.CLOUD_RAY);
        }
        } finally {
            // Restores what was bound on entry whichever path returned; syncMainBound receives
            // whether that was the main target's framebuffer.
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, wfEntryFbo);
            GlStateManager._viewport(wfEntryVp[0], wfEntryVp[1], wfEntryVp[2], wfEntryVp[3]);
            IrisCompat.syncMainBound(wfEntryFbo == Minecraft.getInstance().getMainRenderTarget().frameBufferId);
            DepthProbe.sample("cloud-exit");
        }
    }

    // Routes "fragColor" to COLOR0 and "fogColor" to COLOR1; falls back to single output if the locations don't fit.
    private static void enableDualOutput(ShaderInstance shader) {
        // Locations are read once per shader program and cached until ensureTarget clears
        // fragLocsValid.
        if (!fragLocsValid) {
            locSky = GL30.glGetFragDataLocation(shader.getId(), "fragColor");
            locFog = GL30.glGetFragDataLocation(shader.getId(), "fogColor");
            fragLocsValid = true;
        }
        // The draw-buffer array is indexed by location; locSky 1 and locFog 0 give {COLOR1,
        // COLOR0}. Any other layout falls back to COLOR0 alone, leaving the fog layer unwritten.
        if (locSky >= 0 && locFog >= 0 && locSky <= 1 && locFog <= 1 && locSky != locFog) {
            int[] bufs = new int[2];
            bufs[locSky] = GL30.GL_COLOR_ATTACHMENT0;
            bufs[locFog] = GL30.GL_COLOR_ATTACHMENT1;
            GL20.glDrawBuffers(bufs);
            return;
        }
        GL20.glDrawBuffers(GL30.GL_COLOR_ATTACHMENT0);
    }

    /**
     * Lazily uploads a static four-vertex QUADS buffer spanning -1..1 in X and Y; later calls
     * return at once.
     */
    private static void ensureQuad() {
        if (quad != null) return;
        quad = new VertexBuffer(VertexBuffer.Usage.STATIC);
        BufferBuilder bb = new BufferBuilder(BUFFER, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        bb.addVertex(-1F, -1F, 0F);
        bb.addVertex(1F, -1F, 0F);
        bb.addVertex(1F, 1F, 0F);
        bb.addVertex(-1F, 1F, 0F);
        quad.bind();
        quad.upload(bb.buildOrThrow());
        VertexBuffer.unbind();
    }

    /**
     * The default reclaim binds the Iris scene buffer, so plain fullscreen draws land where Iris
     * expects.
     */
    private static void drawFullscreen(RenderType type) {
        drawFullscreen(type, IrisCompat::bindSceneBuffer);
    }

    /** Draws the fullscreen quad with the render type's shader; {@code reclaim} runs after apply() to bind the wanted target. */
    private static void drawFullscreen(RenderType type, Runnable reclaim) {
        ensureQuad();
        type.setupRenderState();
        ShaderInstance sh = RenderSystem.getShader();
        // With no shader after setup, the render state is cleared and nothing is drawn; the
        // reclaim does not run.
        if (sh == null) {
            type.clearRenderState();
            return;
        }
        quad.bind();
        sh.setDefaultUniforms(VertexFormat.Mode.QUADS, RenderSystem.getModelViewMatrix(),
                RenderSystem.getProjectionMatrix(), Minecraft.getInstance().getWindow());
        // Order matters: apply uploads uniforms and samplers, then reclaim binds the wanted
        // target, then the draw. A target bound by reclaim stays bound after return.
        sh.apply();
        if (reclaim != null) reclaim.run();
        quad.draw();
        sh.clear();
        VertexBuffer.unbind();
        type.clearRenderState();
    }

    // GPU timer queries measuring the march (a ring of 4).
    private static final int[] marchQ = new int[4];
    private static final boolean[] marchQPending = new boolean[4];
    /**
     * Per slot, the assembly serial and band count when the query began, so a result arriving
     * frames later is still added to the right march.
     */
    private static final int[] marchQAsm = new int[4];
    private static final int[] marchQBands = new int[4];
    private static int marchQNext;
    private static boolean marchQReady;
    private static boolean marchQFailed;
    private static float marchMs;
    /**
     * Accumulator for the assembly whose band timings are being added; -1 means none is open.
     */
    private static int accAsm = -1;
    private static float accSum;
    private static int accN;
    private static int accBands;
    /**
     * Smoothed FPS and the time it was last sampled; zero means unset, and gameFps seeds it with
     * 60.
     */
    private static float gameFpsAvg;
    private static long gameFpsAtMs;
    /**
     * Extra half-extent added in bandFit to any side that needs more than the plain screen.
     */
    private static final float AIM_MARGIN = 0.03F;
    private static final float FIT_STEP = 0.05F;
    private static final float FIT_MIN = 0.25F;
    /**
     * Current fitted render scale; 0 means not yet fitted or fitting disabled.
     */
    private static float fitScale;
    private static int maxTexSize;
    /**
     * Cylinder mapping of the march being issued this frame: centre and half-span of azimuth (A)
     * and elevation (T), plus the current screen's bounds in that UV.
     */
    private static float cylCenA, cylHalfA, cylCenT, cylHalfT;
    private static float cylScrLoU, cylScrLoV, cylScrHiU, cylScrHiV;
    /**
     * The same values saved for the march in flight; completeMarch copies them to the last* fields
     * read by composite.
     */
    private static float pendCenA, pendHalfA, pendCenT, pendHalfT;
    private static float pendScrLoU, pendScrLoV, pendScrHiU, pendScrHiV;
    private static float lastCenA;

    /**
     * Returns the slot that began timing, or -1. -1 comes back when the driver lacks timer
     * queries, when another elapsed-time query is active, when the next slot still awaits its
     * result (four queries outstanding), or after any GL error. Both the unsupported case and GL
     * errors disable timing for good.
     */
    private static int beginMarchTimer() {
        if (marchQFailed) return -1;
        try {
            if (!marchQReady) {
                GLCapabilities caps = GL.getCapabilities();
                if (!caps.OpenGL33 && !caps.GL_ARB_timer_query) {
                    marchQFailed = true;
                    return -1;
                }
                for (int i = 0; i < 4; i++) marchQ[i] = GL15.glGenQueries();
                marchQReady = true;
            }
            if (GL15.glGetQueryi(GL33.GL_TIME_ELAPSED, GL15.GL_CURRENT_QUERY) != 0) return -1; // another timer query is active
            int slot = marchQNext;
            // The ring advances only on success, so a busy slot stalls timing until
            // pollMarchTimers reads it.
            if (marchQPending[slot]) return -1;
            GL15.glBeginQuery(GL33.GL_TIME_ELAPSED, marchQ[slot]);
            marchQPending[slot] = true;
            marchQAsm[slot] = asmSerial;
            marchQBands[slot] = asmBandsTotal;
            marchQNext = (slot + 1) % 4;
            return slot;
        } catch (Throwable t) {
            marchQFailed = true;
            return -1;
        }
    }

    /**
     * Ends the query begun by beginMarchTimer; slot -1 means none was started, so nothing is
     * ended.
     */
    private static void endMarchTimer(int slot) {
        if (slot < 0) return;
        try {
            GL15.glEndQuery(GL33.GL_TIME_ELAPSED);
        } catch (Throwable t) {
            marchQPending[slot] = false;
            marchQFailed = true;
        }
    }

    /** Collects finished queries; band timings of one assembly are summed into a whole-march estimate. */
    private static void pollMarchTimers() {
        if (marchQReady && !marchQFailed) {
            try {
                for (int k = 0; k < 4; k++) {
                    // Scanning from marchQNext visits slots oldest first, so results of one
                    // assembly arrive in issue order.
                    int i = (marchQNext + k) % 4;
                    if (marchQPending[i] && GL15.glGetQueryObjecti(marchQ[i], GL15.GL_QUERY_RESULT_AVAILABLE) != 0) {
                        float ms = GL33.glGetQueryObjecti64(marchQ[i], GL15.GL_QUERY_RESULT) / 1E06F;
                        marchQPending[i] = false;
                        // Results of zero or less, or over 500 ms, are dropped without counting
                        // toward the assembly.
                        if (!(ms <= 0F) && !(ms > 500F)) {
                            // A result from a new assembly first closes the previous one, which
                            // may be partial.
                            if (marchQAsm[i] != accAsm) {
                                commitMarchSample();
                                accAsm = marchQAsm[i];
                                accBands = Math.max(1, marchQBands[i]);
                            }
                            accSum += ms;
                            accN++;
                            // Once every band of the assembly is counted, the estimate is
                            // committed without waiting for the next serial.
                            if (accN >= accBands) commitMarchSample();
                        }
                    }
                }
            } catch (Throwable t) {
                marchQFailed = true;
            }
        }
    }

    /**
     * Scales the mean band time up to a whole march: bands of 4, 5 and 4 ms give 13/3·3 = 13 ms.
     * If only two of three bands arrived (say 4 and 5), it extrapolates 4.5·3 = 13.5.
     */
    private static void commitMarchSample() {
        if (accN > 0) {
            float whole = accSum / accN * accBands;
            if (whole > 0F && whole <= 500F) {
                // The first sample is taken as is, then blended by 0.15; marchMs 10 with a new 20
                // gives 11.5.
                marchMs = marchMs <= 0F ? whole : marchMs + (whole - marchMs) * 0.15F;
            }
        }
        accAsm = -1;
        accSum = 0F;
        accN = 0;
        accBands = 1;
    }

    // Debug views disable the cap, except 23, 25 and 48..52.
    private static int effectiveFpsCap() {
        // Any other positive debug view returns 0, which the callers treat as uncapped.
        float dbg = WeatherConfig.weatherDebugView();
        if (dbg > 0F && (!(dbg > 22.5F) || !(dbg < 23.5F)) && (!(dbg > 24.5F) || !(dbg < 25.5F))
                && (!(dbg > 47.5F) || !(dbg < 52.5F))) {
            return 0;
        }
        // The configured cap is lowered by afford to what the frame budget sustains at the
        // measured cost.
        return afford(configuredFpsCap());
    }

    /** Smoothed game FPS, clamped to 30..240. */
    private static int gameFps() {
        long now = Util.getMillis();
        if (gameFpsAvg <= 0F) {
            gameFpsAvg = 60F;
            gameFpsAtMs = now;
        } else if (now - gameFpsAtMs >= 250L) {
            gameFpsAtMs = now;
            int fps = Minecraft.getInstance().getFps();
            if (fps > 0) gameFpsAvg += (fps - gameFpsAvg) * 0.1F;
        }
        int v = Math.round(gameFpsAvg);
        return Math.min(Math.max(v, 30), 240);
    }

    /**
     * The cap is either the configured maximum or, when following the refresh rate, the smoothed
     * game FPS.
     */
    private static int configuredFpsCap() {
        if (!WeatherConfig.weatherFpsFollowsRefreshRate()) return WeatherConfig.weatherMaxFps();
        return gameFps();
    }

    /** Lowers the cap to what the frame budget can sustain at the measured march cost (never below 8). */
    private static int afford(int cap) {
        if (cap <= 0) return cap;
        float budget = WeatherConfig.weatherFrameBudget();
        if (!(budget <= 0F) && !(marchMs <= 0.01F)) {
            // Budget times 1000 is march milliseconds per second; budget 0.3 with marchMs 6
            // sustains 50 marches, so a cap of 60 becomes 50, and the result never drops below 8.
            int sustainable = (int) Math.floor(budget * 1000F / marchMs);
            return Math.max(8, Math.min(cap, sustainable));
        }
        return cap;
    }

    /** Render scale fitted to the frame budget: drops at once, rises in 0.05 steps. */
    private static float fitToRefresh(float configured) {
        if (!WeatherConfig.weatherFitToRefresh()) {
            fitScale = 0F;
            return configured;
        }
        // Until a march cost is measured, the last fit is kept, or the configured scale if none
        // exists.
        if (marchMs <= 0.01F) return fitScale > 0F ? fitScale : configured;
        float used = fitScale > 0F ? fitScale : configured;
        float budgetMsPerSec = Math.max(WeatherConfig.weatherFrameBudget(), 0.01F) * 1000F;
        int cap = Math.max(1, configuredFpsCap());
        // With used 1.0, budget 0.3 (300 ms/s), cap 60 and marchMs 10, the ratio is 0.5 and
        // 0.5^0.25 ≈ 0.841, so want ≈ 0.841.
        float want = (float) (Math.sqrt(used) * Math.pow(budgetMsPerSec / (cap * marchMs), 0.25));
        // Floored to a 0.05 step and clamped between 0.25 and the configured scale; 0.841 becomes
        // 0.80.
        float q = Mth.clamp((float) Math.floor(want / 0.05F) * 0.05F, 0.25F, configured);
        // The first fit is taken directly, and any lower value is taken at once. A higher value
        // must beat the current fit by more than 0.075, and then only one 0.05 step is added.
        if (fitScale <= 0F) {
            fitScale = q;
        } else if (q < fitScale - 0.0001F) {
            fitScale = q;
        } else if (q > fitScale + 0.075F) {
            fitScale = Math.min(configured, fitScale + 0.05F);
        }
        return fitScale;
    }

    /**
     * Queried once and cached; if the query yields nothing, the scale is unbounded.
     */
    private static float maxTargetScale(RenderTarget rt) {
        if (maxTexSize <= 0) maxTexSize = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
        if (maxTexSize <= 0) return Float.MAX_VALUE;
        return Math.min((float) maxTexSize / Math.max(1, rt.width), (float) maxTexSize / Math.max(1, rt.height));
    }

    /**
     * Cylinder mapping of the cached front image, read by composite and probeGuard.
     */
    private static float lastHalfA = 1F, lastCenT, lastHalfT = 1F;
    private static boolean pendCylMode;
    /**
     * Mode of the cached image; it starts in cylinder mode before the first completeMarch.
     */
    private static boolean lastCylMode = CloudRayRenderer.CYLINDRICAL;
    private static float lastScrLoU, lastScrLoV, lastScrHiU = 1F, lastScrHiV = 1F;
    /**
     * [azimuth min, azimuth max, elevation min, elevation max] of the sampled footprint, azimuths
     * relative to refAz.
     */
    private static final float[] FOOT = new float[4];
    private static final Vector4f V4A = new Vector4f();
    private static final Vector4f V4B = new Vector4f();
    /**
     * Inscribed bounds of the screen: [max azimuth on the left edge, min azimuth on the right
     * edge, max elevation on the bottom edge, min elevation on the top edge].
     */
    private static final float[] INS = new float[4];

    /**
     * IEEEremainder gives the nearest-multiple remainder, so the result lies in [-π, π].
     */
    private static float wrapPi(float a) {
        a = (float) Math.IEEEremainder(a, 2 * Math.PI);
        return a;
    }

    /**
     * Samples the screen border's far-plane rays: FOOT gets the azimuth/elevation bounds (azimuths relative to refAz are
     * collected into AZ), INS the inscribed bounds. {@code seed} resets the accumulators first.
     */
    private static boolean cylFootprint(Matrix4f invVP, Matrix4f viewProj, float refAz, boolean seed) {
        if (seed) {
            FOOT[0] = Float.MAX_VALUE;
            FOOT[1] = -Float.MAX_VALUE;
            FOOT[2] = Float.MAX_VALUE;
            FOOT[3] = -Float.MAX_VALUE;
            azN = 0;
            azFull = false;
            INS[0] = -Float.MAX_VALUE;
            INS[1] = Float.MAX_VALUE;
            INS[2] = -Float.MAX_VALUE;
            INS[3] = Float.MAX_VALUE;
        }
        boolean ok = true;
        // With 64 samples per side, one call adds up to 256 azimuths, so the current and predicted
        // calls together fit exactly in the 512-entry AZ array.
        final int perSide = 64;
        final int total = perSide * 4;
        for (int i = 0; i < total; i++) {
            int side = i / perSide;
            // t runs from -1 to 1 along each side. Side 0 is the bottom edge left to right, side 1
            // the right edge upward, side 2 the top edge right to left, and side 3 the left edge
            // downward.
            float t = i % perSide / (perSide - 1F) * 2F - 1F;
            float cx = side == 0 ? t : side == 1 ? 1F : side == 2 ? -t : -1F;
            float cy = side == 0 ? -1F : side == 1 ? t : side == 2 ? 1F : -t;
            Vector4f far = V4A.set(cx, cy, 1F, 1F);
            invVP.transform(far);
            if (Math.abs(far.w) < 1e-09F) {
                ok = false;
            } else {
                float dx = far.x / far.w;
                float dy = far.y / far.w;
                float dz = far.z / far.w;
                float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (len < 1e-09F) {
                    ok = false;
                } else {
                    // Elevation is the ray's angle above the horizontal; the clamp guards asin
                    // against rounding just past ±1.
                    float el = (float) Math.asin(Mth.clamp(dy / len, -1F, 1F));
                    FOOT[2] = Math.min(FOOT[2], el);
                    FOOT[3] = Math.max(FOOT[3], el);
                    // A nearly vertical ray has no usable azimuth, so it adds only elevation; the
                    // pole checks below widen the arc instead.
                    if (!((float) Math.sqrt(dx * dx + dz * dz) < 1e-05F)) {
                        float az = wrapPi((float) Math.atan2(-dx, dz) - refAz);
                        if (azN < AZ.length) AZ[azN++] = az;
                        // Each side tightens only the inscribed bound it faces. The bottom edge's
                        // highest point, for example, is the lowest elevation that is on screen
                        // across the whole width.
                        if (side == 0) {
                            INS[2] = Math.max(INS[2], el);
                        } else if (side == 1) {
                            INS[1] = Math.min(INS[1], az);
                        } else if (side == 2) {
                            INS[3] = Math.min(INS[3], el);
                        } else {
                            INS[0] = Math.max(INS[0], az);
                        }
                    }
                }
            }
        }
        // If straight up or down projects inside the screen, that pole is in view, so the
        // elevation bound goes to the pole and the azimuth to the full circle.
        if (dirOnScreen(viewProj, 0F, 1F, 0F)) {
            FOOT[3] = (float) (Math.PI / 2);
            azFull = true;
        }
        if (dirOnScreen(viewProj, 0F, -1F, 0F)) {
            FOOT[2] = -(float) (Math.PI / 2);
            azFull = true;
        }
        return ok;
    }

    /** Sets FOOT[0..1] to the arc left after removing the largest gap between sorted azimuths, or to ±π when azFull. */
    private static void cylArc() {
        // Removing the largest gap leaves the tightest arc holding every sample. For sorted
        // azimuths from -0.5 to 0.6, the wrap gap (-0.5 + 2π) - 0.6 ≈ 5.18 is largest, so the arc
        // is [-0.5, 0.6].
        if (!azFull && azN != 0) {
            Arrays.sort(AZ, 0, azN);
            float twoPi = (float) (2 * Math.PI);
            float bestGap = -1F;
            int bestI = 0;
            for (int i = 0; i < azN; i++) {
                float a = AZ[i];
                // The last gap wraps to the first sample plus 2π, so an arc crossing ±π is handled
                // like any other.
                float b = i + 1 < azN ? AZ[i + 1] : AZ[0] + twoPi;
                float gap = b - a;
                if (gap > bestGap) {
                    bestGap = gap;
                    bestI = i;
                }
            }
            // When the arc crosses the seam, FOOT[1] can exceed π; callers use only the centre and
            // the difference.
            float span = twoPi - bestGap;
            float start = AZ[(bestI + 1) % azN];
            float cen = start + span * 0.5F;
            FOOT[0] = cen - span * 0.5F;
            FOOT[1] = cen + span * 0.5F;
            return;
        }
        FOOT[0] = -(float) Math.PI;
        FOOT[1] = (float) Math.PI;
    }

    /**
     * Holds the relative azimuths of up to two footprint calls; azN counts the entries, and azFull
     * forces the full-circle arc.
     */
    private static final float[] AZ = new float[512];
    private static int azN;
    private static boolean azFull;
    private static final boolean CYLINDRICAL = true;
    private static final float CYL_EL_MAX = (float) (Math.PI / 2);
    private static final float CYL_AZ_MAX = (float) Math.PI;

    /**
     * Transforms a direction with w = 0, so only rotation and projection apply. A direction at or
     * behind the camera plane (w ≤ 0.0001) is reported off screen.
     */
    private static boolean dirOnScreen(Matrix4f viewProj, float x, float y, float z) {
        Vector4f d = V4A.set(x, y, z, 0F);
        viewProj.transform(d);
        if (d.w <= 0.0001F) return false;
        float nx = d.x / d.w;
        float ny = d.y / d.w;
        return nx >= -1F && nx <= 1F && ny >= -1F && ny <= 1F;
    }

    /**
     * Angular distance from a pole within which the footprint snaps to the pole and full azimuth.
     */
    private static final float CYL_POLE_SNAP = (float) Math.toRadians(6.0);
    private static final float CYL_EDGE_MARGIN = 0.02F;

    /**
     * For a perspective projection m00 is the inverse tangent of the horizontal half-FOV, so m00 =
     * 1 gives π/4.
     */
    private static float halfScreenAzimuth(Matrix4f proj) {
        return (float) Math.atan(1.0 / Math.max(0.0001, proj.m00()));
    }

    /**
     * Fitted [low, high] half-extents per axis from bandFit; BBOX is [xmin, xmax, ymin, ymax] in
     * current NDC.
     */
    private static final float[] HALF_X = new float[2];
    private static final float[] HALF_Y = new float[2];
    private static final float[] BBOX = new float[4];
    /**
     * Seconds of prediction used this frame; 0 when uncapped.
     */
    private static float predictInterval;
    private static float turnLastYaw;
    private static float turnLastPitch;
    private static long turnLastNs;
    private static boolean turnInit;
    /**
     * Smoothed camera turn rates in degrees per second, updated by trackTurn.
     */
    private static float yawRate;
    private static float pitchRate;
    public static float dbgYawRate;
    public static float dbgPitchRate;
    public static float dbgPredictMs;
    public static float dbgGuard;
    public static float dbgGuardY;
    public static float dbgMarchMs;
    public static float dbgScale;
    public static int dbgCap;
    public static int dbgCapWanted;
    /**
     * Front image with depth and a fog attachment; composite reads it, and completeMarch swaps it
     * with cloudTargetBack.
     */
    private static TextureTarget cloudTarget;
    /**
     * Colour-only ping-pong pair for denoise and sharpen; denoiseInPing says which holds the
     * result, and denoiseReady says whether either does.
     */
    private static TextureTarget denoiseTarget;
    private static TextureTarget denoisePing;
    private static boolean denoiseInPing;
    private static boolean denoiseReady;
    /**
     * The same ping-pong pair for the fog attachment.
     */
    private static TextureTarget fogDenoiseTarget;
    private static TextureTarget fogDenoisePing;
    private static boolean fogDenoiseInPing;
    private static boolean fogDenoiseReady;

    /** Screen bounds (in the current NDC, at least [-1,1]) of the predicted view's border rays. */
    private static boolean predictedBounds(Matrix4f proj, Matrix4f viewProj, float roll, float yaw, float pitch,
            float[] out) {
        Matrix4f vPred = new Matrix4f();
        if (roll != 0F) vPred.rotateZ((float) Math.toRadians(roll));
        vPred.rotateX((float) Math.toRadians(pitch));
        vPred.rotateY((float) Math.toRadians(yaw + 180F));
        Matrix4f invPred = new Matrix4f(proj).mul(vPred).invert();
        // The output starts at [-1, 1], so the bounds always cover at least the current screen.
        out[0] = -1F;
        out[1] = 1F;
        out[2] = -1F;
        out[3] = 1F;
        boolean ok = true;
        final int perSide = 8;
        final int total = perSide * 4;
        for (int i = 0; i < total; i++) {
            int side = i / perSide;
            float t = i % perSide / (perSide - 1F) * 2F - 1F;
            float cx = side == 0 ? t : side == 1 ? 1F : side == 2 ? -t : -1F;
            float cy = side == 0 ? -1F : side == 1 ? t : side == 2 ? 1F : -t;
            Vector4f far = V4A.set(cx, cy, 1F, 1F);
            invPred.transform(far);
            if (Math.abs(far.w) < 1e-09F) {
                ok = false;
            } else {
                // Predicted far points are re-projected as directions through the current
                // viewProj, giving where the predicted border lands in today's NDC.
                Vector4f d = V4B.set(far.x / far.w, far.y / far.w, far.z / far.w, 0F);
                viewProj.transform(d);
                if (d.w <= 0.0001F) {
                    ok = false;
                } else {
                    float nx = d.x / d.w;
                    float ny = d.y / d.w;
                    out[0] = Math.min(out[0], nx);
                    out[1] = Math.max(out[1], nx);
                    out[2] = Math.min(out[2], ny);
                    out[3] = Math.max(out[3], ny);
                }
            }
        }
        return ok;
    }

    /** Fits the low/high half-extents, padded by AIM_MARGIN, so their mean stays within the ceiling. */
    private static void bandFit(float reqLo, float reqHi, float floor, float ceiling, float[] out) {
        // The margin is added only to sides that need more than the screen. Below the floor a side
        // is raised to it.
        float lo = Math.max(floor, reqLo + (reqLo > 1.0001F ? AIM_MARGIN : 0F));
        float hi = Math.max(floor, reqHi + (reqHi > 1.0001F ? AIM_MARGIN : 0F));
        // If the mean exceeds the ceiling, the larger side is cut so the mean sits at the ceiling.
        // Ceiling 1.5 with 1.23 and 2.53 gives hi = max(1.23, 3 - 1.23) = 1.77. If that still
        // fails, both sides become the ceiling.
        if ((lo + hi) * 0.5F > ceiling) {
            if (hi >= lo) {
                hi = Math.max(lo, 2F * ceiling - lo);
            } else {
                lo = Math.max(hi, 2F * ceiling - hi);
            }
            if ((lo + hi) * 0.5F > ceiling) {
                lo = ceiling;
                hi = ceiling;
            }
        }
        out[0] = lo;
        out[1] = hi;
    }

    /**
     * Length of one capped frame in seconds; cap 20 gives 0.05.
     */
    private static float guardInterval(int cap) {
        return 1F / cap;
    }

    /** Smoothed camera yaw/pitch rates in degrees per second; resets after a gap of more than 200 ms. */
    private static void trackTurn(Camera camera) {
        long nowNs = Util.getNanos();
        float yaw = camera.getYRot();
        float pitch = camera.getXRot();
        // A gap over 200 ms, a first call or a clock that runs backward resets both rates to 0
        // instead of producing a spike.
        if (turnInit && nowNs - turnLastNs <= 200_000_000L && nowNs >= turnLastNs) {
            float dt = Math.max(1e-05F, (nowNs - turnLastNs) / 1E09F);
            // The blend weight is dt·45 capped at 1; at 60 FPS dt ≈ 0.0167 gives 0.75.
            float a = Math.min(1F, dt * 45F);
            // Yaw differences are wrapped to ±180 degrees so crossing the seam does not register
            // as a huge turn; pitch is used unwrapped.
            yawRate += (Mth.wrapDegrees(yaw - turnLastYaw) / dt - yawRate) * a;
            pitchRate += ((pitch - turnLastPitch) / dt - pitchRate) * a;
        } else {
            turnInit = true;
            yawRate = 0F;
            pitchRate = 0F;
        }
        turnLastYaw = yaw;
        turnLastPitch = pitch;
        turnLastNs = nowNs;
    }

    /**
     * Fog textures attached as COLOR1 of cloudTarget and cloudTargetBack; they are swapped
     * together with their targets.
     */
    private static int fogTex = 0;
    private static TextureTarget cloudTargetBack;
    private static int fogTexBack = 0;
    /**
     * Whether cloudTarget holds a finished march; assemblyActive says a banded march is in
     * progress in the back target.
     */
    private static boolean frontValid;
    private static boolean assemblyActive;
    /**
     * Incremented at each march start so timer results can be grouped by assembly.
     */
    private static int asmSerial;
    private static int asmBandsTotal = 1, asmBandNext;
    /**
     * Matrix and guard of the march in flight, promoted to cachedVP and the lastGuard fields on
     * completion.
     */
    private static final Matrix4f pendVP = new Matrix4f();
    private static float pendGuardX = 1F, pendGuardY = 1F;
    private static float pendShiftU, pendShiftV;
    public static int dbgSlices = 1;
    /**
     * Camera angles and times of the march in flight and of the cached image, read only by
     * probeGuard.
     */
    private static float pendYaw, pendPitch;
    private static float cachedYaw, cachedPitch;
    private static long pendIssuedMs;
    private static long cachedIssuedMs, cachedDoneMs;
    public static float dbgRuvMinU, dbgRuvMaxU, dbgRuvMinV, dbgRuvMaxV;
    public static int dbgCornersOut;
    public static float dbgDYaw, dbgDPitch;
    public static int dbgCacheAge, dbgCacheIssueAge;
    public static float dbgWorstOver, dbgWorstAt;

    /** Debug HUD: maps the current screen border into the cached image's UV and counts samples outside it. */
    private static void probeGuard(Matrix4f invVP) {
        // Angle deltas and ages compare the live camera with the cached march, and ages are capped
        // at 9999 ms for display.
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        dbgDYaw = Mth.wrapDegrees(cam.getYRot() - cachedYaw);
        dbgDPitch = cam.getXRot() - cachedPitch;
        long now = Util.getMillis();
        dbgCacheAge = (int) Math.min(9999L, now - cachedDoneMs);
        dbgCacheIssueAge = (int) Math.min(9999L, now - cachedIssuedMs);
        float minU = 1E09F;
        float maxU = -1E09F;
        float minV = 1E09F;
        float maxV = -1E09F;
        int out = 0;
        dbgWorstOver = 0F;
        dbgWorstAt = -1F;
        final int perSide = 12;
        final int total = perSide * 4;
        for (int i = 0; i < total; i++) {
            int side = i / perSide;
            float t = i % perSide / (perSide - 1F) * 2F - 1F;
            float cx = side == 0 ? t : side == 1 ? 1F : side == 2 ? -t : -1F;
            float cy = side == 0 ? -1F : side == 1 ? t : side == 2 ? 1F : -t;
            Vector4f far = V4A.set(cx, cy, 1F, 1F);
            invVP.transform(far);
            if (!(Math.abs(far.w) < 1e-09F)) {
                Vector4f d = V4B.set(far.x / far.w, far.y / far.w, far.z / far.w, 0F);
                float u;
                float v;
                // In cylinder mode the live border is mapped with the cached azimuth/elevation
                // window. lastCenA is absolute, so the azimuth is taken relative to it.
                if (lastCylMode) {
                    float len = Math.max(1e-09F, (float) Math.sqrt(d.x * d.x + d.y * d.y + d.z * d.z));
                    float az = wrapPi((float) Math.atan2(-d.x, d.z) - lastCenA);
                    float el = (float) Math.asin(Mth.clamp(d.y / len, -1F, 1F));
                    u = az / (2F * lastHalfA) + 0.5F;
                    v = (el - lastCenT) / (2F * lastHalfT) + 0.5F;
                } else {
                    // In screen-box mode the border is re-projected through the cached matrix;
                    // points behind it count as outside.
                    cachedVP.transform(d);
                    if (d.w <= 0.0001F) {
                        out++;
                        continue;
                    }
                    u = d.x / d.w * 0.5F + 0.5F;
                    v = d.y / d.w * 0.5F + 0.5F;
                }
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
                // The tolerance is one texel of the target width, or 1/512 without a target, and
                // never above 1/64.
                float eps = 1F / Math.max(64F, cloudTarget != null ? cloudTarget.width : 512F);
                if (u < -eps || u > 1F + eps || v < -eps || v > 1F + eps) out++;
                // The largest overshoot past the unit square, recorded with its position as a
                // fraction of the way around the border.
                float over = Math.max(Math.max(-u, u - 1F), Math.max(-v, v - 1F));
                if (over > dbgWorstOver) {
                    dbgWorstOver = over;
                    dbgWorstAt = (float) i / total;
                }
            }
        }
        dbgRuvMinU = minU;
        dbgRuvMaxU = maxU;
        dbgRuvMinV = minV;
        dbgRuvMaxV = maxV;
        dbgCornersOut = out;
    }

    /** Marches band {@code i} of the back target (scissored row range) and advances asmBandNext. */
    private static void drawBand(int i) {
        // Rows are split by integer division; height 1080 in three bands gives rows 0..360,
        // 360..720 and 720..1080, counted from the bottom in GL window coordinates.
        int h = cloudTargetBack.height;
        int y0 = h * i / asmBandsTotal;
        int y1 = h * (i + 1) / asmBandsTotal;
        GlStateManager._enableScissorTest();
        GlStateManager._scissorBox(0, y0, cloudTargetBack.width, Math.max(1, y1 - y0));
        // Each band is timed separately; pollMarchTimers adds the band timings of one assembly
        // into a whole-march cost.
        int t = beginMarchTimer();
        // The reclaim binds the back target with its viewport after apply, then routes both shader
        // outputs into it.
        drawFullscreen(WeatherRenderTypes.CLOUD_RAY_OFFSCREEN, () -> {
            cloudTargetBack.bindWrite(true);
            enableDualOutput(WeatherShaders.cloudRay());
        });
        endMarchTimer(t);
        GlStateManager._disableScissorTest();
        // The back target stays bound with a single draw buffer; completeMarch relies on this
        // binding when it copies history.
        cloudTargetBack.bindWrite(false);
        GL20.glDrawBuffers(GL30.GL_COLOR_ATTACHMENT0);
        // The next frame draws band i + 1, and band i + 1 == total means the assembly is done.
        asmBandNext = i + 1;
    }

    /** Finishes an assembly: history copy, front/back swap, pending state becomes the cached state, denoise. */
    private static void completeMarch() {
        float temporal = WeatherConfig.cloudTemporal();
        if (temporal > 0F) {
            // The copy reads the still-bound back target, which is the just-finished image, before
            // the swap moves it to the front.
            copyColor(cloudTargetBack, HIST_COLOR);
            histVP.set(pendVP);
            histReady = true;
        } else {
            histReady = false;
        }
        // Swapping rather than copying keeps the image being assembled separate from the one being
        // displayed.
        TextureTarget swapT = cloudTarget;
        cloudTarget = cloudTargetBack;
        cloudTargetBack = swapT;
        int swapF = fogTex;
        fogTex = fogTexBack;
        fogTexBack = swapF;
        // The cached mapping changes only here, so composites before completion keep sampling the
        // previous image with its own mapping.
        cachedVP.set(pendVP);
        lastCylMode = pendCylMode;
        lastGuardX = pendGuardX;
        lastGuardY = pendGuardY;
        lastGuardShiftU = pendShiftU;
        lastGuardShiftV = pendShiftV;
        lastCenA = pendCenA;
        lastHalfA = pendHalfA;
        lastCenT = pendCenT;
        lastHalfT = pendHalfT;
        lastScrLoU = pendScrLoU;
        lastScrLoV = pendScrLoV;
        lastScrHiU = pendScrHiU;
        lastScrHiV = pendScrHiV;
        cachedYaw = pendYaw;
        cachedPitch = pendPitch;
        cachedIssuedMs = pendIssuedMs;
        cachedDoneMs = Util.getMillis();
        // Denoising runs after the swap, so it filters the new front image.
        denoisePass();
        frontValid = true;
        assemblyActive = false;
    }

    /**
     * Cached fragment output locations for enableDualOutput; -1 means the output was not found.
     */
    private static int locSky = -1, locFog = -1;
    private static boolean fragLocsValid;
    // Time of the last march start (0 = march on the next frame).
    private static long lastCloudRenderMs;
    /**
     * Copy slot of the form {texture id, width, height} holding the last finished march for
     * temporal blending.
     */
    private static final int[] HIST_COLOR = {0, 0, 0};
    private static final Matrix4f histVP = new Matrix4f(); // viewProj HistColor was marched with
    private static boolean histReady;
    private static final Matrix4f frameVP = new Matrix4f(), cachedVP = new Matrix4f(); // this frame's viewProj; the cached march's viewProj
    private static float lastGuardX = 1F, lastGuardY = 1F, lastGuardShiftU = 0F, lastGuardShiftV = 0F; // guard the cached march was made with
    private static float glassOpacity;
    /**
     * Sky tint saved by the last marched frame; held-frame composites reuse it, and the initial
     * values apply before any march.
     */
    private static float skyTintR = 0.55F, skyTintG = 0.65F, skyTintB = 0.80F;
    /**
     * Ambient coverage texture and its framebuffer; the framebuffer is created once and keeps the
     * texture attached even when the texture is replaced.
     */
    private static int ambTex, ambFbo;

    /** (Re)creates the cloud, fog and denoise targets at w×h; returns true when rebuilt. */
    private static boolean ensureTarget(int w, int h) {
        // Only a size change rebuilds. Every target and fog texture is replaced, which drops the
        // front image, any assembly and the denoise results.
        if (cloudTarget != null && cloudTarget.width == w && cloudTarget.height == h) return false;
        if (cloudTarget != null) cloudTarget.destroyBuffers();
        // Cloud targets carry depth, which denoise and composite read as CloudDepth; the denoise
        // targets are colour only.
        cloudTarget = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        cloudTarget.setFilterMode(GL11.GL_LINEAR);
        if (fogTex != 0) TextureUtil.releaseTextureId(fogTex);
        fogTex = attachFogLayer(cloudTarget, w, h);
        if (cloudTargetBack != null) cloudTargetBack.destroyBuffers();
        cloudTargetBack = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        cloudTargetBack.setFilterMode(GL11.GL_LINEAR);
        if (fogTexBack != 0) TextureUtil.releaseTextureId(fogTexBack);
        fogTexBack = attachFogLayer(cloudTargetBack, w, h);
        frontValid = false;
        assemblyActive = false; // an in-flight assembly is dropped on resize
        if (denoiseTarget != null) denoiseTarget.destroyBuffers();
        denoiseTarget = new TextureTarget(w, h, false, Minecraft.ON_OSX);
        denoiseTarget.setFilterMode(GL11.GL_LINEAR);
        if (denoisePing != null) denoisePing.destroyBuffers();
        denoisePing = new TextureTarget(w, h, false, Minecraft.ON_OSX);
        denoisePing.setFilterMode(GL11.GL_LINEAR);
        denoiseReady = false;
        if (fogDenoiseTarget != null) fogDenoiseTarget.destroyBuffers();
        fogDenoiseTarget = new TextureTarget(w, h, false, Minecraft.ON_OSX);
        fogDenoiseTarget.setFilterMode(GL11.GL_LINEAR);
        if (fogDenoisePing != null) fogDenoisePing.destroyBuffers();
        fogDenoisePing = new TextureTarget(w, h, false, Minecraft.ON_OSX);
        fogDenoisePing.setFilterMode(GL11.GL_LINEAR);
        fogDenoiseReady = false;
        // Fragment output locations are re-read on the next band.
        fragLocsValid = false; // re-read the output locations on the next march
        return true;
    }

    /** Attaches a fog color texture as COLOR1 of a cloud target. */
    private static int attachFogLayer(TextureTarget target, int w, int h) {
        // Allocates an RGBA8 linear, edge-clamped texture the size of the target and attaches it
        // as COLOR1.
        final int tex = TextureUtil.generateTextureId();
        GlStateManager._bindTexture(tex);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, target.frameBufferId);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1, GL11.GL_TEXTURE_2D, tex, 0);
        // Leaves framebuffer 0 and the new texture bound; the caller's later bindWrite or the
        // finally in onRenderStage sets the binding again.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        return tex;
    }

    /**
     * Centre, span and time of the last ambient bake; ambSize is the texture size in texels, -1
     * before the first bake.
     */
    private static int ambSize = -1;
    private static double ambCenterX, ambCenterZ;
    private static float ambSpan;
    private static boolean ambReady;
    private static long ambBakedAtMs;
    /**
     * Blocks added on each side beyond the draw distance, so the baked field covers more than the
     * marched range.
     */
    private static final float AMB_PAD = 1600F;
    /**
     * Horizontal distance in blocks the field origin may move before a rebake.
     */
    private static final double AMB_RECENTER = 400D;
    /**
     * Age in milliseconds after which the field is rebaked even without movement.
     */
    private static final long AMB_MAX_AGE_MS = 3000L;

    /** (Re)creates the ambient coverage texture + FBO. Returns true on rebuild. */
    private static boolean ensureAmbTarget(int size) {
        // Rebuilt only on a size change; the new texture starts unbaked.
        if (ambTex != 0 && ambSize == size) return false;
        if (ambTex != 0) TextureUtil.releaseTextureId(ambTex);
        ambTex = TextureUtil.generateTextureId();
        GlStateManager._bindTexture(ambTex);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // RGBA16F holds coverage values without 8-bit banding.
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, size, size, 0, GL11.GL_RGBA, GL11.GL_FLOAT, null);
        if (ambFbo == 0) ambFbo = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, ambFbo);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, ambTex, 0);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        ambSize = size;
        ambReady = false; // fresh, unbaked
        return true;
    }

    /**
     * Re-bakes the ambient coverage field (BakeMode into ambFbo) when it is due: unbaked, resized, span changed,
     * moved more than {@link #AMB_RECENTER} or older than {@link #AMB_MAX_AGE_MS}. Then publishes {@code AmbWin/AmbCov}.
     */
    private static void tickAmbBake(ShaderInstance shader, Vec3 cam, double scrollX, double scrollZ, float maxDist, float restoreW, float restoreH, RenderTarget rt) {
        // The window centre is in scrolled noise space: camera minus wind scroll plus seed offset,
        // so scroll alone also moves it.
        final double fx = cam.x - scrollX + ClientWeatherState.seedOffX, fz = cam.z - scrollZ + ClientWeatherState.seedOffZ;
        final float span = 2F * (maxDist + AMB_PAD);
        // About 16 blocks per texel, kept in 256..1600; draw distance 2000 gives span 7200 and
        // size 450.
        final int size = Mth.clamp(Math.round(span / 16F), 256, 1600);
        final boolean resized = ensureAmbTarget(size);
        final long nowMs = Util.getMillis();
        final boolean due = !ambReady || resized || Math.abs(span - ambSpan) > 0.5F
                || Math.hypot(fx - ambCenterX, fz - ambCenterZ) > AMB_RECENTER
                || nowMs - ambBakedAtMs > AMB_MAX_AGE_MS;
        if (due) {
            ambCenterX = fx; ambCenterZ = fz; ambSpan = span; ambBakedAtMs = nowMs;
            // The bake uses the cloud shader itself with BakeMode 1 and TargetSize set to the bake
            // size; both are restored right after the draw.
            set1(shader, "BakeMode", 1F);
            set4(shader, "AmbWin", (float) (fx - span * 0.5), (float) (fz - span * 0.5), span, 0F);
            set2(shader, "TargetSize", size, size);
            // A placeholder is bound as AmbCov during the bake, so the shader does not sample the
            // texture it is writing.
            shader.setSampler("AmbCov", placeholderTexture(rt));
            // The reclaim binds the bake framebuffer and viewport after apply. The caller's next
            // bindWrite(true) resets the viewport.
            drawFullscreen(WeatherRenderTypes.CLOUD_FIELD_BAKE, () -> {
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, ambFbo);
                GlStateManager._viewport(0, 0, size, size);
            });
            set1(shader, "BakeMode", 0F);
            set2(shader, "TargetSize", restoreW, restoreH);
            ambReady = true;
        }
        // This uniform is written every call, so the march always sees the current window; the w
        // component flags whether a bake exists.
        set4(shader, "AmbWin", (float) (ambCenterX - ambSpan * 0.5), (float) (ambCenterZ - ambSpan * 0.5), ambSpan, ambReady ? 1F : 0F);
        shader.setSampler("AmbCov", ambTex != 0 ? ambTex : placeholderTexture(rt));
    }

    /** Denoise (à-trous or single pass) and sharpen into denoiseTarget/denoisePing, plus the fog layer; sets the ready/ping flags read by composite. */
    private static void denoisePass() {
        // The chain tracks its output stage: -1 is the raw target, 0 is denoiseTarget, 1 is
        // denoisePing. Composite uses whichever stage is marked ready.
        final float dn = WeatherConfig.cloudDenoise(), sh = WeatherConfig.cloudSharpen();
        if ((dn <= 0F && sh <= 0F) || denoiseTarget == null) { denoiseReady = false; fogDenoiseReady = false; return; }
        int stage = -1; // where the chain currently lives: -1 = raw cloudTarget, 0 = denoiseTarget, 1 = denoisePing
        if (dn > 0F && WeatherConfig.cloudDenoiseMode() == WeatherConfig.DenoiseMode.ATROUS && denoisePing != null) {
            final ShaderInstance as = WeatherShaders.cloudAtrous();
            if (as != null) {
                final int passes = WeatherConfig.cloudDenoisePasses();
                int src = cloudTarget.getColorTextureId();
                for (int i = 0; i < passes; i++) {
                    // Passes alternate targets, and StepSize doubles each pass (1, 2, 4, ...).
                    // Three passes write target, ping, target, so the result ends in
                    // denoiseTarget.
                    final TextureTarget dst = (i % 2 == 0) ? denoiseTarget : denoisePing;
                    set1(as, "Denoise", dn); set1(as, "StepSize", 1 << i);
                    set1(as, "Firefly", (i == 0 && WeatherConfig.cloudDenoiseFirefly()) ? 1F : 0F); // first pass only
                    set1(as, "Variance", WeatherConfig.cloudDenoiseVariance() ? 1F : 0F);
                    set1(as, "ColorShare", WeatherConfig.cloudDenoiseColor());
                    set1(as, "EdgeHold", WeatherConfig.cloudDenoiseEdgeHold());
                    set1(as, "FogLayer", 0F);
                    as.setSampler("CloudColor", src); as.setSampler("CloudDepth", cloudTarget.getDepthTextureId());
                    drawFullscreen(WeatherRenderTypes.CLOUD_ATROUS, () -> dst.bindWrite(true));
                    src = dst.getColorTextureId();
                }
                stage = (passes % 2 == 0) ? 1 : 0;
            }
        }
        // The single-pass denoiser runs when à-trous is not chosen or its shader or ping target is
        // missing.
        if (dn > 0F && stage < 0) {
            final ShaderInstance ds = WeatherShaders.cloudDenoise();
            if (ds != null) {
                set1(ds, "Denoise", dn); set1(ds, "DenoiseTaps", WeatherConfig.cloudDenoiseTaps()); set1(ds, "Firefly", WeatherConfig.cloudDenoiseFirefly() ? 1F : 0F);
                set1(ds, "Variance", WeatherConfig.cloudDenoiseVariance() ? 1F : 0F); set1(ds, "ColorShare", WeatherConfig.cloudDenoiseColor()); set1(ds, "EdgeHold", WeatherConfig.cloudDenoiseEdgeHold());
                set1(ds, "FogLayer", 0F);
                ds.setSampler("CloudColor", cloudTarget.getColorTextureId()); ds.setSampler("CloudDepth", cloudTarget.getDepthTextureId());
                drawFullscreen(WeatherRenderTypes.CLOUD_DENOISE, () -> denoiseTarget.bindWrite(true));
                stage = 0;
            }
        }
        // Fog layer: same filter chain on the fog attachment.
        fogDenoiseReady = false;
        // The fog layer is filtered only when fog denoising is enabled and the fog textures exist;
        // it is never sharpened.
        if (dn > 0F && WeatherConfig.cloudDenoiseFog() && fogTex != 0 && fogDenoiseTarget != null && fogDenoisePing != null) {
            int fstage = -1;
            final ShaderInstance fa = WeatherShaders.cloudAtrous();
            if (WeatherConfig.cloudDenoiseMode() == WeatherConfig.DenoiseMode.ATROUS && fa != null) {
                final int passes = WeatherConfig.cloudDenoisePasses();
                int src = fogTex;
                for (int i = 0; i < passes; i++) {
                    final TextureTarget dst = (i % 2 == 0) ? fogDenoiseTarget : fogDenoisePing;
                    set1(fa, "Denoise", dn); set1(fa, "StepSize", 1 << i);
                    set1(fa, "Firefly", (i == 0 && WeatherConfig.cloudDenoiseFirefly()) ? 1F : 0F);
                    set1(fa, "Variance", WeatherConfig.cloudDenoiseVariance() ? 1F : 0F);
                    set1(fa, "ColorShare", WeatherConfig.cloudDenoiseColor());
                    set1(fa, "EdgeHold", WeatherConfig.cloudDenoiseEdgeHold());
                    set1(fa, "FogLayer", 1F);
                    fa.setSampler("CloudColor", src); fa.setSampler("CloudDepth", cloudTarget.getDepthTextureId());
                    drawFullscreen(WeatherRenderTypes.CLOUD_ATROUS, () -> dst.bindWrite(true));
                    src = dst.getColorTextureId();
                }
                fstage = (passes % 2 == 0) ? 1 : 0;
            }
            if (fstage < 0) {
                final ShaderInstance fd = WeatherShaders.cloudDenoise();
                if (fd != null) {
                    set1(fd, "Denoise", dn); set1(fd, "DenoiseTaps", WeatherConfig.cloudDenoiseTaps());
                    set1(fd, "Firefly", WeatherConfig.cloudDenoiseFirefly() ? 1F : 0F);
                    set1(fd, "Variance", WeatherConfig.cloudDenoiseVariance() ? 1F : 0F);
                    set1(fd, "ColorShare", WeatherConfig.cloudDenoiseColor());
                    set1(fd, "EdgeHold", WeatherConfig.cloudDenoiseEdgeHold());
                    set1(fd, "FogLayer", 1F);
                    fd.setSampler("CloudColor", fogTex); fd.setSampler("CloudDepth", cloudTarget.getDepthTextureId());
                    drawFullscreen(WeatherRenderTypes.CLOUD_DENOISE, () -> fogDenoiseTarget.bindWrite(true));
                    fstage = 0;
                }
            }
            // fstage follows the same convention as stage, for the fog pair.
            fogDenoiseInPing = fstage == 1;
            fogDenoiseReady = fstage >= 0;
        }
        // Sharpen the current stage into the other buffer.
        final ShaderInstance ss = WeatherShaders.cloudSharpen();
        // Sharpen reads the current stage and writes the other buffer of the pair. Without prior
        // denoise it reads the raw target and writes denoiseTarget.
        if (sh > 0F && ss != null && denoisePing != null) {
            final int src = stage < 0 ? cloudTarget.getColorTextureId() : (stage == 1 ? denoisePing : denoiseTarget).getColorTextureId();
            final TextureTarget dst = (stage == 0) ? denoisePing : denoiseTarget;
            set1(ss, "Sharpen", sh); set1(ss, "SharpenEdge", WeatherConfig.cloudSharpenEdge());
            ss.setSampler("CloudColor", src); ss.setSampler("CloudDepth", cloudTarget.getDepthTextureId());
            drawFullscreen(WeatherRenderTypes.CLOUD_SHARPEN, () -> dst.bindWrite(true));
            stage = (dst == denoisePing) ? 1 : 0;
        }
        // With neither filter applied, denoiseReady is false and composite samples the raw march.
        denoiseInPing = stage == 1;
        denoiseReady = stage >= 0;
    }

    /** Composites the cached (optionally denoised) cloud target into the bound target, depth-tested against the opaque block depth. */
    private static void composite(Matrix4f invVP) {
        // Requires a composite shader and a cloud target; otherwise nothing is drawn, even on
        // frames that just marched.
        final ShaderInstance cs = WeatherShaders.cloudComposite();
        if (cs == null || cloudTarget == null) return;
        // The guard probe runs only while the debug HUD is shown.
        if (WeatherHudOverlay.debugHud) probeGuard(invVP);
        final float ga = WeatherConfig.cloudGlassTint();
        // Every mapping uniform comes from the cached march, while InvViewProj and ViewProj
        // describe the live camera, so composite can reproject the held image.
        set2(cs, "Guard", lastGuardX, lastGuardY);
        set1(cs, "EdgeStretch", WeatherConfig.stretchCloudEdge() ? 1F : 0F);
        set2(cs, "GuardShift", lastGuardShiftU, lastGuardShiftV);
        set1(cs, "CylMode", lastCylMode ? 1F : 0F);
        set2(cs, "CylCenter", lastCenA, lastCenT);
        set2(cs, "CylHalf", lastHalfA, lastHalfT);
        set4(cs, "CylScreen", lastScrLoU, lastScrLoV, lastScrHiU, lastScrHiV);
        setMat(cs, "InvViewProj", invVP);
        setMat(cs, "ViewProj", frameVP);
        setMat(cs, "CachedViewProj", cachedVP);
        // The filtered image is used when ready; CloudRaw always gets the unfiltered front for
        // comparison in the shader.
        cs.setSampler("CloudColor", denoiseReady && denoiseTarget != null
                ? (denoiseInPing && denoisePing != null ? denoisePing.getColorTextureId() : denoiseTarget.getColorTextureId())
                : cloudTarget.getColorTextureId());
        cs.setSampler("CloudRaw", cloudTarget.getColorTextureId()); // unfiltered march output
        cs.setSampler("CloudDepth", cloudTarget.getDepthTextureId());
        cs.setSampler("FogColor", fogDenoiseReady && fogDenoiseTarget != null
                ? (fogDenoiseInPing && fogDenoisePing != null ? fogDenoisePing.getColorTextureId() : fogDenoiseTarget.getColorTextureId())
                : (fogTex != 0 ? fogTex : cloudTarget.getColorTextureId())); // no fog layer ⇒ single-layer behavior
        // SplitLayers is on whenever a fog attachment exists, even if fog denoising is off.
        set1(cs, "SplitLayers", fogTex != 0 ? 1F : 0F);
        set1(cs, "MarchDist", WeatherConfig.cloudRenderDistance());
        int irisSolid = IrisCompat.solidDepthTexture(); // 0 without an Iris shaderpack
        // Depth preference: Iris solid depth, then this frame's solid copy, then the scene copy,
        // then whatever SOLID_DEPTH holds.
        int depthTex = irisSolid != 0 ? irisSolid : (solidDepthReady && SOLID_DEPTH[0] != 0 ? SOLID_DEPTH[0]
                : (SCENE_DEPTH[0] != 0 ? SCENE_DEPTH[0] : SOLID_DEPTH[0]));
        cs.setSampler("SceneDepth", depthTex);
        int dhTex = irisSolid == 0 ? DhCompat.depthTexture() : 0;
        cs.setSampler("DhDepth", dhTex != 0 ? dhTex : depthTex);
        set4(cs, "DhDepthParams", DhCompat.nearClip(), DhCompat.farClip(), dhTex != 0 ? 1F : 0F, 0F);
        Vector3f cfwd = Minecraft.getInstance().gameRenderer.getMainCamera().getLookVector();
        set3(cs, "CamForward", cfwd.x, cfwd.y, cfwd.z);
        int irisScene = IrisCompat.sceneDepthTexture(); // 0 without an Iris shaderpack
        // Glass depth prefers Iris scene depth, then the scene copy, and otherwise falls back to
        // the solid depth.
        cs.setSampler("GlassDepth", irisScene != 0 ? irisScene : (SCENE_DEPTH[0] != 0 ? SCENE_DEPTH[0] : depthTex));
        float dbgC = WeatherConfig.weatherDebugView();
        boolean wantFrame = ga > 0F || (dbgC >= 9F && dbgC < 45.5F);
        // The frame copy is bound only under the same condition that made onRenderStage copy it;
        // otherwise depth fills the slot.
        cs.setSampler("FrameColor", wantFrame && FRAME_COLOR[0] != 0 ? FRAME_COLOR[0] : depthTex);
        cs.setSampler("SkyColor", SOLID_COLOR[0] != 0 ? SOLID_COLOR[0] : depthTex);
        set1(cs, "GlassOpacity", ga);
        set1(cs, "PaneMaxDist", WeatherConfig.glassTintDistance());
        set3(cs, "SkyTint", skyTintR, skyTintG, skyTintB);
        set1(cs, "DebugView", WeatherConfig.weatherDebugView());
        drawFullscreen(WeatherRenderTypes.CLOUD_COMPOSITE);
    }

    /**
     * Null flashes and those with zero or negative intensity get an all-zero slot.
     */
    private static void setFlashSlot(ShaderInstance shader, String name, ClientLightning.Flash f) {
        float inten = f != null ? ClientLightning.intensity(f) : 0F;
        if (f != null && !(inten <= 0F)) {
            set4(shader, name, (float) f.pos().x, (float) f.pos().y, (float) f.pos().z, inten);
        } else {
            set4(shader, name, 0F, 0F, 0F, 0F);
        }
    }

    /** Fills one tornado's uniform slots (neutral values when {@code t} is null); returns its wall-cloud amount. */
    private static float setTornadoSlot(ShaderInstance shader, Minecraft mc, TornadoSnapshot t, float partial,
            String n0, String n1, String nM) {
        // A null tornado fills fixed neutral values with zero intensity and contributes no wall
        // cloud.
        if (t == null) {
            set4(shader, n0, 0F, 0F, 8F, 0F);
            set4(shader, n1, 0F, 1F, 0F, 0F);
            set4(shader, nM, 1F, 1F, 0F, 0F);
            return 0F;
        }
        double tx = TornadoSmoother.x(t, partial);
        double tz = TornadoSmoother.z(t, partial);
        float dscd = TornadoSmoother.descend(t, partial);
        float coreR = TornadoSmoother.coreRadius(t, partial);
        float intensity = dscd;
        float groundY = TornadoSmoother.groundY(t, partial);
        // The funnel spans from 16 below the ground to 30 above the cloud base, with a minimum
        // height of 20. A base at 180 and ground at 64 give bottom 48 and height 162.
        float cloudTop = CloudField.baseAltitude(tx, tz) + 30F;
        float bottom = groundY - 16F;
        float height = Math.max(20F, cloudTop - bottom);
        // The block one below ground level picks the dust colour target, blended per tornado id by
        // DustTint.
        BlockPos tp = BlockPos.containing(tx, groundY - 1F, tz);
        BlockState under = mc.level.getBlockState(tp);
        float frac = DustTint.tint(t.id(), DustTint.groundTarget(under));
        set4(shader, n0, (float) tx, (float) tz, coreR * 2F, intensity);
        // style plus the dust fraction (0..99) in tens
        float enc = t.style() + Math.round(frac * 99F) * 10F;
        // Style and dust share one float. Style 2 with fraction 0.5 gives 2 + round(49.5)·10 =
        // 502. The third value is a per-tornado offset from the id.
        set4(shader, n1, bottom, height, t.id() % 97 * 0.7F, enc);
        // Spin phase uses the same bounded game time as the march's animation time.
        float[] ph = TornadoSmoother.spinPhase(t, mc.level.getGameTime() % 1_200_000L + partial);
        set4(shader, nM, TornadoSmoother.styleFrom(t), TornadoSmoother.styleBlend(t), ph[0], ph[1]);
        return ph[3];
    }

    /**
     * The full client cloud list is copied before sorting, so the shared list keeps its order.
     */
    private static List<CloudLayerSnapshot> sortedCells(Vec3 cam) {
        ArrayList<CloudLayerSnapshot> list = new ArrayList<>(ClientWeatherState.clouds());
        list.sort(Comparator.comparingDouble(c -> {
            double dx = c.x() - cam.x;
            double dz = c.z() - cam.z;
            return dx * dx + dz * dz;
        }));
        return list;
    }

    /** The first 8 cells as (x, z, radius, max(coverage, precip)), drift-aged to now; unused slots stay zero. */
    private static float[][] cellSlots(List<CloudLayerSnapshot> list, float partial) {
        // The same age as the squall drift: ticks since sync plus partial.
        double dt = ClientWeatherState.ticksSinceSync + partial;
        float sdt = (float) dt;
        float[][] out = new float[8][4];
        for (int i = 0; i < 8; i++) {
            if (i < list.size()) {
                CloudLayerSnapshot c = list.get(i);
                out[i][0] = (float) (c.x() + c.driftX() * dt);
                out[i][1] = (float) (c.z() + c.driftZ() * dt);
                out[i][2] = CloudSmoother.radius(c, sdt);
                out[i][3] = Math.max(CloudSmoother.coverage(c, sdt), CloudSmoother.precip(c, sdt));
            }
        }
        return out;
    }

    /**
     * Any configured value not listed maps to AFTER_PARTICLES.
     */
    private static RenderLevelStageEvent.Stage drawStage() {
        switch (WeatherConfig.cloudDrawStage()) {
            case AFTER_TRANSLUCENT_BLOCKS:
                return RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS;
            case AFTER_TRIPWIRE_BLOCKS:
                return RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS;
            case AFTER_WEATHER:
                return RenderLevelStageEvent.Stage.AFTER_WEATHER;
            case AFTER_LEVEL:
                return RenderLevelStageEvent.Stage.AFTER_LEVEL;
            default:
                return RenderLevelStageEvent.Stage.AFTER_PARTICLES;
        }
    }

    /** Block-light shield amount for cloud shadows; 0 when shadows are off or Iris provides the solid depth. */
    private static float blockShield() {
        // Shields are off when a nonzero Iris solid depth exists, since no solid colour copy is
        // made then.
        if (WeatherConfig.cloudShadowStrength() <= 0F) return 0F;
        if (IrisCompat.solidDepthTexture() != 0) return 0F;
        return WeatherConfig.cloudShadowBlockLight();
    }

    /** Screen-space cloud shadows onto the scene, from the baked ambient coverage field. */
    private static void drawCloudShadows(Matrix4f invVP, Vec3 cam, float partial, float[][] scells) {
        float strength = WeatherConfig.cloudShadowStrength();
        if (strength <= 0F) return;
        ShaderInstance ss = WeatherShaders.cloudShadow();
        // No shadows are drawn until the first ambient bake exists.
        if (ss == null || !ambReady || ambTex == 0) return;
        int irisSolid = IrisCompat.solidDepthTexture();
        // Depth prefers Iris solid depth, then the solid copy, then the scene copy. With none
        // allocated, the pass is skipped.
        int depthTex = irisSolid != 0 ? irisSolid
                : solidDepthReady && SOLID_DEPTH[0] != 0 ? SOLID_DEPTH[0] : SCENE_DEPTH[0];
        if (depthTex == 0) return;
        ss.setSampler("SceneDepth", depthTex);
        int dhTex = irisSolid == 0 ? DhCompat.depthTexture() : 0;
        ss.setSampler("DhDepth", dhTex != 0 ? dhTex : depthTex);
        set4(ss, "DhDepthParams", DhCompat.nearClip(), DhCompat.farClip(), dhTex != 0 ? 1F : 0F, 0F);
        Vector3f sfwd = Minecraft.getInstance().gameRenderer.getMainCamera().getLookVector();
        set3(ss, "CamForward", sfwd.x, sfwd.y, sfwd.z);
        boolean haveTag = SOLID_COLOR[0] != 0;
        ss.setSampler("SolidColor", haveTag ? SOLID_COLOR[0] : depthTex);
        set1(ss, "BlockShield", haveTag ? blockShield() : 0F);
        // The early colour is used only when this frame also has the solid colour copy and DH is
        // loaded; EarlyTagOn tells the shader.
        boolean haveEarly = earlyTagReady && EARLY_COLOR[0] != 0 && DhCompat.loaded() && haveTag;
        ss.setSampler("EarlyColor", haveEarly ? EARLY_COLOR[0] : depthTex);
        set1(ss, "EarlyTagOn", haveEarly ? 1F : 0F);
        ss.setSampler("AmbCov", ambTex);
        setMat(ss, "InvViewProj", invVP);
        set3(ss, "CameraPos", (float) cam.x, (float) cam.y, (float) cam.z);
        float[] ld = SunLight.dir(Minecraft.getInstance().level.getTimeOfDay(partial));
        set3(ss, "SunDir", ld[0], ld[1], ld[2]);
        set2(ss, "CloudBand", ClientWeatherState.cloudBandBottom, ClientWeatherState.cloudBandTop);
        // The window is that of the last bake, flagged ready, matching the texture bound as
        // AmbCov.
        set4(ss, "AmbWin", (float) (ambCenterX - ambSpan * 0.5), (float) (ambCenterZ - ambSpan * 0.5), ambSpan, 1F);
        set2(ss, "WindScroll",
                (float) Mth.lerp(partial, ClientWeatherState.cloudScrollPrevX, ClientWeatherState.cloudScrollX),
                (float) Mth.lerp(partial, ClientWeatherState.cloudScrollPrevZ, ClientWeatherState.cloudScrollZ));
        set2(ss, "SeedOffset", ClientWeatherState.seedOffX, ClientWeatherState.seedOffZ);
        set1(ss, "ShadowStrength", strength);
        set1(ss, "ShadowSoftness", WeatherConfig.cloudShadowSoftness());
        set1(ss, "ShadowHeight", WeatherConfig.cloudShadowHeight());
        // Rows come from the same cellSlots result the march uses, so shadows and clouds share
        // cell positions.
        for (int i = 0; i < CELL_NAMES.length; i++) {
            set4(ss, CELL_NAMES[i], scells[i][0], scells[i][1], scells[i][2], scells[i][3]);
        }
        drawFullscreen(WeatherRenderTypes.CLOUD_SHADOW);
    }

    // Copy slots: {texture id, width, height}.
    private static final int[] SCENE_DEPTH = {0, -1, -1};
    /**
     * Solid depth copied at AFTER_BLOCK_ENTITIES; SCENE_DEPTH holds copies made later in the
     * frame.
     */
    private static final int[] SOLID_DEPTH = {0, -1, -1};
    private static boolean solidDepthReady;

    /**
     * Returns a depth texture for the march without copying when a better source already exists.
     */
    private static int marchDepth(RenderTarget rt) {
        int iris = IrisCompat.solidDepthTexture();
        if (iris != 0) return iris;
        return solidDepthReady ? SOLID_DEPTH[0] : copiedDepth(rt);
    }

    /**
     * Glass depth needs translucent geometry, so it comes from Iris scene depth or a copy made at
     * the draw stage.
     */
    private static int glassDepth(RenderTarget rt) {
        int iris = IrisCompat.sceneDepthTexture();
        if (iris != 0) return iris;
        return copiedDepth(rt);
    }

    /** Any valid texture to bind into unused sampler slots. */
    private static int placeholderTexture(RenderTarget rt) {
        // When neither depth slot is allocated, this makes a depth copy so the caller still gets a
        // real texture.
        if (SOLID_DEPTH[0] != 0) return SOLID_DEPTH[0];
        if (SCENE_DEPTH[0] != 0) return SCENE_DEPTH[0];
        return copiedDepth(rt);
    }

    /**
     * Copies the bound framebuffer's depth into SCENE_DEPTH at the size of rt.
     */
    private static int copiedDepth(RenderTarget rt) {
        return copyDepth(rt, SCENE_DEPTH);
    }

    /**
     * Colour copy slots: the frame at the draw stage, the solid pass after block entities, and the
     * early pass after cutout blocks.
     */
    private static final int[] FRAME_COLOR = {0, -1, -1};
    private static final int[] SOLID_COLOR = {0, -1, -1};
    private static final int[] EARLY_COLOR = {0, -1, -1};
    /**
     * Set once an early colour copy exists; drawCloudShadows also checks that the texture id is
     * nonzero.
     */
    private static boolean earlyTagReady;

    private static int copiedColor(RenderTarget rt) {
        return copyColor(rt, FRAME_COLOR);
    }

    private static int copyColor(RenderTarget rt, int[] slot) {
        return copyTex(rt, slot, false);
    }

    // Debug view 49 freezes the copies.
    private static boolean copyFrozen() {
        // The 48.5..49.5 window treats the float setting as debug view 49.
        float dbg = WeatherConfig.weatherDebugView();
        return dbg > 48.5F && dbg < 49.5F;
    }

    private static int copyDepth(RenderTarget rt, int[] slot) {
        return copyTex(rt, slot, true);
    }

    /** Copies the bound read framebuffer into the slot's texture, (re)allocating it when the size changed. */
    private static int copyTex(RenderTarget rt, int[] slot, boolean depth) {
        // A new texture is allocated when the slot is empty or the size differs, with nearest
        // filtering and edge clamping; depth copies use 24-bit depth.
        boolean fresh = rt.width != slot[1] || rt.height != slot[2] || slot[0] == 0;
        if (fresh) {
            if (slot[0] != 0) TextureUtil.releaseTextureId(slot[0]);
            slot[0] = TextureUtil.generateTextureId();
            GlStateManager._bindTexture(slot[0]);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, depth ? GL14.GL_DEPTH_COMPONENT24 : GL11.GL_RGBA8, rt.width, rt.height, 0,
                    depth ? GL11.GL_DEPTH_COMPONENT : GL11.GL_RGBA, depth ? GL11.GL_UNSIGNED_INT : GL11.GL_UNSIGNED_BYTE, null);
            slot[1] = rt.width;
            slot[2] = rt.height;
        } else {
            GlStateManager._bindTexture(slot[0]);
        }
        // A fresh texture is always filled, so freezing never leaves undefined contents.
        if (fresh || !copyFrozen()) {
            // Copies from the framebuffer currently bound for reading, sized from rt; each caller
            // binds or leaves the source bound first.
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, rt.width, rt.height);
        }
        return slot[0];
    }

    /**
     * Each setter looks up the uniform by name and silently skips a name the shader lacks, so a
     * misspelt name has no effect.
     */
    private static void setMat(ShaderInstance s, String n, Matrix4f m) {
        Uniform u = s.getUniform(n);
        if (u != null) u.set(m);
    }

    private static void set4(ShaderInstance s, String n, float a, float b, float c, float d) {
        Uniform u = s.getUniform(n);
        if (u != null) u.set(a, b, c, d);
    }

    private static void set3(ShaderInstance s, String n, float a, float b, float c) {
        Uniform u = s.getUniform(n);
        if (u != null) u.set(a, b, c);
    }

    private static void set2(ShaderInstance s, String n, float a, float b) {
        Uniform u = s.getUniform(n);
        if (u != null) u.set(a, b);
    }

    private static void set1(ShaderInstance s, String n, float a) {
        Uniform u = s.getUniform(n);
        if (u != null) u.set(a);
    }
}
