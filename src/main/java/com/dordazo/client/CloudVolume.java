package com.dordazo.client;

import com.dordazo.config.WeatherConfig;
import com.dordazo.network.CloudLayerSnapshot;
import com.dordazo.util.CloudNoise;

import java.util.List;

/**
 * The cloud's internal structure as pure functions: no GL, no state, just the
 * volume's math.
 */
public final class CloudVolume {

    private CloudVolume() {}

    // --- noise ---

    /** Smoothstep of {@code x} over [e0,e1], clamped. */
    public static float smoothstep(float e0, float e1, float x) {
        // e0 may exceed e1, which gives a falling ramp: 1 at or below e1 and 0 at or above e0.
        float t = (x - e0) / (e1 - e0);
        t = t < 0f ? 0f : (t > 1f ? 1f : t);
        return t * t * (3f - 2f * t);
    }

    // --- per-storm-cell density boost ---

    /**
     * Extra density inside storm cells: a noise-lumped envelope around each
     * cell, scaled by {@code max(coverage, precip)} and an interior noise
     * factor. Returns the strongest contribution over all cells.
     */
    public static float cellBoost(double wx, double wz, List<CloudLayerSnapshot> cells) {
        float best = 0f;
        for (CloudLayerSnapshot c : cells) {
            float rad = c.radius();
            if (rad <= 0f) continue;
            double dx = wx - c.x();
            double dz = wz - c.z();
            float d = (float) Math.sqrt(dx * dx + dz * dz);
            // 1.35 = 0.85 + 0.5, the outer edge when lump reaches 1. Points farther out cannot get
            // a nonzero envelope.
            if (d > rad * 1.35f) continue;
            float phx = (float) (c.x() * 0.0003);
            float phz = (float) (c.z() * 0.0003);
            // The low 16 bits divided by 100 give an offset in [0, 655.35], so neighbouring cells
            // get different lumps.
            float seed = (c.seed() & 0xFFFF) / 100f;
            // Envelope: full inside rad*0.30, fading out at a noise-jittered outer radius.
            float edge = 1f;
            if (d > rad * 0.30f) {
                float lump = CloudNoise.fbm2((float) wx * 0.004f + seed, (float) wz * 0.004f - seed, 2);
                // The edges are reversed: 1 at 0.30 * rad, falling to 0 at the jittered outer
                // radius.
                edge = smoothstep(rad * (0.85f + 0.5f * lump), rad * 0.30f, d);
            }
            float interior = 0.55f
                    + 0.95f * CloudNoise.fbm2((float) wx * 0.0015f + phx + 5f, (float) wz * 0.0015f + phz + 19f, 3);
            if (interior > 1.4f) interior = 1.4f;
            float w = Math.max(c.coverage(), c.precip());
            best = Math.max(best, w * edge * interior);
        }
        return best;
    }

    // --- geometry ---

    /** Cloud base at a world position, using the current scroll and band settings. */
    public static float baseY(double wx, double wz) {
        return baseY(wx, wz, CloudField.scrollX, CloudField.scrollZ,
                ClientWeatherState.cloudBandBottom,
                WeatherConfig.deckHeightVariation());
    }

    /** Base Y with explicit scroll and bottom: a broad swell plus small-scale
     *  crumple, plus a low-frequency height offset scaled by {@code deckVar}. */
    public static float baseY(double wx, double wz, double sX, double sZ, float bandBottom, float deckVar) {
        float fx = (float) (wx - sX) + CloudField.seedOffX;
        float fz = (float) (wz - sZ) + CloudField.seedOffZ;
        float undulate = (CloudNoise.vnoise2(fx * 0.0012f, fz * 0.0012f) - 0.5f) * 30f
                + (CloudNoise.fbm2(fx * 0.006f, fz * 0.006f, 2) - 0.5f) * 26f;
        // 2.6667 ≈ 1 / 0.375. A noise value of 0 lowers the base by deckVar, 0.375 leaves it
        // unchanged, and 0.75 raises it by deckVar.
        float hOff = (CloudNoise.fbm2(fx * 0.0002f + 413f, fz * 0.0002f + 29f, 2) - 0.375f)
                * 2.6667f * deckVar;
        return bandBottom + undulate + hOff;
    }

