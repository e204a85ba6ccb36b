package com.dordazo.client;

import com.dordazo.entity.TornadoEntity;
import com.dordazo.network.TornadoSnapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Per-tornado time-smoothing so moving funnels render at render-rate.
 *
 * <p><b>Position</b> targets only change every few ticks, so an instantaneous snap would
 * tick-step. Instead it lerps {@code smoothed spot to current target} across the measured
 * interval between target changes: it glides at the speed the targets dictate, pauses if an
 * update is late, and rebases cleanly on a jump.
 *
 * <p><b>State scalars</b> ({@code coreRadius/intensity/descend}) are eased directly toward the target.
 */
public final class TornadoSmoother {
    /** Ease of {@code Y} toward the target ground (per tick). */
    private static final double EASE_Y = 0.12;

    /** Ease of the state scalars toward target (per tick). */
    private static final float EASE_STATE = 0.065f;

    /** Beyond this much distance from the smoothed position, treat as a jump/reload and snap (no glide). */
    private static final double SNAP_DIST = 120.0;

    /**
     * 1 / 160 = 0.00625, so a style change blends in over 160 ticks.
     */
    private static final float STYLE_BLEND_RATE = 0.00625f; // over 160 ticks.

    private TornadoSmoother() {}

    private static final class S {
        double px, pz, py;  // previous: render-time anchor the next glide starts from
        double cx, cz, cy;  // current smoothed: what we render

        double prevTx, prevTz;  // glide segment endpoints
        double lastTx, lastTz;
        int ticksSinceTarget;   // client ticks since we last observed the target CHANGE
        int lastDt = 10;        // measured target interval (fallback) until the first change

        // StyleBlend.
        int styleFrom;
        int styleTo;
        float styleBlend = 1f;
        float pcr, ccr;
        float pit, cit;
        float pdc, cdc;
    }

    private static final Map<Integer, S> MAP = new HashMap<>();

    /** Drop all cached state so it cannot leak into the next world. */
    public static void resetForNewWorld() {
        MAP.clear();
    }

    /**
     * Call once per client tick. Position glides from the smoothed spot to the current target across
     * the measured interval between target changes; if an update is late the glide simply stops at
     * the target (no stutter, no jump). Ground height and state scalars ease toward their targets.
     */
    public static void tick(Minecraft mc) {
        // With no tornadoes at all, every smoothed entry is dropped.
        if (ClientWeatherState.tornadoes.isEmpty()) {
            if (!MAP.isEmpty()) MAP.clear();
            return;
        }
        Set<Integer> live = new HashSet<>();
        for (TornadoSnapshot t : ClientWeatherState.tornadoes) {
            live.add(t.id());
            double tx = t.x(), tz = t.z(), ty = t.groundY();
            float tcr = t.coreRadius(), tit = t.intensity(), tdc = t.descend();

            // Prefer the live entity's values when it is loaded.
            Entity ent = mc.level != null ? mc.level.getEntity(t.id()) : null;
            if (ent instanceof TornadoEntity te) {
                tx = te.getX();
                tz = te.getZ();
                ty = te.getY();
                tcr = te.getCoreRadius();
                tit = te.getIntensity();
                tdc = te.getDescend();
            }

            S s = MAP.get(t.id());
            // Distance is checked per axis. A new or distant tornado starts with previous and
            // current values equal, so it renders at the target with no glide.
            if (s == null || Math.abs(tx - s.cx) > SNAP_DIST || Math.abs(tz - s.cz) > SNAP_DIST) {
                s = new S();
                s.prevTx = s.lastTx = s.cx = s.px = tx;
                s.prevTz = s.lastTz = s.cz = s.pz = tz;
                s.cy = s.py = ty;
                s.pcr = s.ccr = tcr;
                s.pit = s.cit = tit;
                s.pdc = s.cdc = tdc;
                s.styleFrom = s.styleTo = t.style();
                MAP.put(t.id(), s);
                // A fresh entry skips this tick's glide and easing.
                continue;
            }

            // New target? Rebase the glide: current smoothed spot becomes new start, the just-elapsed tick count
            // becomes the interval. Guard against a wildly different gap.
            if (Math.abs(tx - s.lastTx) > 1e-4 || Math.abs(tz - s.lastTz) > 1e-4) {
                // At least 1, so a change seen on consecutive ticks cannot divide by zero below.
                int dt = Math.max(1, s.ticksSinceTarget);
                // A gap more than three times longer or shorter than the last one rebases.
                // Example: with lastDt 10, a gap of 31 or 3 rebases. Start and end are then both
                // the new target, so the funnel jumps there.
                boolean rebase = dt > s.lastDt * 3 || dt * 3 < s.lastDt; // jump/rewind vs pause
                s.lastDt = dt;
                s.prevTx = rebase ? tx : s.cx; // on a rebase treat as a snap to the new spot
                s.prevTz = rebase ? tz : s.cz;
                s.lastTx = tx;
                s.lastTz = tz;
                s.ticksSinceTarget = 0;
            }
            // This is counted after the reset, so the first tick of a new segment already has f =
            // 1/lastDt.
            s.ticksSinceTarget++;

            // Anchored glide, render-time anchor = previous current, eased across the interval.
            s.px = s.cx;
            s.pz = s.cz;
            s.py = s.cy;
            // Example: lastDt 4 gives f = 0.25, 0.5, 0.75, 1. It then holds at the target until
            // the next change.
            double f = Math.min(1.0, (double) s.ticksSinceTarget / Math.max(1, s.lastDt));
            s.cx = Mth.lerp(f, s.prevTx, s.lastTx);
            s.cz = Mth.lerp(f, s.prevTz, s.lastTz);
            s.cy += (ty - s.cy) * EASE_Y;

            // State lerps.
            s.pcr = s.ccr;
            s.pit = s.cit;
            s.pdc = s.cdc;
            s.ccr += (tcr - s.ccr) * EASE_STATE;
            s.cit += (tit - s.cit) * EASE_STATE;
            s.cdc += (tdc - s.cdc) * EASE_STATE;

            // Style blend.
            if (t.style() != s.styleTo) {
                s.styleFrom = s.styleTo;
                s.styleTo = t.style();
                s.styleBlend = 0f;
            }
            if (s.styleBlend < 1f) s.styleBlend = Math.min(1f, s.styleBlend + STYLE_BLEND_RATE);
        }
        // Drops entries for tornadoes that are no longer reported.
        MAP.keySet().retainAll(live);
    }

