package com.dordazo.client.radar;

import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.network.WeatherCellSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Storm warning polygons for the radar: a warning around each tornado,
 * colored by its strength, and a watch over each severe cell that has no
 * tornado. Footprints are elongated along the storm's motion and
 * re-roughened every update interval.
 */
public final class RadarWarnings {
    /** The warning-color ladder. */
    public static final int WATCH_COLOR = 0xFFFFE000;   // yellow
    public static final int WARNING_COLOR = 0xFFFF2A2A; // red
    public static final int EMERGENCY_COLOR = 0xFFFF35C8; // pink-magenta
    /** Catastrophe-strength vortices get BLACK corners. */
    public static final int CATASTROPHE_COLOR = 0xFF000000;
    /** Peak sustained wind (m/s) at catastrophe strength. */
    public static final float CATASTROPHE_WIND_MS = 156.46375f;

    /** Length multiplier applied to the warning geometry. */
    public static final double SIZE_SCALE = 4.0;

    private RadarWarnings() {}

    /** Four world corners: two rear, then two front. */
    public record WarnPoly(double[] xs, double[] zs, int argb) {}

    /** Cached output + the inputs that built it. */
    private static List<WarnPoly> cache = new ArrayList<>();
    /**
     * The sentinel time and a count of -1 force a compute on the first call.
     */
    private static long lastCompute = Long.MIN_VALUE;
    private static int lastCount = -1;

    /**
     * Reuses the cached polygons until the update interval elapses, time
     * runs backwards, or the number of tornadoes and severe cells changes.
     * The seed time-bucket rolls at the same interval.
     */
    public static List<WarnPoly> get(List<WeatherCellSnapshot> cells, List<TornadoSnapshot> torns,
                                     float windDir, long now) {
        int interval = WeatherConfig.radarWarningUpdateTicks();
        // Tornadoes plus severe cells: a change forces a recompute.
        int count = torns.size();
        for (WeatherCellSnapshot c : cells) {
            if (c.severe()) count++;
        }
        // Going backwards in time, e.g. after a level change, rebuilds instead of waiting out the
        // interval.
        if (lastCompute == Long.MIN_VALUE || now < lastCompute
                || now - lastCompute >= interval || count != lastCount) {
            // The max guards against an interval of 0. With an interval of 100, tick 1234 falls in
            // bucket 12.
            cache = compute(cells, torns, windDir, now / Math.max(1, interval));
            lastCompute = now;
            lastCount = count;
        }
        // Returns the same shared list instance until the next recompute.
        return cache;
    }

    /** The EF rating a peak sustained wind earns, via {@link TornadoEntity#efFromPeakWind}. */
    public static int ef(float peakWindMs) {
        return TornadoEntity.efFromPeakWind(peakWindMs);
    }

    /**
     * Pure geometry: where to warn, for current storm state. {@code bucket}
     * re-seeds each footprint's roughness so it re-rolls over time.
     */
    public static List<WarnPoly> compute(List<WeatherCellSnapshot> cells, List<TornadoSnapshot> torns,
                                         float windDir, long bucket) {
        List<WarnPoly> out = new ArrayList<>();
        // windDir is in radians, measured from +X toward +Z.
        double windX = Math.cos(windDir);
        double windZ = Math.sin(windDir);

        for (TornadoSnapshot t : torns) {
            int e = ef(t.peakWind());
            // Catastrophe strength overrides the EF ladder outright.
            int color = t.peakWind() >= CATASTROPHE_WIND_MS ? CATASTROPHE_COLOR
                    // EF0-EF2 → Warning (red); EF3+ → Emergency (pink).
                    : e <= 2 ? WARNING_COLOR : EMERGENCY_COLOR;
            // Heading for the footprint comes from the nearby severe cell,
            // wind as the fallback.
            WeatherCellSnapshot host = nearestSevere(cells, t.x(), t.z());
            // Without a host cell within range, a 180-block radius and the wind heading are used.
            float radius = host != null ? host.radius() : 180f;
            double vx = host != null ? host.velX() : windX;
            double vz = host != null ? host.velZ() : windZ;
            out.add(poly(t.x(), t.z(), radius, vx, vz, color, bucket));
        }
        // Severe cells without a tornado of their own get a watch.
        for (WeatherCellSnapshot c : cells) {
            // Severe cells with a tornado inside twice their radius were already covered by that
            // tornado's warning.
            if (!c.severe() || cellHasTornado(c, torns)) continue;
            out.add(poly(c.x(), c.z(), c.radius(), c.velX(), c.velZ(), WATCH_COLOR, bucket));
        }
        return out;
    }

