package com.dordazo.client;

import com.dordazo.network.CloudLayerSnapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Smooths storm-cell updates: radius/coverage/precip are interpolated from
 * the previous snapshot's values to the latest ones over {@link #SYNC_TICKS},
 * so cells change gradually instead of popping.
 */
public final class CloudSmoother {

    private CloudSmoother() {}

    /** Ticks over which a cell's parameters move from previous to current. */
    private static final float SYNC_TICKS = 20f;

    // seed -> {radius, coverage, precip}
    private static final Map<Long, float[]> PREV = new HashMap<>();
    private static final Map<Long, float[]> CUR = new HashMap<>();

    /** Record the latest cell params; cells no longer present are dropped. */
    public static void accept(List<CloudLayerSnapshot> clouds) {
        Set<Long> seen = new HashSet<>();
        for (CloudLayerSnapshot c : clouds) {
            long id = c.seed();
            seen.add(id);
            // New cells start at their current values (prev = cur).
            float[] cur = CUR.get(id);
            // The last current values become the previous ones. A new seed gets prev equal to cur,
            // so it shows its values at once. If a seed appears twice in one list, the later entry
            // wins and its prev is the earlier entry's values.
            PREV.put(id, cur != null ? cur : new float[]{ c.radius(), c.coverage(), c.precip() });
            CUR.put(id, new float[]{ c.radius(), c.coverage(), c.precip() });
        }
        // Seeds missing from this snapshot are removed from both maps. An empty list clears
        // everything.
        PREV.keySet().retainAll(seen);
        CUR.keySet().retainAll(seen);
    }

    private static float alpha(float dt) {
        // The clamp holds a negative dt at the previous values and dt ≥ 20 at the current ones.
        // For example, dt = 5 gives alpha 0.25.
        float a = dt / SYNC_TICKS;
        return a < 0f ? 0f : (a > 1f ? 1f : a);
    }

    private static float lerp(long id, int i, float fallback, float dt) {
        float[] p = PREV.get(id);
        float[] n = CUR.get(id);
        // Seeds not recorded by accept() use the snapshot's own value with no interpolation.
        if (p == null || n == null) return fallback;
        return p[i] + (n[i] - p[i]) * alpha(dt);
    }

    public static float radius(CloudLayerSnapshot c, float dt) { return lerp(c.seed(), 0, c.radius(), dt); }
    public static float coverage(CloudLayerSnapshot c, float dt) { return lerp(c.seed(), 1, c.coverage(), dt); }
    public static float precip(CloudLayerSnapshot c, float dt) { return lerp(c.seed(), 2, c.precip(), dt); }
}