    /** Flat cap plane above the cloud band. */
    public static float capY(float bandBottom, float bandTop, float deckVar) {
        // Worked numbers: bottom 100 and top 140 give max(220, 248 + deckVar).
        return Math.max(bandTop + (bandTop - bandBottom) * 2f,
                bandBottom + 28f + deckVar + 120f);
    }

    /** Wind unit direction at reference height {@code h}, veered by {@code veerRad * h}. */
    public static float[] windAtH(float windDir, float veerRad, float h) {
        float a = windDir + veerRad * h;
        return new float[] {(float) Math.cos(a), (float) Math.sin(a)};
    }

    /** Shear scale from wind speed relative to 0.3, clamped to [0.45, 2.2]. */
    public static float tiltScale(double windSpeed) {
        // A speed of 0.3 gives scale 1. A speed of 0.1 gives 0.33, which is raised to 0.45.
        double s = windSpeed / 0.3;
        return (float) (s < 0.45 ? 0.45 : s > 2.2 ? 2.2 : s);
    }

    /**
     * Horizontal displacement at reference height {@code h}: the veering wind
     * direction integrated over four midpoint samples up to {@code h}.
     */
    public static float[] shearAt(float windDir, float veerRad, float shearBlocks, float h) {
        float ax = 0f, az = 0f;
        for (int i = 0; i < 4; i++) {
            // The midpoints are h/8, 3h/8, 5h/8 and 7h/8, and their sum is 2h. With no veer, the
            // result is h² * shearBlocks along the wind, so h = 1 shifts by exactly shearBlocks.
            float t = (i + 0.5f) * 0.25f * h;
            float a = windDir + veerRad * t;
            ax += (float) Math.cos(a) * t;
            az += (float) Math.sin(a) * t;
        }
        float s = 0.5f * h * shearBlocks;
        return new float[] {ax * s, az * s};
    }

    /** Updraft width multiplier at reference height {@code h}: narrows above
     *  the base, then widens again toward the top. */
    public static float updraftWaist(float h) {
        float narrow = lerp(1.15f, 0.84f, smoothstep(0.01f, 0.14f, h));
        return lerp(narrow, 1.25f, smoothstep(0.52f, 0.90f, h));
    }

    /** Height where the anvil starts spreading: lower for thicker anvils. */
    public static float capOnset(float anvilThickness) {
        float t = anvilThickness / 600f;
        // lerp does not clamp, so t above 1 goes past 0.30. At the 1.5 limit the onset is 0.72 -
        // 0.63 = 0.09.
        t = t < 0f ? 0f : (t > 1.5f ? 1.5f : t);
        return lerp(0.72f, 0.30f, t);
    }

    /** Anvil spread fraction at {@code h}, ramping from {@code onset} to 0.94. */
    public static float capSpreadFrac(float onset, float h) {
        return smoothstep(onset, 0.94f, h);
    }

    /**
     * Tower wander at reference height {@code h}: returns (nudgeX, nudgeZ,
     * radiusMultiplier). The horizontal shift fades in between h=0.02 and 0.62.
     */
    public static float[] towerWander(float h) {
        float wx = CloudNoise.fbm2(h * 4.3f, 7f, 2) - 0.375f;
        float wz = CloudNoise.fbm2(19f, h * 3.9f, 2) - 0.375f;
        float rmul = 0.7f + 1.05f * CloudNoise.fbm2(h * 5.1f, 41f, 2);
        // The shift fades in with height, scaled by 900, and reaches full size from h = 0.62.
        float sw = 900f * smoothstep(0.02f, 0.62f, h);
        return new float[] {wx * sw, wz * sw, rmul};
    }

