package com.dordazo.weather;

import com.dordazo.util.CloudNoise;

/**
 * Stateless description of a cyclone on the ground: where precipitation lands, the wind envelope at a
 * point, the calm eye vs. the eyewall, banded vs. clear outer sky, cloud coverage, low-cloud lift and the
 * pressure drop under the system. Every method is a pure function of the storm's inputs and the time.
 */
public final class CycloneShape {

    /** Radius of maximum wind, in units of the eye radius. */
    public static final float RMW_FACTOR = 1.3f;

    // Texture tunables.
    private static final float ARMS = 9f;
    private static final float SPIRAL_TIGHT = 2.6f;
    private static final float WALL_SPIRAL = 1.6f;
    // Stretch the rain wall outward.
    private static final float WALL_OUT = 2.6f;

    /** Rotation of the spiral pattern per tick, scaled by {@code swirl}. */
    private static final float ROT_PER_TICK = 0.00026179937f;

    /** Period the tick counter is folded to before it drives the rotation. */
    private static final double TIME_WRAP = 240_000.0D;

    private CycloneShape() {
    }

    /** 3-octave fbm, rescaled. */
    private static float fbm3n(double x, double y) {
        // Every noise sample in this class goes through here, so thresholds such as 0.30/0.58 and
        // 0.52/0.80 assume this scaling.
        return CloudNoise.fbm2((float) x, (float) y, 3) * 1.142857f;
    }

    private static double wrapTime(double timeTicks) {
        // Folds the tick count so the angle below stays small and precise. 240,000 ticks ×
        // ROT_PER_TICK is 20π, ten full turns, so with swirl of ±1 the pattern is continuous
        // across the fold. A negative tick count stays negative, because % keeps the sign.
        return timeTicks % TIME_WRAP;
    }

