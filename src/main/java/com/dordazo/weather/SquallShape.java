package com.dordazo.weather;

import com.dordazo.util.CloudNoise;

/**
 * The squall line's geometry, a deterministic function of a few simulation fields:
 * a bowed, noise-displaced front arc with a rain band trailing behind it.
 *
 * <p>Sign convention: rain falls <em>behind</em> the front, i.e. on the side away from
 * {@code heading}.
 */
public final class SquallShape {

    private SquallShape() {}

    /** Distance (blocks) ahead of the front arc over which rain fades in. */
    private static final double LEAD_IN = 10.0;

    /** Three-octave fbm2, rescaled. */
    private static float fbm2n(double wx, double wz) {
        return CloudNoise.fbm2((float) wx, (float) wz, 3) * 1.142857f;
    }

    /** The front arc's displacement along the heading: the bow plus a noise wiggle. */
    private static double arcAt(double t, double along, double length, double depth, double bow,
                                double seed) {
        double ampA = Math.min(depth * 0.45, length * 0.14);
        double arcN = fbm2n(along * 0.0018 + seed, seed * 0.37) - 0.5f;
        // The bow pulls the ends back by bow blocks relative to the middle, at t = ±1. Example:
        // depth 200 and length 1000 give ampA = min(90, 140) = 90.
        return -bow * t * t + arcN * ampA;
    }

    /**
     * Precipitation {@code strength} (0..1) at block {@code (px,pz)}.
     */
    public static float precipAt(double sx, double sz, double heading, double length,
                                 double depth, double bow, double seed, float intensity,
                                 double px, double pz) {
        if (intensity <= 0.01f || length <= 1.0 || depth <= 1.0) return 0f;

        double fx = Math.cos(heading), fz = Math.sin(heading);
        // The forward axis rotated +90°. Heading 0 gives forward (1, 0) and right (0, 1).
        double rx = -fz, rz = fx;     // along-line (right) axis
        double dx = px - sx, dz = pz - sz;
        double along = dx * rx + dz * rz;
        double ahead = dx * fx + dz * fz;   // +ahead = in front of the line's midpoint

        double halfL = length * 0.5;
        if (Math.abs(along) > halfL) return 0f;
        // In [-1, 1] after the length check above; the ends are at ±1.
        double t = along / halfL;
        double absT = Math.abs(t);

        // Cosine fade over the outer part of each end.
        double endFade = (absT <= 0.45) ? 1.0
                : 0.5 + 0.5 * Math.cos(Math.PI * clamp((absT - 0.45) / 0.55, 0.0, 1.0));

        // behind0 is a cheap gate against the noise-free arc, padded by the noise amplitude,
        // so far-away columns skip the fbm.
        double behind0 = -bow * t * t - ahead;
        // Same formula as ampA in arcAt; change both together.
        double amp = Math.min(depth * 0.45, length * 0.14);
        if (behind0 < -LEAD_IN - amp * 0.5 || behind0 > depth + amp * 0.5) return 0f;

        double behind = arcAt(t, along, length, depth, bow, seed) - ahead;
        // A negative value means ahead of the arc, allowed up to LEAD_IN blocks.
        if (behind < -LEAD_IN || behind > depth) return 0f;

        // Per-column trailing depth, scalloped by broad noise.
        double dEff = depth * clamp(0.42 + 1.05 * fbm2n(along * 0.0013 + 411.0 + seed, seed * 0.29), 0.35, 1.25);
        if (behind > dEff) return 0f;

        // Soft leading edge at the arc, quadratic taper toward the trailing edge.
        double front = smoothstep(-LEAD_IN, dEff * 0.10, behind);
        double u = behind / dEff;
        double tail = 1.0 - u * u;

        // Two noise layers at different scales break the band into cells; every coordinate
        // is offset by the per-line seed so no two lines share a layout.
        float band =
                fbm2n(along * 0.0014 + 31.0 + seed, behind * 0.0014 + seed * 0.61) * 0.60f
              + fbm2n(along * 0.009 + 7.0 - seed, behind * 0.008 + 19.0 + seed * 0.13) * 0.40f;
        // The upper bound of 1.4 lets texture push the product past 1; the final clamp caps it.
        double tex = clamp((band - 0.12) / 0.44, 0.0, 1.40);

        float s = (float) (intensity * front * tail * endFade * tex);
        return s < 0f ? 0f : (s > 1f ? 1f : s);
    }

