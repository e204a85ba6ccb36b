package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.client.TornadoSmoother;
import com.dordazo.client.radar.RadarField;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.util.Noise;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * <strong>Storm body tilt, spin and wind-lean, purely client-side.</strong>
 * Living entities caught in a funnel tumble, and players in strong wind lean
 * with the gusts.
 *
 * <p>The pose is pushed in {@link RenderLivingEvent.Pre} (at {@link EventPriority#LOWEST}),
 * the lean and the tumble are applied as rotations on the {@link PoseStack}, and
 * {@link RenderLivingEvent.Post} pops it again regardless of which branch ran.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class StormBodyTilt {

    /**
     * Degrees-to-radians factor (π/180).
     */
    private static final float DEG = 0.017453292F;

    private StormBodyTilt() {}

    private static final class Tilt {
        /** 0..1 "inside the funnel": drives the spin and damps the wind-lean. */
        float grip;
        /** The spin angle and the yaw of its tilt axis (deg). */
        float spinDeg, axisDeg;
        /**
         * Time of the last advance; drives dt and pruning.
         */
        long lastMs;

        /** 0..1 exposure to the wind, eased toward the sheltered/open target so
         *  moving under cover bleeds the lean off smoothly. */
        float exposure = 1f;
        /** The raw (pre-ease) exposure target. {@code shelteredNow} reads several
         *  heightmaps, so it is sampled every ~400 ms, not per frame. */
        float exposureTarget = 1f;
        /**
         * When exposureTarget was last sampled.
         */
        long shelterMs;

        /** The transform applied this frame, reused by the name tag handler. */
        float appliedSpin, appliedAxis, appliedLean, appliedLeanAxis, appliedPivot;
    }

    /** First-person camera roll (deg) applied this frame. */
    private static volatile float appliedCameraRoll;

    /** The camera roll the tumble applied this frame. */
    public static float cameraRollDegrees() {
        return appliedCameraRoll;
    }

    /** Per-entity body-tilt state, keyed by entity id. */
    private static final Map<Integer, Tilt> STATE = new HashMap<>();

    /** An entity not seen for this long has its state dropped, keeping the map bounded. */
    private static final long FORGET_MS = 4000;
    private static long lastPruneMs;

    // ----- Local wind, sampled at the player's position -----

    private static long windSampleMs;
    private static float windMs;        // local wind speed (m/s)
    private static float windAngleRad;  // local wind angle (rad)

    private static void sampleWind(Minecraft mc, long nowMs) {
        // Sampled at most every 200 ms.
        if (nowMs - windSampleMs < 200 && nowMs >= windSampleMs) return;
        windSampleMs = nowMs;
        // Without a player the speed is zeroed; the angle keeps its last value.
        if (mc.player == null || mc.level == null) {
            windMs = 0f;
            return;
        }
        double x = mc.player.getX(), z = mc.player.getZ();
        double time = mc.level.getGameTime();
        windMs = RadarField.windSpeed(ClientWeatherState.clouds(), ClientWeatherState.tornadoes,
                x, z, ClientWeatherState.windDir, ClientWeatherState.windSpeed, time);
        windAngleRad = CloudField.localWindAngle(ClientWeatherState.windDir, x, z, time);
    }

    /** Strongest field strength found by the last {@link #gripOn} call. */
    private static float lastField;

    /**
     * 0..1 grip: how deep inside a funnel's field the entity is, checked against
     * every tornado, scaled by how fast the entity is being carried. Entities on
     * the ground get only a fraction of it.
     */
    private static float gripOn(Entity e, float partial) {
        float best = 0f;
        for (TornadoSnapshot t : ClientWeatherState.tornadoes) {
            float descend = TornadoSmoother.descend(t, partial);
            // Funnels less than 15% descended exert no grip.
            if (descend < 0.15f) continue;

            double dx = e.getX() - TornadoSmoother.x(t, partial);
            double dz = e.getZ() - TornadoSmoother.z(t, partial);
            double r = Math.sqrt(dx * dx + dz * dz);
            // Field reach grows with the funnel's core radius.
            double fieldR = (24.0 + TornadoSmoother.coreRadius(t, partial) * 10.0) * 0.25;
            if (r >= fieldR) continue;
            if (e.getY() - TornadoSmoother.groundY(t, partial) >= 300.0) continue;
            // how deep inside the field, saturating at a third of the way in.
            float inField = (float) Math.min(1.0, (1.0 - r / fieldR) * 3.0);
            best = Math.max(best, inField * descend);
        }
        // Recorded before the speed scaling, so advance can tell "in a field" apart from
        // "gripped".
        lastField = best;
        if (best <= 0f) return 0f;

        // Ramps from 6 to 18 blocks/s of movement.
        float carried = Mth.clamp((tickSpeed(e) - 6f) / 12f, 0f, 1f);
        if (e.onGround()) {
            return best * carried * 0.18f;
        }
        return best * carried;
    }

    private static float tickSpeed(Entity e) {
        double dx = e.getX() - e.xo, dy = e.getY() - e.yo, dz = e.getZ() - e.zo;
        // Uses the previous tick position, so it ignores partial ticks; ×20 converts per-tick
        // distance to per-second.
        return (float) (Math.sqrt(dx * dx + dy * dy + dz * dz) * 20.0);
    }

    /**
     * One non-sinusoidal "gust": three detuned harmonics with a noise envelope
     * and a noise kick on top, so it never reads as a regular sway.
     * Clamped to -1.7..1.7.
     */
    private static float gustSignal(double seconds, double period, double phase) {
        // Guards the division against a zero or negative period.
        double x = seconds / Math.max(period, 0.001);
        double s = Math.sin(x * 6.2831854820251465 + phase)
                + 0.55 * Math.sin(x * 1.63 * 6.2831854820251465 + phase * 2.1 + 1.7)
                + 0.30 * Math.sin(x * 2.41 * 6.2831854820251465 + phase * 3.7 + 4.2);
        // 1.85 is the sum of the three amplitudes, so the sum stays within −1..1.
        s /= 1.85;
        // a per-phase amplitude envelope + a rough kick, so two bodies never read identically.
        double env = 0.45 + 1.15 * Noise.fbm((float) (x * 0.85), (float) (phase * 13.0), 3);
        double kick = 0.5 * ((Noise.fbm((float) (x * 2.7), (float) (phase * 13.0) + 7.3f, 3) - 0.47) * 2.1);
        return (float) Mth.clamp(s * env + kick, -1.7, 1.7);
    }

    // ===================================================================
    //  Living renderers
    // ===================================================================

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        PoseStack pose = event.getPoseStack();
        // Pushed before the null return so the pop in Post always has a match.
        pose.pushPose();
        Tilt tilt = advance(event.getEntity(), event.getPartialTick());
        if (tilt == null) return;

        // Lean first (outer, about the feet), then spin (inner, about mid-height).
        if (tilt.appliedLean != 0f) {
            // Turn to the lean axis, tilt about X, turn back. The net effect is a tilt about a
            // horizontal axis at that yaw, pivoting at the entity origin.
            pose.mulPose(Axis.YP.rotationDegrees(tilt.appliedLeanAxis));
            pose.mulPose(Axis.XP.rotationDegrees(tilt.appliedLean));
            pose.mulPose(Axis.YP.rotationDegrees(-tilt.appliedLeanAxis));
        }
        if (tilt.appliedSpin != 0f) {
            // Shift to mid-height so the tumble pivots about the body's centre, not the feet.
            pose.translate(0f, tilt.appliedPivot, 0f);
            pose.mulPose(Axis.YP.rotationDegrees(tilt.appliedAxis));
            pose.mulPose(Axis.XP.rotationDegrees(tilt.appliedSpin));
            pose.mulPose(Axis.YP.rotationDegrees(-tilt.appliedAxis));
            pose.translate(0f, -tilt.appliedPivot, 0f);
        }
    }

    /**
     * Pops the PoseStack pushed in {@link #onRenderLivingPre}, unconditionally,
     * since the pre handler always pushes.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Must stay balanced with the single push in Pre.
        event.getPoseStack().popPose();
    }

    /**
     * Undoes the body's spin and lean for the name plate, in reverse order, so
     * the plate stays upright instead of tumbling with the body.
     */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        // Reads the values stored by this frame's advance and does not step the state itself.
        Tilt tilt = STATE.get(event.getEntity().getId());
        if (tilt == null || (tilt.appliedSpin == 0f && tilt.appliedLean == 0f)) return;
        PoseStack pose = event.getPoseStack();
        // Inverse order: the inner spin is undone first, then the outer lean.
        if (tilt.appliedSpin != 0f) {
            pose.translate(0f, tilt.appliedPivot, 0f);
            pose.mulPose(Axis.YP.rotationDegrees(tilt.appliedAxis));
            pose.mulPose(Axis.XP.rotationDegrees(-tilt.appliedSpin));
            pose.mulPose(Axis.YP.rotationDegrees(-tilt.appliedAxis));
            pose.translate(0f, -tilt.appliedPivot, 0f);
        }
        if (tilt.appliedLean != 0f) {
            pose.mulPose(Axis.YP.rotationDegrees(tilt.appliedLeanAxis));
            pose.mulPose(Axis.XP.rotationDegrees(-tilt.appliedLean));
            pose.mulPose(Axis.YP.rotationDegrees(-tilt.appliedLeanAxis));
        }
    }

    // ===================================================================
    //  First-person camera
    // ===================================================================

    /**
     * In first person the tumble and lean are applied to the camera: the
     * vanilla yaw/pitch/roll are composed with the tumble as a quaternion and
     * converted back to Euler angles, with a separate branch near vertical
     * where the forward vector's heading degenerates.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Reset every frame so cameraRollDegrees reads 0 whenever the method returns early.
        appliedCameraRoll = 0f;
        float scale = WeatherConfig.cameraTumble();
        float leanScale = WeatherConfig
                .cameraLean();

        if (scale <= 0f && leanScale <= 0f) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.getCameraType() != CameraType.FIRST_PERSON) return;

        // The player's body render also calls advance. dt comes from the time since the last call,
        // so two calls in a frame do not double the spin.
        Tilt tilt = advance(mc.player, (float) event.getPartialTick());

        if (tilt == null) return;

        float spin = scale > 0f ? tilt.spinDeg * scale : 0f;
        float camLean = leanScale > 0f ? tilt.appliedLean * leanScale : 0f;
        // Below 0.05° the vanilla angles are left untouched.
        if (Math.abs(spin) < 0.05f && Math.abs(camLean) < 0.05f) return;

        // Camera orientation as rotationYXZ(π-yaw, -pitch, -roll).
        float eYaw = event.getYaw(), ePitch = event.getPitch(), eRoll = event.getRoll();
        Quaternionf nat = new Quaternionf().rotationYXZ(
                (float) Math.PI - eYaw * DEG, -ePitch * DEG, -eRoll * DEG);

        // Same order as the body: lean outside, spin inside.
        Quaternionf tumble = new Quaternionf();
        if (Math.abs(camLean) >= 0.05f) {
            tumble.rotateY(tilt.appliedLeanAxis * DEG)
                    .rotateX(camLean * DEG)
                    .rotateY(-tilt.appliedLeanAxis * DEG);
        }
        if (Math.abs(spin) >= 0.05f) {
            tumble.rotateY(tilt.axisDeg * DEG)
                    .rotateX(spin * DEG)
                    .rotateY(-tilt.axisDeg * DEG);
        }
        // tumble × nat: the natural orientation applies first, then the tumble in world axes.
        Quaternionf q = tumble.mul(nat, new Quaternionf());

        // Recover Euler angles from the transformed basis vectors: pitch from
        // forward.y, yaw from the horizontal forward, roll = atan2(left.y, up.y).
        Vector3f fwd = q.transform(new Vector3f(0, 0, 1));
        Vector3f up = q.transform(new Vector3f(0, 1, 0));
        Vector3f lef = q.transform(new Vector3f(1, 0, 0));
        // The clamp keeps asin defined when float drift pushes fwd.y past ±1.
        float pitch = (float) Math.asin(Mth.clamp(-fwd.y, -1f, 1f));
        float yaw;
        float roll;

        // 0.9995 is within about 1.8° of vertical.
        if (Math.abs(fwd.y) > 0.9995f) {
            // Looking almost straight up or down the horizontal forward vector
            // degenerates: keep the original yaw and put the remaining rotation,
            // measured from the left vector's heading, into roll.
            float hdg = (float) Math.atan2(-lef.z, lef.x);
            float vane = (float) Math.PI - eYaw * DEG;
            float twist = fwd.y > 0 ? hdg - vane : vane - hdg;
            yaw = vane;
            roll = twist;
        } else {
            yaw = (float) Math.atan2(fwd.x, fwd.z);
            roll = (float) Math.atan2(lef.y, up.y);     // 0 when upright
        }

        // Inverts the rotationYXZ mapping back into the event's degree convention.
        float outYaw = 180f - (float) Math.toDegrees(yaw);
        float outPitch = -(float) Math.toDegrees(pitch);
        float outRoll = -(float) Math.toDegrees(roll);
        event.setYaw(outYaw);
        event.setPitch(outPitch);
        event.setRoll(outRoll);
        appliedCameraRoll = outRoll;
    }

    /**
     * Steps one entity's tilt for this frame (spin, lean, gusts, shelter easing)
     * and returns it, so the renderer callbacks and the first-person camera read
     * the same state. {@code null} when inactive (no level, weather off here, or
     * both settings off); the state map is cleared then.
     */
    private static Tilt advance(LivingEntity e, float partial) {
        Minecraft mc = Minecraft.getInstance();
        float tumbleCfg = WeatherConfig.stormTumble();
        float leanCfg = WeatherConfig.windLeanDegrees();
        if (mc.level == null || !WeatherConfig.weatherIn(mc.level)
                || (tumbleCfg <= 0f && leanCfg <= 0f)) {
            // Inactive: drop all state so nothing stale is applied when it resumes.
            if (!STATE.isEmpty()) STATE.clear();
            return null;
        }
        long nowMs = Util.getMillis();
        prune(nowMs);
        sampleWind(mc, nowMs);
        Tilt tilt = STATE.get(e.getId());
        boolean fresh = tilt == null;
        if (fresh) {
            tilt = new Tilt();
            STATE.put(e.getId(), tilt);
        }
        // dt is 0 on an entity's first frame, after a gap over 500 ms, or if the clock went back.
        // It is capped at 0.1 s so a hitch cannot jump the spin.
        float dt = (!fresh && nowMs - tilt.lastMs <= 500 && nowMs >= tilt.lastMs)
                ? Math.min(0.1f, (nowMs - tilt.lastMs) / 1000f) : 0f;
        tilt.lastMs = nowMs;

        // ---- Grip: drives the spin and damps the wind-lean. -------------------
        boolean immune = TornadoEntity.isImmuneToStorm(e);
        boolean seated = e.getVehicle() instanceof Boat;
        lastField = 0f;
        // A tumble setting above 1 cannot push grip past full; it only scales the spin rate below.
        float gripTarget = tumbleCfg > 0f && !immune && !seated
                ? gripOn(e, partial) * Math.min(tumbleCfg, 1f) : 0f;
        // Zeroed for immune or seated entities so their spin winds back even inside a field.
        float field = (immune || seated) ? 0f : lastField;
        // Grip builds faster than it fades.
        float ease = gripTarget > tilt.grip ? 6.5f : 1.6f;
        tilt.grip += (gripTarget - tilt.grip) * Math.min(1f, dt * ease);

        // Wraps daily so the float keeps sub-centisecond precision.
        float seconds = (nowMs % 86_400_000L) / 1000f;
        // For non-negative ids the seed lies in 0..35.52.
        float seed = (e.getId() % 97) * 0.37f;

        // ===== Spin =====
        if (tilt.grip > 0.02f) {
            // The spin axis wanders with noise while gripped.
            tilt.axisDeg = 360f * Noise.fbm(seconds * 0.11f, seed, 2);

            // Spin rate grows with the entity's speed, capped at 900 deg/s, scaled by the setting.
            float rate = Math.min(150f + tickSpeed(e) * 26f, 900f)
                    * tumbleCfg;
            // Wrapping to −180..180 makes the wind-back take the shorter way to upright.
            tilt.spinDeg = Mth.wrapDegrees(tilt.spinDeg + rate * tilt.grip * dt);
        } else if (field <= 0.02f) {
            // Outside any field the spin winds back to upright at 35 deg/s;
            // inside a field without grip the angle is held.
            float step = 35f * dt;
            tilt.spinDeg = Math.abs(tilt.spinDeg) <= step ? 0f
                    : tilt.spinDeg - Math.signum(tilt.spinDeg) * step;
        }

        // ---- WIND LEAN (players only) -----------------------------------------
        float lean = 0f;
        float leanAxis = 0f;
        if (leanCfg > 0f && !immune && e instanceof Player) {
            // The second clause resamples if the clock has gone backwards.
            if (nowMs - tilt.shelterMs > 400 || tilt.shelterMs > nowMs) {
                tilt.shelterMs = nowMs;
                tilt.exposureTarget = shelteredNow(e) ? 0f : 1f;
            }
            tilt.exposure += (tilt.exposureTarget - tilt.exposure) * Math.min(1f, dt * 5f);

            // Lean drive ramps in from 16 m/s of local wind, full at 42 m/s, squared.
            float drive = Mth.clamp((windMs - 16f) / 26f, 0f, 1f);
            drive *= drive;
            if (drive > 0.002f) {
                // The seed makes every entity's gusts run on its own phase.
                float gust = 0.72f + 0.42f * gustSignal(seconds, 2.9, seed);
                float sway = 0.16f * gustSignal(seconds, 4.7, seed + 2.4f);
                lean = leanCfg * drive * gust * tilt.exposure;
                // Fade the lean out as the grip takes over.
                lean *= 1f - Mth.clamp(tilt.grip * 1.5f, 0f, 1f);

                // Lean axis follows the wind direction, with a gusty sway.
                leanAxis = 90f - (float) Math.toDegrees(windAngleRad) + sway * 90f;
            }
        }

        // Store what the renderers and the camera apply.
        tilt.appliedSpin = tilt.spinDeg;
        tilt.appliedAxis = tilt.axisDeg;
        // Tiny leans are zeroed so the renderers and the name tag skip the rotation.
        tilt.appliedLean = Math.abs(lean) < 0.05f ? 0f : lean;
        tilt.appliedLeanAxis = leanAxis;
        tilt.appliedPivot = e.getBbHeight() * 0.5f;
        return tilt;
    }

    /** Samples a 5x5 area of heightmap columns around the entity against its eye level. */
    private static boolean shelteredNow(LivingEntity e) {
        int bx = Mth.floor(e.getX());
        int bz = Mth.floor(e.getZ());
        int eye = Mth.floor(e.getEyeY());
        int open = 0, sampled = 0;
        ChunkSource src = e.level().getChunkSource();
        LevelChunk ch = null;
        int ccx = Integer.MIN_VALUE, ccz = Integer.MIN_VALUE;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int wx = bx + dx, wz = bz + dz;
                // The arithmetic shift floors negative coordinates correctly; & 15 gives the
                // in-chunk column.
                int cx = wx >> 4, cz = wz >> 4;
                // same-chunk neighbours are the common case on a 5x5: skip the lookup.
                if (ch == null || cx != ccx || cz != ccz) {
                    ccx = cx;
                    ccz = cz;
                    // getChunkNow does not load chunks. Unloaded columns are skipped and left out
                    // of the count.
                    ch = src.getChunkNow(cx, cz);
                }
                if (ch == null) continue;
                sampled++;
                // A column counts as open when nothing motion-blocking rises above eye level.
                if (ch.getHeight(Heightmap.Types.MOTION_BLOCKING, wx & 15, wz & 15) + 1 <= eye) {
                    open++;
                }
            }
        }
        // Sheltered when fewer than 13 of 25 sampled columns are open to the sky;
        // nothing loaded counts as not sheltered.
        return sampled > 0 && open * 25 < 13 * sampled;
    }

    private static void prune(long nowMs) {
        // The map is scanned at most every 2 s.
        if (nowMs - lastPruneMs < 2000) return;
        lastPruneMs = nowMs;
        STATE.entrySet().removeIf(en -> nowMs - en.getValue().lastMs > FORGET_MS);
    }

    /** Drop all body-tilt state and the sampled wind. */
    public static void resetForNewWorld() {
        STATE.clear();
        windSampleMs = 0;
        windMs = 0f;
    }
}