    /**
     * Rain intensity 0..1 at a point. Zero outside the storm. {@code timeTicks} drives the spiral rotation.
     */
    public static float precipAt(double cx, double cz, float outerR, float eyeR, float eyeOpen, float rain,
                          float swirl, float seed, double timeTicks, double px, double pz) {
        if (rain <= 0.01f || outerR <= 1.0f) return 0f;
        double dx = px - cx;
        double dz = pz - cz;
        double d2 = dx * dx + dz * dz;
        // The 1.10 margin covers the ragged edge, which can reach 1.06 × outerR.
        if (d2 > (outerR * 1.10) * (outerR * 1.10)) return 0f;
        double d = Math.sqrt(d2);
        float rmw = eyeR * RMW_FACTOR;
        double theta = Math.atan2(dz, dx);
        double rot = wrapTime(timeTicks) * ROT_PER_TICK;
        // Noise is sampled in this rotating frame, so the whole texture turns with time instead of
        // sliding.
        double thN = theta - swirl * rot;                                 // rotating angle

        // 1. Ragged but radially bounded outer shield.
        float ax = (float) Math.cos(thN), az = (float) Math.sin(thN);
        float edgeN = fbm3n(ax * 0.9 + seed * 0.11, az * 0.9 + seed * 0.29);
        float edgeN2 = fbm3n(ax * 3.4 - seed * 0.53, az * 3.4 + seed * 0.67);
        // Capped at 1.06 × outerR so the edge never passes the 1.10 early-out above.
        float rEdge = outerR * Math.min(1.06f, 0.64f + edgeN * 0.42f + (edgeN2 - 0.5f) * 0.1f);

        // 2. Low-frequency distance warp confined between the eyewall and the outer edge.
        float wA = fbm3n(ax * 1.4 + d * 0.0006 + seed * 0.91, az * 1.4 - d * 0.0005 - seed * 0.47);
        // Zero inside 1.1 eye radii and beyond 0.95 × rEdge, so the warp never distorts the eye or
        // the outer rim.
        float dwAmp = smoothstep(eyeR * 1.1f, rmw * 3.0f, (float) d)
                * (1f - smoothstep(rEdge * 0.6f, rEdge * 0.95f, (float) d));
        // For example, wA = 1 at full dwAmp stretches the distance by 27.5%.
        float dS = (float) d * (1f + (wA - 0.5f) * 0.55f * dwAmp);

        // Log spiral in the warped distance. The term is 0 at the RMW, and the floor at rmw/2
        // keeps log away from 0 at the centre.
        double s = theta * swirl
                + Math.log(Math.max(dS, rmw * 0.5) / rmw) * SPIRAL_TIGHT
                - rot;
        // No band warp inside the RMW, full warp from 4 × RMW outward.
        float wf = smoothstep(rmw, rmw * 4.0f, dS);
        float warp = (((fbm3n(ax * 1.6 + d * 0.0005 + seed * 0.53, az * 1.6 - d * 0.0004 + seed * 0.71) - 0.5f) * 2.6f
                + (fbm3n(ax * 4.5 + d * 0.0021 + 13 + seed, az * 4.5 + d * 0.0017 - seed) - 0.5f) * 1.0f) * 0.35f) * wf;

        // ARMS sets the number of arms, giving nine bright bands per turn of s.
        float band = 0.5f + 0.5f * (float) Math.cos(ARMS * (s + warp));
        float bandMask = smoothstep(0.25f, 0.65f, band);

        // 3. Banding varies the intensity; it does not produce dry slots.
        float n1 = fbm3n(ax * 2.6 + d * 0.0009 + seed * 0.11, az * 2.6 - d * 0.0007 + seed * 0.29);
        float n2 = fbm3n(ax * 6.0 - d * 0.0020 + 7 - seed, az * 6.0 + d * 0.0016 + seed * 0.13);
        float armGate = smoothstep(0.30f, 0.58f, n1);
        float bandEnv = 0f;
        if (dS < rEdge) {
            // Math.max(1, …) keeps the divide finite when rEdge is at or inside the RMW. bandEnv
            // is 1 at the RMW and falls to 0 at rEdge.
            float u = Math.max(0f, (dS - rmw) / Math.max(1f, rEdge - rmw));
            bandEnv = 1f - u * u;
        }

        // 4. The eyewall is the highest-intensity ring, with a noisy radius.
        double thW = thN - swirl * Math.log(Math.max(dS, rmw * 0.25) / rmw) * WALL_SPIRAL;
        float wx = (float) Math.cos(thW), wz = (float) Math.sin(thW);
        float wnA = fbm3n(wx * 1.5 + seed * 0.37, wz * 1.5 + seed * 0.83);
        float wnB = fbm3n(wx * 3.9 + 21 - seed, wz * 3.9 + seed * 0.19);
        float rWall = rmw + eyeR * (0.10f + 0.95f * (0.65f * wnA + 0.35f * wnB));
        // Harder inboard, ragged outboard tail.
        float wallIn = Math.max(90f, eyeR * 0.8f);
        float wallOut = Math.max(320f, eyeR * WALL_OUT) * (0.45f + 1.15f * wnA);
        // Asymmetric Gaussian: the inner side uses the smaller width. For example, eyeR = 100
        // gives wallIn = 90 and a base wallOut of 320 before the noise factor.
        float wallD = dS < rWall ? (dS - rWall) / wallIn : (dS - rWall) / wallOut;
        float wallAmp = 1.05f + 0.75f * (0.6f * wnB + 0.4f * n2);
        float wallTex = 1f - 0.35f * smoothstep(rWall, rWall + wallOut * 0.8f, dS) * (1f - bandMask);
        // eyeOpen scales the wall, so a closed eye has no eyewall ring. The CDO below takes over
        // instead.
        float wall = (float) Math.exp(-(wallD * wallD)) * wallAmp * wallTex * eyeOpen;

        // 5. Central dense overcast and outer bands.
        float cdo = smoothstep(rmw * 2.6f, rmw * 0.30f, dS) * (1f + 0.20f * (1f - eyeOpen)) * (0.85f + 0.35f * n2);
        float outerness = smoothstep(rmw * 1.8f, rEdge * 0.85f, dS);
        float diskFloor = 1f - 0.40f * outerness;
        float tex = clamp(diskFloor + 0.75f * bandMask * armGate * outerness, 0f, 1.15f);
        float denseMod = 0.68f + 0.55f * (0.55f * n1 + 0.45f * n2);
        float convP = smoothstep(0.52f, 0.80f, fbm3n(ax * 3.2 + d * 0.0014 + seed * 1.31, az * 3.2 - d * 0.0011 + 9 + seed));
        float wMod = 1f + (wA - 0.5f) * (0.30f + 0.55f * dwAmp);
        // The strongest of eyewall, CDO and banded disk wins. It can exceed 1 and is capped at 1.6
        // below.
        float shape = Math.max(wall, Math.max(cdo, bandEnv * tex * denseMod)) * (0.92f + 0.45f * convP) * wMod;

        // Keep the eye clear when it is open.
        float cut = mix(1f, smoothstep(eyeR * 0.55f, eyeR * 1.02f, (float) d), eyeOpen);
        float p = rain * cut * Math.min(1.6f, shape);
        // The result is always 0..1, even when rain is above 1.
        return p < 0f ? 0f : (p > 1f ? 1f : p);
    }

