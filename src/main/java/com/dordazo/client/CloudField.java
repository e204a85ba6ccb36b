package com.dordazo.client;

import com.dordazo.config.WeatherConfig;
import com.dordazo.util.CloudNoise;
import com.dordazo.util.Noise;

/**
 * Shared spatial noise fields for the cloud system: coverage, precipitation,
 * local wind and the high cloud layer, all sampled over a common set of world
 * coordinates.
 *
 * <p>{@link #coverage}, {@link #precip} and {@link #highCloudCoverage} are
 * <b>scroll-relative</b>: coordinates are taken relative to the scroll offsets
 * and shifted by the per-world seed offsets, so moving the scroll offsets
 * moves the whole field coherently.</p>
 *
 * <p>The cached inputs are {@code volatile} because they are written and read
 * from different threads.</p>
 */
public final class CloudField {

    private CloudField() {}

    // --- cached sync state for the no-arg helpers ---
    public static volatile double worldTime = 0.0;
    public static volatile double scrollX = 0.0;
    public static volatile double scrollZ = 0.0;
    public static volatile float windAngle = 0f;
    public static volatile float windSpeed = 0f;
    public static volatile float wetness = 0.5f;
    // Per-world offset of the noise sampling, derived from the world seed so
    // every world gets its own layout.
    public static volatile float seedOffX = 0f;
    public static volatile float seedOffZ = 0f;

    /** Hail threshold on the precipitation value and its ramp width. */
    public static final float HAIL_PRECIP = 0.8f;
    public static final float HAIL_RAMP = 0.2f;

    /** Seed → sampling offsets in [-100000, 100000). */
    public static float[] seedOffsets(long seed) {
        // Two independent mixes of the seed, each with its own xor constant and multiplier, so the
        // X and Z offsets don't move together. floorMod stays non-negative for negative h, which
        // keeps the result in [-100000, 100000).
        long h = (seed ^ 0x9E3779B97F4A7C15L) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        long g = (seed ^ 0x2545F4914F6CDD1DL) * 0x94D049BB133111EBL;
        g ^= g >>> 31;
        return new float[] {
                (float) Math.floorMod(h, 200_000L) - 100_000f,
                (float) Math.floorMod(g, 200_000L) - 100_000f
        };
    }

    /**
     * Slow drift of the wind field, shared by {@link #localWindAngle} and
     * {@link #windSpeedFactor}. The phase wraps with the time period so the
     * drift stays continuous in float precision.
     */
    private static double[] windFieldDrift(double time) {
        // 157080 * 0.00004 = 6.2832, about 2π, so the wrap lands on a full sine period and the
        // drift has no visible jump there.
        float ph = (float) (time % 157080.0 * 0.00004);
        return new double[] { Math.sin(ph) * 10000.0,
                Math.cos(ph) * 8000.0 };
    }

    /**
     * Local wind angle: a seeded deviation of up to about ±63° from the base
     * heading.
     */
    public static float localWindAngle(float baseAngle, double x, double z, double time) {
        double[] d = windFieldDrift(time);
        double sx = x + seedOffX - d[0], sz = z + seedOffZ - d[1];
        // (fbm - 0.5) * 2.2 spans ±1.1 rad, about ±63°, for noise in [0,1].
        return baseAngle + (CloudNoise.fbm2((float) (sx * 0.00007) + 53f, (float) (sz * 0.00007) + 17f, 2) - 0.5f) * 2.2f;
    }

    /** Wind speed scale: a cubic of a large-scale noise field, 0.15 in calm pockets. */
    public static float windSpeedFactor(double x, double z, double time) {
        double[] d = windFieldDrift(time);
        double sx = x + seedOffX - d[0], sz = z + seedOffZ - d[1];
        float f = CloudNoise.fbm2((float) (sx * 0.0005) + 19f, (float) (sz * 0.0005) + 71f, 2);
        // The cube keeps most of the field near the 0.15 floor and reserves high speeds for peaks.
        // For example, f = 0.5 gives 0.15 + 17.3 * 0.125 ≈ 2.31.
        return 0.15f + 17.3f * f * f * f;
    }

    public static float coverage(double wx, double wz,
                                 double sX, double sZ, double time, float windAngle,
                                 float wet) {
        // movement is carried by the scroll offsets in the coordinates
        float x = (float) (wx - sX) + seedOffX;
        float z = (float) (wz - sZ) + seedOffZ;
        // Domain warp: large-scale swirl so cell edges curl.
        double t = time % 1_200_000.0;
        float tm = (float) t;
        float warpX = CloudNoise.fbm2(x * 0.0011f + tm * 0.00004f, z * 0.0011f + 19f, 2) - 0.5f;
        float warpZ = CloudNoise.fbm2(x * 0.0011f + 53f, z * 0.0011f + tm * 0.000033f, 2) - 0.5f;
        float mx = x + warpX * 300f;
        float mz = z + warpZ * 300f;
        // Base cloud shapes, sampled in the warped domain.
        float base = CloudNoise.fbm2(mx * 0.0021f + 37f, mz * 0.0021f - 61f, 3);
        // Dynamic component: slowly time-shifted so cells evolve and dissipate.
        float dynX = x * 0.0004f + (float) (t * 0.000006);
        float dynZ = z * 0.0004f + (float) (t * 0.0000048);
        float dyn = (CloudNoise.fbm2(dynX, dynZ, 3) - 0.5f) * 0.4f;
        // Very large-scale overcast field with a slight time drift.
        float overcast = (CloudNoise.fbm2(x * 0.00006f + 88f + tm * 0.000001f, z * 0.00006f + 12f, 3) - 0.5f) * 1.3f;
        // Wetness nudges how overcast the sky is.
        float wetBias = (wet - 0.5f) * 0.45f;
        // Size field: low values thin the clouds out, high values fill them in.
        float sizeR = CloudNoise.fbm2(x * 0.00028f + 153f, z * 0.00028f + 71f, 2);
        // The constant -0.4 sets the threshold. sizeR is centred on 0.375, so an average size
        // field adds nothing.
        float v = base - 0.4f + dyn + overcast + wetBias + (sizeR - 0.375f) * 0.55f;
        // The narrow 0.24 ramp keeps cell edges crisp: v ≥ 0.24 is full cover. The result lies in
        // [0, overcast()].
        return clamp01(v / 0.24f) * WeatherConfig.overcast();
    }