    private static WeatherCellSnapshot nearestSevere(List<WeatherCellSnapshot> cells, double x, double z) {
        WeatherCellSnapshot best = null;
        double bestD = Double.MAX_VALUE;
        for (WeatherCellSnapshot c : cells) {
            if (!c.severe()) continue;
            double dx = c.x() - x, dz = c.z() - z;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Within twice the cell's radius: the vortex belongs to it.
            if (d <= c.radius() * 2 && d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private static boolean cellHasTornado(WeatherCellSnapshot c, List<TornadoSnapshot> torns) {
        for (TornadoSnapshot t : torns) {
            double dx = t.x() - c.x(), dz = t.z() - c.z();
            // Any tornado within twice the cell's radius counts as the cell's own.
            if (Math.sqrt(dx * dx + dz * dz) <= c.radius() * 2) return true;
        }
        return false;
    }

    /**
     * One roughened, elongated footprint: a narrow rear edge just behind
     * (x, z) and a wider front edge pushed downstream along (vx, vz).
     * The radius is scaled by SIZE_SCALE first.
     */
    private static WarnPoly poly(double x, double z, float radiusBlocks,
                                 double vx, double vz, int color, long bucket) {
        // Seeded per footprint and time-bucket: a polygon re-roughens every
        // interval so the boxes visibly "evolve" rather than sit frozen.
        Random rnd = new Random(bucket * 1099087573L ^ (long) x * 73856093L ^ (long) z * 19349663L);
        // Random size variation for the front width and forward reach.
        double sizeVar = 0.85 + rnd.nextDouble() * 0.5;
        // A 180-block cell becomes 720 at SIZE_SCALE 4.
        float radius = (float) (radiusBlocks * SIZE_SCALE);
        double sp = Math.sqrt(vx * vx + vz * vz);
        // A stationary storm falls back to heading +X.
        double dx = sp > 1e-5 ? vx / sp : 1;
        double dz = sp > 1e-5 ? vz / sp : 0;
        // The direction rotated 90°.
        double px = -dz, pz = dx; // perpendicular

        // Half-widths of the front and rear edges.
        double front = radius * (1.5 + 0.5 * rnd.nextDouble()) * sizeVar;
        // Rear half-width ranges from 0.55–0.9 × radius.
        double back = radius * (0.55 + 0.35 * rnd.nextDouble());
        // Rear edge sits just behind the center; the front is pushed downstream
        // by the cell size plus the storm speed, and shifted sideways at random.
        double reachFwd = (radius * 3.0 + sp * 400 * SIZE_SCALE) * sizeVar;
        // The lateral shift is within ±0.35 × radius.
        double asym = (rnd.nextDouble() - 0.5) * radius * 0.7; // lateral, boxes lean L or R equally
        double bx = x - dx * radius * 0.5;
        double bz = z - dz * radius * 0.5;
        double fx = x + dx * reachFwd + px * asym;
        double fz = z + dz * reachFwd + pz * asym;
        // Each coordinate jitters by up to ±radius/8.
        double j = radius * 0.25;
        // Corners run rear +perp, rear −perp, front −perp, front +perp, so consecutive corners
        // trace the outline without crossing.
        double[] xs = {
                bx + px * back + (rnd.nextDouble() - 0.5) * j,
                bx - px * back + (rnd.nextDouble() - 0.5) * j,
                fx - px * front + (rnd.nextDouble() - 0.5) * j,
                fx + px * front + (rnd.nextDouble() - 0.5) * j};
        double[] zs = {
                bz + pz * back + (rnd.nextDouble() - 0.5) * j,
                bz - pz * back + (rnd.nextDouble() - 0.5) * j,
                fz - pz * front + (rnd.nextDouble() - 0.5) * j,
                fz + pz * front + (rnd.nextDouble() - 0.5) * j};
        return new WarnPoly(xs, zs, color);
    }

    /**
     * Clip a segment to an axis-aligned window (Liang–Barsky), so
     * disc-centred geometry can be drawn fully inside the radar and never
     * paint over the bezel ring. Returns {x0, y0, x1, y1} or null when the
     * segment lies entirely outside.
     */
    public static float[] clip(float x0, float y0, float x1, float y1, float min, float max) {
        float dx = x1 - x0, dy = y1 - y0;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {x0 - min, max - x0, y0 - min, max - y0};
        float u0 = 0, u1 = 1;
        for (int i = 0; i < 4; i++) {
            // A segment parallel to this boundary is rejected only if it lies on the outside.
            if (p[i] == 0) {
                if (q[i] < 0) return null; // parallel and outside
            } else {
                float u = q[i] / p[i];
                // A negative p marks entry, which raises u0; a positive p marks exit, which lowers
                // u1. If they cross, the segment misses the window.
                if (p[i] < 0) {
                    if (u > u1) return null;
                    if (u > u0) u0 = u;
                } else {
                    if (u < u0) return null;
                    if (u < u1) u1 = u;
                }
            }
        }
        // Clipping (-300,0)→(100,0) to ±200 gives u0 = 0.25, so the result starts at (-200,0).
        return new float[]{x0 + u0 * dx, y0 + u0 * dy, x0 + u1 * dx, y0 + u1 * dy};
    }
}