    /* ========================= Winds ========================= */

    /**
     * Cyclone wind speed at a point in m/s, including gust roughness: calm eye, eyewall maximum, then a
     * decay to zero at the outer radius. 0 outside the storm.
     */
    public static float windMsAt(double cx, double cz, float outerR, float eyeR, float eyeOpen,
                          float peakWindMs, float swirl, float seed, double timeTicks, double px, double pz) {
        return windCore(cx, cz, outerR, eyeR, eyeOpen, peakWindMs, swirl, seed, timeTicks, px, pz, true);
    }

    /**
     * Sustained cyclone wind speed at a point in m/s, without the gust roughness.
     */
    public static float sustainedWindMsAt(double cx, double cz, float outerR, float eyeR, float eyeOpen,
                                          float peakWindMs, float swirl, float seed, double timeTicks,
                                          double px, double pz) {
        return windCore(cx, cz, outerR, eyeR, eyeOpen, peakWindMs, swirl, seed, timeTicks, px, pz, false);
    }

    private static float windCore(double cx, double cz, float outerR, float eyeR, float eyeOpen,
                                  float peakWindMs, float swirl, float seed, double timeTicks,
                                  double px, double pz, boolean gusts) {
        if (peakWindMs <= 0.5f || outerR <= 1.0f) return 0f;
        double dx = px - cx;
        double dz = pz - cz;
        double d2 = dx * dx + dz * dz;
        // No margin here: wind is exactly 0 at and beyond outerR.
        if (d2 > (double) outerR * outerR) return 0f;
        double d = Math.sqrt(d2);
        float rmw = eyeR * RMW_FACTOR;
        double theta = Math.atan2(dz, dx);
        double rot = wrapTime(timeTicks) * ROT_PER_TICK;
        double thN = theta - swirl * rot;
        float ax = (float) Math.cos(thN), az = (float) Math.sin(thN);
        float wA = fbm3n(ax * 1.4 + d * 0.0006 + seed * 0.91, az * 1.4 - d * 0.0005 - seed * 0.47);
        float dwAmp = smoothstep(eyeR * 1.1f, rmw * 3.0f, (float) d)
                * (1f - smoothstep(outerR * 0.6f, outerR * 0.95f, (float) d));
        float dS = (float) d * (1f + (wA - 0.5f) * 0.55f * dwAmp);

        // Inside the RMW: linear ramp when the eye is closed, calm centre when it is open.
        // Outside: power-law decay faded to zero at the outer radius.
        float prof;
        // Both branches give 1 at dS = rmw, so the profile is continuous across the RMW.
        if (dS <= rmw) {
            float closed = dS / rmw;
            // With an open eye, the wind is 0 inside 0.70 eye radii.
            float open = smoothstep(eyeR * 0.70f, rmw, dS);
            prof = mix(closed, open, eyeOpen);
        } else {
            float decay = (float) Math.pow(rmw / dS, 0.55);
            float fade = 1f - clamp((dS - rmw) / Math.max(1f, outerR - rmw), 0f, 1f);
            // fade × (2 − fade) eases out. fade 0.5 gives 0.75, and the result reaches 0 at
            // outerR.
            prof = decay * fade * (2f - fade);
        }

        if (!gusts) return peakWindMs * prof;

        // ---- gust roughness following the spiral bands ----
        double s = theta * swirl
                + Math.log(Math.max(dS, rmw * 0.5) / rmw) * SPIRAL_TIGHT
                - rot;
        float wf = smoothstep(rmw, rmw * 4.0f, dS);
        float warp = (((fbm3n(ax * 1.6 + d * 0.0005 + seed * 0.53, az * 1.6 - d * 0.0004 + seed * 0.71) - 0.5f) * 2.6f
                + (fbm3n(ax * 4.5 + d * 0.0021 + 13 + seed, az * 4.5 + d * 0.0017 - seed) - 0.5f) * 1.0f) * 0.35f) * wf;
        float n1 = fbm3n(ax * 2.6 + d * 0.0009 + seed * 0.11, az * 2.6 - d * 0.0007 + seed * 0.29);
        float wMod = 1f + (wA - 0.5f) * (0.30f + 0.55f * dwAmp);

        // Roughness multiplies the profile, so the calm eye stays calm.
        float rough = 0.72f + 0.42f * n1 + 0.18f * (0.5f + 0.5f * (float) Math.cos(ARMS * (s + warp)));
        // prof is at most 1, so gusts never exceed 1.25 × peakWindMs.
        return peakWindMs * prof * Math.min(1.25f, rough * wMod);
    }

