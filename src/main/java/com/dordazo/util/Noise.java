package com.dordazo.util;

/** Tiny deterministic value-noise helpers. */
public final class Noise {
    private Noise() {}

    /** Hashed pseudo-random value in [0,1) for an integer-ish lattice point. */
    public static float hash(float x, float y) {
        float h = x * 127.1f + y * 311.7f;
        // The large multiplier spreads small differences in sin across the fraction, so nearby
        // lattice points get unrelated values.
        h = (float) Math.sin(h) * 43758.5453f;
        return h - (float) Math.floor(h);
    }

    /** Smooth 2D value noise in [0,1] (bilinear + smoothstep). */
    public static float value(float x, float y) {
        float xi = (float) Math.floor(x), yi = (float) Math.floor(y);
        float xf = x - xi, yf = y - yi;
        float u = xf * xf * (3f - 2f * xf), v = yf * yf * (3f - 2f * yf);
        float a = hash(xi, yi), b = hash(xi + 1, yi), c = hash(xi, yi + 1), d = hash(xi + 1, yi + 1);
        return lerp(lerp(a, b, u), lerp(c, d, u), v);
    }

    /** Fractal value noise (fbm) ~[0,1]. */
    public static float fbm(float x, float y, int octaves) {
        float v = 0f, amp = 0.5f, freq = 1f;
        // With octaves ≤ 0 the result is 0. After n octaves the total weight is 1−2⁻ⁿ. Because the
        // frequency factor is 2.02 rather than 2, successive lattices do not line up.
        for (int i = 0; i < octaves; i++) {
            v += amp * value(x * freq, y * freq);
            freq *= 2.02f;
            amp *= 0.5f;
        }
        return v;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
