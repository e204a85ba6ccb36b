package com.dordazo.client.radar;

import com.dordazo.config.WeatherConfig;
import com.dordazo.network.CycloneSnapshot;

/**
 * Cyclone warning zones: a coarse square grid where every cell a storm can touch is tagged with the
 * strongest wind tier any storm can reach inside it.
 */
public final class CycloneWarnings {
    private static final float MPH = 2.23694f;
    // Cells whose strongest wind stays below this are left clear.
    private static final float MIN_WIND_MS = 0.5f;
    public static final int TS_WATCH_COLOR = 0xFFFFE000;
    public static final int TS_WARNING_COLOR = 0xFFFF8C1A;
    public static final int CY_WATCH_COLOR = 0xFFFF2A2A;
    public static final int CY_WARNING_COLOR = 0xFFFF35C8;
    public static final int CATASTROPHE_COLOR = 0xFFFFFFFF;
    // Alpha of a cell's fill and of its faint lattice outline.
    public static final int FILL_ALPHA = 0x38;
    public static final int LATTICE_ALPHA = 0x60;
    // Bits in Cell.strongEdges: sides where the neighbouring cell has a different tier.
    public static final int EDGE_WEST = 1, EDGE_EAST = 2, EDGE_NORTH = 4, EDGE_SOUTH = 8;

    private CycloneWarnings() {}

    public static int gridSize() {
        // Cells are never smaller than 16 blocks, whatever the config says.
        return Math.max(16, WeatherConfig.cycloneWarningGridSize());
    }

    /** Tier by sustained wind: 1 up to 50 mph, 2 above 50, 3 above 75, 4 above 130, 5 above 190. */
    public static int tier(float windMs) {
        float mph = windMs * MPH;
        if (mph > 190f) {
            return 5;
        }
        if (mph > 130f) {
            return 4;
        }
        if (mph > 75f) {
            return 3;
        }
        if (mph > 50f) {
            return 2;
        }
        return 1;
    }

    /** Stronger outranks weaker; tiers 2 and 3 share a rank. */
    public static int tierRank(int tier) {
        // Any tier above 4 falls to the default and ranks with tier 5; tier 3 never outranks tier
        // 2.
        return switch (tier) {
            case 0 -> 0;
            case 1 -> 1;
            case 2, 3 -> 2;
            case 4 -> 3;
            default -> 4;
        };
    }

    public static int colorOf(int tier) {
        return switch (tier) {
            case 5 -> CATASTROPHE_COLOR;
            case 4 -> CY_WARNING_COLOR;
            case 3 -> CY_WATCH_COLOR;
            case 2 -> TS_WARNING_COLOR;
            // Tier 1 and any unexpected value get the watch colour.
            default -> TS_WATCH_COLOR;
        };
    }

    /** Strongest tier any part of this cell can see, 0 if the storm never reaches the cell or its wind stays too weak. */
    public static int cellTier(CycloneSnapshot c, int gx, int gz, int size, double time) {
        double x0 = (double) gx * size, z0 = (double) gz * size;
        double x1 = x0 + size, z1 = z0 + size;
        // Clamping the storm centre into the cell gives the cell's nearest point. With a 0..64
        // cell and the centre at x = 100, nx is 64.
        double nx = Math.max(x0, Math.min(x1, c.x())), nz = Math.max(z0, Math.min(z1, c.z()));
        double ddx = nx - c.x(), ddz = nz - c.z();
        double nd2 = ddx * ddx + ddz * ddz;
        float r = c.outerRadius();
        // A radius of 1 or less counts as no storm. A cell whose nearest point lies on or beyond
        // the outer radius is skipped.
        if (r <= 1f || nd2 >= (double) r * r) {
            return 0;
        }
        // A cell reaching within 1.3x the eye radius takes the storm's peak wind.
        float rmw = c.eyeRadius() * 1.3f;
        float worst;
        if (nd2 <= (double) rmw * rmw) {
            worst = c.peakWindMs();
        } else {
            // Sample the nearest point, the centre and all four corners, keeping the strongest.
            double xm = (x0 + x1) * 0.5, zm = (z0 + z1) * 0.5;
            // Only these six points are sampled, so a stronger wind between them is not seen.
            worst = c.sustainedWindMsAt(nx, nz, time);
            worst = Math.max(worst, c.sustainedWindMsAt(xm, zm, time));
            worst = Math.max(worst, c.sustainedWindMsAt(x0, z0, time));
            worst = Math.max(worst, c.sustainedWindMsAt(x1, z0, time));
            worst = Math.max(worst, c.sustainedWindMsAt(x0, z1, time));
            worst = Math.max(worst, c.sustainedWindMsAt(x1, z1, time));
        }
        if (worst < MIN_WIND_MS) {
            return 0;
        }
        return tier(worst);
    }