    /**
     * Wind vector at a point in m/s ({@code {x, z}}): tangential rotation in the {@code swirl} direction,
     * plus a fixed inflow component outside the RMW. {@code {0,0}} when the wind is negligible or at the
     * centre.
     */
    public static double[] windVecMs(double cx, double cz, float outerR, float eyeR, float eyeOpen,
                                     float peakWindMs, float swirl, float seed, double timeTicks, double px, double pz) {
        float w = windMsAt(cx, cz, outerR, eyeR, eyeOpen, peakWindMs, swirl, seed, timeTicks, px, pz);
        if (w <= 0.01f) return new double[]{0, 0};
        double dx = px - cx, dz = pz - cz;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Avoids normalising a near-zero offset at the centre.
        if (d < 1.0) return new double[]{0, 0};
        double nx = dx / d, nz = dz / d;
        float rmw = eyeR * RMW_FACTOR;
        // Pure rotation inside the RMW, fixed radial share outside; the magnitude stays w.
        double inflow = d > rmw ? 0.28 : 0.0;
        double tang = Math.sqrt(Math.max(0.0, 1.0 - inflow * inflow));
        return new double[]{(-nz * tang * swirl - nx * inflow) * w,
                            (nx * tang * swirl - nz * inflow) * w};
    }

    /**
     * Multiplier 0..1 that dims toward the centre of an open eye; 1 outside the eye.
     */
    public static float eyeFactor(double cx, double cz, float eyeR, float eyeOpen, double px, double pz) {
        if (eyeOpen <= 0.01f || eyeR <= 1.0f) return 1f;
        double dx = px - cx, dz = pz - cz;
        double lim = eyeR * 1.15;
        double d2 = dx * dx + dz * dz;
        if (d2 >= lim * lim) return 1f;
        // 0 inside half the eye radius, so a fully open eye dims its centre to 0.
        float t = smoothstep(eyeR * 0.5f, eyeR * 1.15f, (float) Math.sqrt(d2));
        return mix(1f, t, eyeOpen);
    }