    /**
     * Same envelope as {@link #cellBoost}, with each cell's radius scaled by
     * {@code rs}.
     */
    public static float cellLiftR(double wx, double wz, List<CloudLayerSnapshot> cells, float rs) {
        float best = 0f;
        for (CloudLayerSnapshot c : cells) {
            float rad = c.radius() * rs;
            if (rad <= 0f) continue;
            double dx = wx - c.x();
            double dz = wz - c.z();
            double d2 = dx * dx + dz * dz;
            // Beyond ~1.35r the envelope is zero, so skip before fbm2 + sqrt
            if (d2 > (double) rad * rad * 1.83) continue;
            float d = (float) Math.sqrt(d2);
            float phx = (float) (c.x() * 0.0003);
            float phz = (float) (c.z() * 0.0003);
            float seed = (c.seed() & 0xFFFF) / 100f;
            float edge = 1f;
            if (d > rad * 0.30f) {
                float lump = CloudNoise.fbm2((float) wx * 0.004f + seed, (float) wz * 0.004f - seed, 2);
                edge = smoothstep(rad * (0.85f + 0.5f * lump), rad * 0.30f, d);
            }
            float interior = 0.55f
                    + 0.95f * CloudNoise.fbm2((float) wx * 0.0015f + phx + 5f,
                            (float) wz * 0.0015f + phz + 19f, 3);
            if (interior > 1.4f) interior = 1.4f;
            float w = Math.max(c.coverage(), c.precip());
            best = Math.max(best, w * edge * interior);
        }
        return best;
    }