    /**
     * Coverage and precipitation at a block: {@code out[0]} = cloud coverage,
     * {@code out[1]} = the same value {@link #precipAt} returns. Allocation-free.
     */
    public static void covPrecipAt(double sx, double sz, double heading, double length,
                                   double depth, double bow, double seed, float intensity,
                                   double px, double pz, float[] out) {
        out[0] = 0f;
        out[1] = 0f;
        // Every early return leaves both outputs at 0.
        if (intensity <= 0.01f || length <= 1.0 || depth <= 1.0) return;

        double fx = Math.cos(heading), fz = Math.sin(heading);
        double rx = -fz, rz = fx;     // along-line (right) axis
        double dx = px - sx, dz = pz - sz;
        double along = dx * rx + dz * rz;
        double ahead = dx * fx + dz * fz;   // +ahead = in front of the line's midpoint

        double halfL = length * 0.5;
        if (Math.abs(along) > halfL) return;
        double t = along / halfL;
        double absT = Math.abs(t);

        double endFade = (absT <= 0.45) ? 1.0
                : 0.5 + 0.5 * Math.cos(Math.PI * clamp((absT - 0.45) / 0.55, 0.0, 1.0));

        // Same gates as precipAt.
        double behind0 = -bow * t * t - ahead;
        double amp = Math.min(depth * 0.45, length * 0.14);
        if (behind0 < -LEAD_IN - amp * 0.5 || behind0 > depth + amp * 0.5) return;

        double behind = arcAt(t, along, length, depth, bow, seed) - ahead;
        if (behind < -LEAD_IN || behind > depth) return;

        double dEff = depth * clamp(0.42 + 1.05 * fbm2n(along * 0.0013 + 411.0 + seed, seed * 0.29), 0.35, 1.25);
        if (behind > dEff) return;

        double front = smoothstep(-LEAD_IN, dEff * 0.10, behind);
        double u = behind / dEff;
        double tail = 1.0 - u * u;

        // Must stay identical to precipAt's band expression so out[1] matches it.
        float band =
                fbm2n(along * 0.0014 + 31.0 + seed, behind * 0.0014 + seed * 0.61) * 0.60f
              + fbm2n(along * 0.009 + 7.0 - seed, behind * 0.008 + 19.0 + seed * 0.13) * 0.40f;
        double tex = clamp((band - 0.12) / 0.44, 0.0, 1.40);

        float rain = (float) (intensity * front * tail * endFade * tex);
        out[1] = (rain < 0f) ? 0f : (rain > 1f ? 1f : rain);

        // Coverage uses the full line depth rather than dEff and tapers linearly behind the front.
        double anvilTail = 1.0 - behind / depth;
        float convective = (float) (intensity * endFade * smoothstep(-LEAD_IN, depth * 0.04, behind)
                * (0.42 + 0.58 * anvilTail) * (0.72 + 0.50 * band));
        out[0] = (convective < 0f) ? 0f : (convective > 1f ? 1f : convective);
    }

    /** Signed distance from block {@code (px,pz)} behind the front arc, matching {@code precipAt}'s behind axis. */
    public static double distanceBehindFront(double sx, double sz, double heading, double length,
                                             double depth, double bow, double seed,
                                             double px, double pz) {
        double fx = Math.cos(heading), fz = Math.sin(heading);
        double rx = -fz, rz = fx;
        double dx = px - sx, dz = pz - sz;
        double along = dx * rx + dz * rz;
        double ahead = dx * fx + dz * fz;
        // The floor of 1 avoids division by zero. t is clamped, so columns past the ends use the
        // end arc. There is no gating, so a value exists everywhere.
        double halfL = Math.max(1.0, length * 0.5);
        double t = Math.max(-1.0, Math.min(1.0, along / halfL));
        return arcAt(t, along, length, depth, bow, seed) - ahead;
    }

    /** Estimated horizontal wind speed (m/s) near the squall line, strongest just behind the front. */
    public static double windMsAt(double sx, double sz, double heading, double length,
                                  double depth, double bow, double seed, float intensity,
                                  double px, double pz, double maxWindMs) {
        float p = precipAt(sx, sz, heading, length, depth, bow, seed, intensity, px, pz);
        // No wind where precipitation is negligible. precipAt's gates also bound where wind can be
        // non-zero.
        if (p <= 0.01f) return 0.0;
        double behind = distanceBehindFront(sx, sz, heading, length, depth, bow, seed, px, pz);
        // 1 at the front, falling to 0 at 45% of the depth behind it.
        double frontal = 1.0 - Math.max(0.0, Math.min(1.0, behind / Math.max(1.0, depth * 0.45)));
        // The wind never drops below 35% of the frontal peak while rain is present.
        return maxWindMs * intensity * (0.35 + 0.65 * frontal) * p;
    }

    /**
     * The world (x,z) of the front at along-line coord {@code t} in [-1,1], using the same
     * arc as {@link #precipAt}.
     */
    public static double[] frontPoint(double sx, double sz, double heading, double length,
                                      double depth, double bow, double seed, double t) {
        double fx = Math.cos(heading), fz = Math.sin(heading);
        double rx = -fz, rz = fx;
        // Inverse of precipAt's t = along / halfL, so the same noise sample is used.
        double along = t * length * 0.5;
        double arc = arcAt(t, along, length, depth, bow, seed);
        return new double[] {
                sx + rx * along + fx * arc,
                sz + rz * along + fz * arc};
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static double smoothstep(double e0, double e1, double x) {
        double v = (x - e0) / (e1 - e0);
        v = v < 0 ? 0 : (v > 1 ? 1 : v);
        return v * v * (3.0 - 2.0 * v);
    }
}