    /**
     * Fraction 0..1 of the ground that is under cloud at a point. Uses the same rotating spiral as
     * {@link #precipAt}, with holes between the arms in the outer region and a clear open eye.
     */
    public static float coverageAt(double cx, double cz, float outerR, float eyeR, float eyeOpen,
                            float strength, float swirl, float seed, double timeTicks, double px, double pz) {
        if (strength <= 0.02f || outerR <= 1.0f) return 0f;
        double dx = px - cx, dz = pz - cz;
        double d2 = dx * dx + dz * dz;
        // A little past the outer radius.
        if (d2 > (double) outerR * outerR * 1.210) return 0f;
        double d = Math.sqrt(d2);
        float rmw = eyeR * RMW_FACTOR;

        double theta = Math.atan2(dz, dx);
        double rot = wrapTime(timeTicks) * ROT_PER_TICK;
        double thN = theta - swirl * rot;
        float ax = (float) Math.cos(thN), az = (float) Math.sin(thN);
        float edgeN = fbm3n(ax * 0.9 + seed * 0.11, az * 0.9 + seed * 0.29);
        float edgeN2 = fbm3n(ax * 3.4 - seed * 0.53, az * 3.4 + seed * 0.67);
        float rEdge = outerR * Math.min(1.09f, 0.72f + edgeN * 0.36f + (edgeN2 - 0.5f) * 0.08f);
        // 1 inside 0.55 × rEdge, falling to 0 at rEdge.
        float env = 1f - smoothstep(rEdge * 0.55f, rEdge, (float) d);

        float wA = fbm3n(ax * 1.4 + d * 0.0006 + seed * 0.91, az * 1.4 - d * 0.0005 - seed * 0.47);
        float dwAmp = smoothstep(eyeR * 1.1f, rmw * 3.0f, (float) d)
                * (1f - smoothstep(rEdge * 0.6f, rEdge * 0.95f, (float) d));
        float dS = (float) d * (1f + (wA - 0.5f) * 0.55f * dwAmp);
        double s = theta * swirl
                + Math.log(Math.max(dS, rmw * 0.5) / rmw) * SPIRAL_TIGHT
                - rot;
        float wf = smoothstep(rmw, rmw * 4.0f, dS);
        float warp = (((fbm3n(ax * 1.6 + d * 0.0005 + seed * 0.53, az * 1.6 - d * 0.0004 + seed * 0.71) - 0.5f) * 2.6f
                + (fbm3n(ax * 4.5 + d * 0.0021 + 13 + seed, az * 4.5 + d * 0.0017 - seed) - 0.5f) * 1.0f) * 0.35f) * wf;
        float band = 0.5f + 0.5f * (float) Math.cos(ARMS * (s + warp));
        float n1 = fbm3n(ax * 2.6 + d * 0.0009 + seed * 0.11, az * 2.6 - d * 0.0007 + seed * 0.29);
        float armGate = smoothstep(0.30f, 0.58f, n1);

        float outerness = smoothstep(rmw * 2.0f, rEdge * 0.85f, dS);
        // Between arms in the outer region, coverage drops by up to 30%. On an arm where armGate
        // is 1, it does not drop.
        float tex = 1f - outerness * 0.30f * (1f - smoothstep(0.25f, 0.65f, band) * armGate);
        tex *= 0.88f + 0.24f * wA;
        float cut = mix(1f, smoothstep(eyeR * 0.5f, eyeR * 1.05f, (float) d), eyeOpen);

        // Weak storms fade in up to strength 0.22. The base reaches 1 at strength about 0.85, and
        // strength 0.5 gives 0.775.
        float cov = Math.min(1f, 0.45f + 0.65f * strength) * smoothstep(0f, 0.22f, strength)
                * env * tex * cut;
        return cov < 0f ? 0f : Math.min(1f, cov);
    }