    private static int gridIndex(double v, int size) {
        // Floor keeps negative coordinates in the right cell. For example, -10 / 64 gives cell -1,
        // where truncation would give 0.
        return (int) Math.floor(v / size);
    }

    /** Cached result of {@link #computeCells}, recomputed when the update-interval bucket or the storm count changes. */
    private static java.util.List<Cell> cache = java.util.List.of();
    private static long lastBucket = Long.MIN_VALUE;
    private static int lastCount = -1;

    public static java.util.List<Cell> cells(java.util.List<CycloneSnapshot> cyclones, long now) {
        // An interval of at least 1 avoids dividing by zero.
        int interval = Math.max(1, WeatherConfig.radarWarningUpdateTicks());
        long bucket = now / interval;
        // Storms that move within one bucket without changing the count keep the cached cells
        // until the bucket rolls over.
        if (bucket != lastBucket || cyclones.size() != lastCount) {
            cache = computeCells(cyclones, now);
            lastBucket = bucket;
            lastCount = cyclones.size();
        }
        return cache;
    }

    public record Cell(double x0, double z0, double x1, double z1, int tier, int argb, int strongEdges) {}

    public static java.util.List<Cell> computeCells(java.util.List<CycloneSnapshot> cyclones, double time) {
        if (cyclones.isEmpty()) {
            return java.util.List.of();
        }
        int size = gridSize();
        // This bounds every storm's outer radius in grid cells, so one array covers all storms,
        // including the gap between distant ones.
        int gx0 = Integer.MAX_VALUE, gz0 = Integer.MAX_VALUE, gx1 = Integer.MIN_VALUE, gz1 = Integer.MIN_VALUE;
        for (CycloneSnapshot c : cyclones) {
            float r = c.outerRadius();
            gx0 = Math.min(gx0, gridIndex(c.x() - r, size));
            gz0 = Math.min(gz0, gridIndex(c.z() - r, size));
            gx1 = Math.max(gx1, gridIndex(c.x() + r, size));
            gz1 = Math.max(gz1, gridIndex(c.z() + r, size));
        }
        // Width and height are inclusive cell counts, so a single cell gives 1.
        int w = gx1 - gx0 + 1, h = gz1 - gz0 + 1;
        int[] tiers = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int t = 0;
                for (CycloneSnapshot c : cyclones) {
                    t = Math.max(t, cellTier(c, gx0 + i, gz0 + j, size, time));
                }
                // Each cell keeps the highest tier across all storms.
                tiers[j * w + i] = t;
            }
        }
        java.util.List<Cell> out = new java.util.ArrayList<>();
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int t = tiers[j * w + i];
                if (t == 0) {
                    continue;
                }
                int edges = 0;
                // Grid borders always get an edge, since cells outside the box have tier 0.
                if (i == 0 || tiers[j * w + i - 1] != t) edges |= EDGE_WEST;
                if (i == w - 1 || tiers[j * w + i + 1] != t) edges |= EDGE_EAST;
                if (j == 0 || tiers[(j - 1) * w + i] != t) edges |= EDGE_NORTH;
                if (j == h - 1 || tiers[(j + 1) * w + i] != t) edges |= EDGE_SOUTH;
                double x0 = (double) (gx0 + i) * size, z0 = (double) (gz0 + j) * size;
                out.add(new Cell(x0, z0, x0 + size, z0 + size, t, colorOf(t), edges));
            }
        }
        return out;
    }

    /** Strongest warning tier covering world XZ (x, z), or 0 if no zone covers that cell. */
    public static int tierAt(java.util.List<CycloneSnapshot> cyclones, long now, double x, double z) {
        if (cyclones.isEmpty()) {
            return 0;
        }
        int size = gridSize();
        // This computes the one cell directly and bypasses the cache used by cells().
        int gx = gridIndex(x, size);
        int gz = gridIndex(z, size);
        int best = 0;
        for (CycloneSnapshot c : cyclones) {
            best = Math.max(best, cellTier(c, gx, gz, size, now));
        }
        return best;
    }
}