    /** Saturation deficit profile over reference height {@code h}. */
    public static float satDeficit(float h) {
        float d = lerp(0.58f, 0.78f, smoothstep(0f, 0.26f, h));
        d = lerp(d, 0.56f, smoothstep(0.28f, 0.44f, h));
        d = lerp(d, 0.80f, smoothstep(0.62f, 0.76f, h));
        d = lerp(d, 0.42f, smoothstep(0.80f, 0.89f, h));
        return lerp(d, 1.2f, smoothstep(0.92f, 1.0f, h));
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static float sizeFactor(double wx, double wz, float cellFrac) {
        return sizeFactor(wx, wz, cellFrac, CloudField.scrollX, CloudField.scrollZ);
    }

    /** Cloud size factor from two size noise fields, pulled toward 1 by {@code cellFrac}. */
    public static float sizeFactor(double wx, double wz, float cellFrac, double sX, double sZ) {
        float fx = (float) (wx - sX) + CloudField.seedOffX;
        float fz = (float) (wz - sZ) + CloudField.seedOffZ;
        float sizeV = smoothstep(0.1f, 0.65f, CloudNoise.fbm2(fx * 0.00028f + 153f, fz * 0.00028f + 71f, 2));
        float sizeC = CloudNoise.fbm2(fx * 0.0014f + 87f, fz * 0.0014f + 211f, 2);
        float base = 0.35f + 0.68f * sizeV;
        // cellFrac is clamped first. At 1 the size term becomes 1, and only sizeC still varies.
        cellFrac = cellFrac < 0f ? 0f : (cellFrac > 1f ? 1f : cellFrac);
        return (base + (1f - base) * cellFrac) * (0.45f + 1.25f * sizeC);
    }

    /** Deck density at relative height {@code h}; zero outside (0,1). */
    public static float deckDensity(float covT, float h) {
        if (h <= 0f || h >= 1f) return 0f;
        // The falling ramp gives full density up to h = 0.5 and reaches 0 at the top.
        return covT * smoothstep(0f, 0.16f, h) * smoothstep(1f, 0.5f, h);
    }

    /** Fraction of {@code span} a column reaches, from ambient coverage and lift. */
    public static float columnReach(float amb, float lift, float span, float bandBottom, float bandTop,
                                    float sizeF, float domeCurve) {
        float bandDepth = bandTop - bandBottom;
        // The max keeps pow's base non-negative, because a negative base with a fractional
        // exponent gives NaN.
        float cumul = bandDepth * (0.18f + 0.62f * (float) Math.pow(Math.max(amb, 0f), domeCurve)) * sizeF;
        float t = smoothstep(0.04f, 0.62f, lift);
        // The floor of 1 keeps a zero or tiny span from dividing to infinity.
        float r = lerp(cumul / Math.max(span, 1f), 1f, t);
        return r < 0.02f ? 0.02f : (r > 1f ? 1f : r);
    }

    public static float capLift(double wx, double wz, List<CloudLayerSnapshot> cells,
                                float h, float windDir, float veerRad, float anvilAmount,
                                float anvilReach, float anvilWidth, float anvilThickness,
                                float towerWidth) {
        float[] w = towerWander(h);
        double pcx = wx + w[0], pcz = wz + w[1];
        float rs = updraftWaist(h) * w[2] * towerWidth;
        float own = cellLiftR(pcx, pcz, cells, rs);
        // Anvil spread follows the same onset as the cap geometry
        float s = capSpreadFrac(capOnset(anvilThickness), h) * anvilAmount;
        // Without anvil spread the 15 upwind taps below are skipped.
        if (s <= 0f) return own;
        float[] wd = windAtH(windDir, veerRad, h);
        // This is the wind direction rotated by 90°, used as the crosswind axis.
        float pvx = -wd[1], pvz = wd[0];
        float reach = anvilReach * 900f * s;
        float wide = anvilWidth * 300f * s;
        float l = own;
        // 5 taps upwind along the wind, each also sampled to both crosswind sides
        for (int i = 1; i <= 5; i++) {
            float f = i / 5f;
            // The weight falls from 0.98 at the first tap to 0.5 at the farthest.
            float wt = 1f - 0.5f * f * f;
            double ux = pcx - wd[0] * (reach * f), uz = pcz - wd[1] * (reach * f);
            float lw = wide * f;
            l = Math.max(l, cellLiftR(ux, uz, cells, rs) * wt);
            l = Math.max(l, cellLiftR(ux + pvx * lw, uz + pvz * lw, cells, rs) * wt * 0.85f);
            l = Math.max(l, cellLiftR(ux - pvx * lw, uz - pvz * lw, cells, rs) * wt * 0.85f);
        }
        return l;
    }

    /** Elevated-layer density at relative height {@code h}: 3D noise above the
     *  saturation deficit, scaled by the slow bias and overcast. */
    public static float elevatedAt(float fx, float fz, float h, float slow, float overcast) {
        float prof = CloudNoise.fbm3v(fx * 0.00075f, fz * 0.00075f, h * 2.3f, 3f);
        float syn = lerp(0.35f, 1.15f, smoothstep(-0.55f, 0.35f, slow));
        // Density ramps from 0 at the deficit to full 0.2 above it.
        float d = (prof - satDeficit(h)) / 0.2f;
        d = d < 0f ? 0f : (d > 1f ? 1f : d);
        return d * syn * overcast * 1.1f;
    }

    /** The slow coverage terms of {@link CloudField#coverage}: dynamic, overcast,
     *  wetness and size biases. */
    public static float slowBias(float fx, float fz, double time, float wet) {
        // These terms must stay in step with CloudField.coverage(), or the high cloud layer drifts
        // away from the deck it mirrors.
        float t = (float) (time % 1_200_000.0);
        float dyn = (CloudNoise.fbm2(fx * 0.0004f + (float) (t * 0.000006), fz * 0.0004f + (float) (t * 0.0000048), 3)
                - 0.5f) * 0.4f;
        float overcast = (CloudNoise.fbm2(fx * 0.00006f + 88f + t * 0.000001f, fz * 0.00006f + 12f, 3) - 0.5f) * 1.3f;
        float wetBias = (wet - 0.5f) * 0.45f;
        float sizeR = CloudNoise.fbm2(fx * 0.00028f + 153f, fz * 0.00028f + 71f, 2);
        return dyn + overcast + wetBias + (sizeR - 0.375f) * 0.55f;
    }

    public static boolean anyCellNear(double wx, double wz, List<CloudLayerSnapshot> cells, float slack) {
        for (CloudLayerSnapshot c : cells) {
            // The test uses 1.4 times the radius plus slack. A negative slack can shrink the test
            // circle.
            float r = c.radius() * 1.4f + slack;
            double dx = wx - c.x(), dz = wz - c.z();
            if (dx * dx + dz * dz <= (double) r * r) return true;
        }
        return false;
    }
}