    /**
     * Low-cloud lift factor at a point: highest near the core, fading outward, with the same eye cut as
     * {@link #precipAt}, scaled by {@code rain}.
     */
    public static float liftAt(double cx, double cz, float outerR, float eyeR, float eyeOpen,
                        float rain, float swirl, float seed, double timeTicks, double px, double pz) {
        if (rain <= 0.02f || outerR <= 1.0f) return 0f;
        double dx = px - cx, dz = pz - cz;
        double d2 = dx * dx + dz * dz;
        double rim = outerR * 1.1;
        if (d2 > rim * rim) return 0f;
        double d = Math.sqrt(d2);
        float rmw = eyeR * RMW_FACTOR;
        double theta = Math.atan2(dz, dx);
        double rot = wrapTime(timeTicks) * ROT_PER_TICK;
        double thN = theta - swirl * rot;
        float ax = (float) Math.cos(thN), az = (float) Math.sin(thN);
        float edgeN = fbm3n(ax * 0.9 + seed * 0.11, az * 0.9 + seed * 0.29);
        float edgeN2 = fbm3n(ax * 3.4 - seed * 0.53, az * 3.4 + seed * 0.67);
        float rEdge = outerR * Math.min(1.06f, 0.64f + edgeN * 0.42f + (edgeN2 - 0.5f) * 0.1f);
        float wA = fbm3n(ax * 1.4 + d * 0.0006 + seed * 0.91, az * 1.4 - d * 0.0005 - seed * 0.47);
        float dwAmp = smoothstep(eyeR * 1.1f, rmw * 3.0f, (float) d)
                * (1f - smoothstep(rEdge * 0.6f, rEdge * 0.95f, (float) d));
        float dS = (float) d * (1f + (wA - 0.5f) * 0.55f * dwAmp);
        float cut = mix(1f, smoothstep(eyeR * 0.55f, eyeR * 1.02f, (float) d), eyeOpen);
        // 1 inside 1.2 × RMW, 0 beyond 0.45 × outerR.
        float tall = 1f - smoothstep(rmw * 1.2f, outerR * 0.45f, dS);
        // Not clamped: the result is at most rain, since cut and tall are 0..1.
        return rain * cut * tall;
    }

    /* ========================= Pressure ========================= */

    /** Pressure drop in hPa at a point: grows with peak wind (power 1.7) and falls off quadratically
     *  toward the outer radius. */
    private static final float PRESS_DROP_MAX = 90f;
    /**
     * Not clamped: peaks above this give a drop above 90 hPa. Half this wind gives 0.5^1.7 ≈ 0.31,
     * about 27.7 hPa.
     */
    private static final float PRESS_DROP_REF = 89.4f;   // peak wind (m/s) that gives PRESS_DROP_MAX

    public static float lowPressureHpa(double cx, double cz, float outerR, float peakWindMs,
                                double px, double pz) {
        if (peakWindMs <= 0.5f || outerR <= 1.0f) return 0f;
        double dx = px - cx, dz = pz - cz;
        double d2 = dx * dx + dz * dz;
        if (d2 >= (double) outerR * outerR) return 0f;
        // u is 1 at the centre and 0 at the rim. Halfway out, the drop is a quarter of maxDrop.
        float u = 1f - (float) (Math.sqrt(d2) / outerR);
        float maxDrop = PRESS_DROP_MAX * (float) Math.pow(peakWindMs / PRESS_DROP_REF, 1.7);
        return maxDrop * u * u;
    }

    /* ========================= helpers ========================= */

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float smoothstep(float e0, float e1, float v) {
        // The edges must differ. e0 > e1 gives a falling edge, as the CDO uses.
        float t = clamp((v - e0) / (e1 - e0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