    /**
     * Precipitation density [0,1]. Nothing falls below a coverage of 0.45, so
     * rain reads as scattered shafts within the deck.
     */
    public static float precip(double wx, double wz,
                               double sX, double sZ, double time, float windAngle,
                               float wet) {
        float cov = coverage(wx, wz, sX, sZ, time, windAngle, wet);
        // Returning early skips both noise samples wherever the deck is too thin to rain.
        if (cov < 0.45f) return 0f;
        float x = (float) (wx - sX) + seedOffX;
        float z = (float) (wz - sZ) + seedOffZ;
        // Shower structure: rt drifts the showers over time. `cell` gives patchy
        // rain within a cell, `conv` (larger scale) marks convective cores that
        // rain harder.
        float rt = (float) (time % 1_200_000.0 * 0.00012);
        float cell = Noise.fbm(x * 0.0022f + 200f + rt, z * 0.0022f - rt * 0.7f, 3);
        float conv = Noise.fbm(x * 0.00055f + 57f - rt * 0.4f, z * 0.00055f - 31f + rt * 0.3f, 3);
        // A core needs cov * conv above 0.40 and reaches full strength at 0.62.
        float cb = clamp01((cov * conv - 0.40f) / 0.22f); // convective cores
        // For example, cov = 1 and cell = 0.5 give (1.0 - 0.40) / 1.4 ≈ 0.43.
        float p = clamp01((cov * (0.30f + 1.4f * cell) - 0.40f) / 1.4f);
        // Convective cores add up to +0.35.
        return clamp01(p + cb * 0.35f);
    }

    /** Precipitation of one cell evaluated at an arbitrary world position. */
    public static float cellPrecip(double cx, double cz, float radius, float cellPrecip, double time,
                                   double x, double z) {
        // A non-positive precip or radius never rains, and this also avoids dividing by a zero
        // radius.
        if (cellPrecip <= 0f || radius <= 0f) return 0f;
        // Noise-jittered effective radius
        float er = radius * (0.6f + 0.55f * Noise.fbm((float) x * 0.0022f + 31f, (float) z * 0.0022f + 17f, 3));
        double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
        if (d >= er) return 0f;
        float cov = cellPrecip * (float) (1.0 - d / er);
        if (cov < 0.1f) return 0f;
        float rt = (float) (time % 1_200_000.0 * 0.00012);
        float cell = Noise.fbm((float) x * 0.0022f + 200f + rt, (float) z * 0.0022f - rt * 0.7f, 3);
        float conv = Noise.fbm((float) x * 0.00055f + 57f - rt * 0.4f, (float) z * 0.00055f - 31f + rt * 0.3f, 3);
        // These thresholds (0.28, 0.25) sit below precip()'s 0.40, so a cell's own rain starts at
        // lower density than the ambient field.
        float cb = clamp01((cov * conv - 0.28f) / 0.22f);
        float p = clamp01((cov * (0.30f + 1.4f * cell) - 0.25f) / 1.4f);
        return clamp01(p + cb * 0.35f);
    }

    // --- convenience helpers using the cached sync state ---

    public static float coverage(double wx, double wz) {
        // Each cached volatile is read on its own, so an update from another thread can mix old
        // and new values within one call.
        return coverage(wx, wz, scrollX, scrollZ, worldTime, windAngle, wetness);
    }

    public static float precip(double wx, double wz) {
        return precip(wx, wz, scrollX, scrollZ, worldTime, windAngle, wetness);
    }

    /**
     * Coverage of the elevated cloud layer: the strongest elevated density
     * over a set of reference heights, each sampled at its wind-sheared
     * position.
     */
    public static float highCloudCoverage(double wx, double wz) {
        float fx0 = (float) (wx - scrollX) + seedOffX;
        float fz0 = (float) (wz - scrollZ) + seedOffZ;
        // The slow bias does not depend on height, so it is computed once and shared by all
        // reference heights.
        float slow = CloudVolume.slowBias(fx0, fz0, worldTime, wetness);
        float overcast = WeatherConfig.overcast();
        float veer = (float) WeatherConfig.windVeerRad();
        float tilt = (float) WeatherConfig.stormTilt() * CloudVolume.tiltScale(windSpeed);
        float[] HS = {0.44f, 0.52f, 0.6f, 0.78f, 0.85f, 0.9f};
        float best = 0f;
        for (float h : HS) {
            float[] sh = CloudVolume.shearAt(windAngle, veer, tilt, h);
            best = Math.max(best, CloudVolume.elevatedAt(fx0 - sh[0], fz0 - sh[1], h,
                    slow, overcast));
        }
        return clamp01(best);
    }

    /** The cloud base Y at a world position, see {@link CloudVolume#baseY(double, double)}. */
    public static float baseAltitude(double wx, double wz) {
        return CloudVolume.baseY(wx, wz);
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