    /**
     * An id with no entry falls back to the raw snapshot values.
     */
    public static double x(TornadoSnapshot t, float partial) {
        S s = MAP.get(t.id());
        return s == null ? t.x() : Mth.lerp(partial, s.px, s.cx);
    }

    public static double z(TornadoSnapshot t, float partial) {
        S s = MAP.get(t.id());
        return s == null ? t.z() : Mth.lerp(partial, s.pz, s.cz);
    }

    public static float groundY(TornadoSnapshot t, float partial) {
        S s = MAP.get(t.id());
        return s == null ? (float) t.groundY() : (float) Mth.lerp(partial, s.py, s.cy);
    }

    public static float coreRadius(TornadoSnapshot t, float partial) {
        S s = MAP.get(t.id());
        return s == null ? t.coreRadius() : Mth.lerp(partial, s.pcr, s.ccr);
    }

    public static float intensity(TornadoSnapshot t, float partial) {
        S s = MAP.get(t.id());
        return s == null ? t.intensity() : Mth.lerp(partial, s.pit, s.cit);
    }

    public static float descend(TornadoSnapshot t, float partial) {
        S s = MAP.get(t.id());
        return s == null ? t.descend() : Mth.lerp(partial, s.pdc, s.cdc);
    }

    public static int styleFrom(TornadoSnapshot t) {
        S s = MAP.get(t.id());
        return s == null ? t.style() : s.styleFrom;
    }

    public static float styleBlend(TornadoSnapshot t) {
        S s = MAP.get(t.id());
        return s == null ? 1f : s.styleBlend;
    }

    // ---- Local-spine swirl phase. ----

    /** One phase entry per tornado: {@code (rot, roll, lastClock, curlScroll)}. */
    private static final Map<Integer, float[]> SPIN = new HashMap<>();

    public static final float TAU = (float) (Math.PI * 2.0);

    /**
     * Advance a tornado's swirl phase by its own peak wind and return
     * {@code (rot, roll, lastClock, curlScroll)}, angles in radians. A peak-wind multiplier
     * (clamp(peak/60, 0.55, 2.2)) scales the rotation rate, the wobble roll (0.62x) and the
     * forward-flow scroll (0.085x).
     */
    public static float[] spinPhase(TornadoSnapshot t, float clock) {
        // Clearing drops every entry, so every tornado restarts its phase from zero on its next
        // call.
        if (SPIN.size() > 64) SPIN.clear(); // safety net against unbounded growth
        float[] e = SPIN.computeIfAbsent(t.id(), k -> new float[]{0f, 0f, clock, 0f});
        float dt = clock - e[2];
        e[2] = clock;
        if (dt > 0f && dt < 200f) {
            // Example: peakWind 30 gives 0.5, clamped to 0.55, so rate = 0.033 rad per clock unit.
            float windMul = Mth.clamp(t.peakWind() / 60f, 0.55f, 2.2f);
            float rate = 0.06f * windMul;
            // Wrap at 2pi to keep float precision.
            e[0] = (e[0] + rate * dt) % TAU;
            // rate and dt are positive here, so % keeps every angle in [0, TAU).
            e[1] = (e[1] + rate * 0.62f * dt) % TAU;
            e[3] = (e[3] + rate * 0.085f * dt) % TAU;
        }
        // First call, reversed clock or a long gap: leave the phase put.
        return e;
    }
}
