/*
 * Generates deterministic noise for clouds. Hashes give a value in [0,1) at each integer lattice
 * corner, and value noise blends those corners with smoothstep weights. The fbm methods add
 * octaves at roughly double the frequency and half the amplitude each time. All methods are static
 * and stateless, so equal inputs give equal outputs.
 */
package com.dordazo.util;

/** Smooth 2-D + 3-D value noise (bilinear / trilinear) for clouds.
 *  Uses its own hash functions, separate from {@link Noise}. */
public final class CloudNoise {
    private CloudNoise() {}

    /**
     * For negative input the result wraps: fract(-0.25) is 0.75 because floor gives -1.
     */
    private static float fract(float x) { return x - (float) Math.floor(x); }

    public static float hash2(float px, float py) {
        float x = fract(px * 127.1f), y = fract(py * 311.7f);
        float d = x * (x + 34.56f) + y * (y + 34.56f);
        x += d; y += d; return fract(x * y);
    }

    public static float vnoise2(float px, float py) {
        float ix = (float) Math.floor(px), iy = (float) Math.floor(py);
        float fx = px - ix, fy = py - iy;
        // Smoothstep flattens the weight near cell edges: 0.5 stays 0.5 and 0.25 becomes 0.15625.
        fx = fx * fx * (3f - 2f * fx); fy = fy * fy * (3f - 2f * fy);
        float a = hash2(ix, iy), b = hash2(ix + 1, iy), c = hash2(ix, iy + 1), d = hash2(ix + 1, iy + 1);
        return lerp(lerp(a, b, fx), lerp(c, d, fx), fy);
    }

    public static float fbm2(float px, float py, int oct) {
        float v = 0f, amp = .5f;
        // At most six octaves run, so an oct above 6 acts as 6 and an oct of 0 or less returns 0.
        // The amplitudes sum to 0.984375.
        for (int i = 0; i < 6 && i < oct; i++) {
            v += amp * vnoise2(px, py); px = px * 2.02f + 11.3f; py = py * 2.02f + 7.7f; amp *= .5f;
        }
        return v;
    }

    private static float hash3(float px, float py, float pz) {
        float x = fract(px * .3183099f + .71f), y = fract(py * .3183099f + .11f), z = fract(pz * .3183099f + .42f);
        x *= 17f; y *= 17f; z *= 17f;
        return fract(x * y * z * (x + y + z));
    }

    public static float vnoise3(float px, float py, float pz) {
        float ix = (float) Math.floor(px), iy = (float) Math.floor(py), iz = (float) Math.floor(pz);
        float fx = px - ix, fy = py - iy, fz = pz - iz;
        fx = fx * fx * (3f - 2f * fx); fy = fy * fy * (3f - 2f * fy); fz = fz * fz * (3f - 2f * fz);
        float c000 = hash3(ix, iy, iz), c100 = hash3(ix + 1, iy, iz), c010 = hash3(ix, iy + 1, iz), c110 = hash3(ix + 1, iy + 1, iz);
        float c001 = hash3(ix, iy, iz + 1), c101 = hash3(ix + 1, iy, iz + 1), c011 = hash3(ix, iy + 1, iz + 1), c111 = hash3(ix + 1, iy + 1, iz + 1);
        return lerp(lerp(lerp(c000, c100, fx), lerp(c010, c110, fx), fy),
                    lerp(lerp(c001, c101, fx), lerp(c011, c111, fx), fy), fz);
    }

    /** 3-D fbm with a fractional octave count (at most five); the last octave is weighted by its fraction. */
    public static float fbm3v(float px, float py, float pz, float oct) {
        float v = 0f, amp = .5f;
        for (int i = 0; i < 5; i++) {
            // For oct = 2.5, octaves 0 and 1 get w = 1 and octave 2 gets 0.5. Octave 3 clamps to 0
            // and ends the loop, so the result is 0.5n0 + 0.25n1 + 0.0625n2.
            float w = oct - i; w = w < 0 ? 0 : (w > 1 ? 1 : w);
            if (w <= 0f) break;
            v += amp * w * vnoise3(px, py, pz); px = px * 2.03f + 7.1f; py = py * 2.03f + 3.3f; pz = pz * 2.03f + 1.7f; amp *= .5f;
        }
        return v;
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
}
