package com.dordazo.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Smooth dust tint that never pops on ground changes: instead of snapping to
 * a new target in one frame, each stream eases toward it over time.
 *
 * <p>Keyed by an arbitrary per-stream id so each caller keeps its own
 * continuous state.</p>
 */
public final class DustTint {

    private DustTint() {}

    /** Ease time constant in seconds. */
    private static final float TAU = 2.5f;

    private static final class State {
        float v;      // current eased value, 0 = dirt .. 1 = water
        long t;       // monotonic nanos of the last update
    }

    private static final Map<Integer, State> EASED = new HashMap<>();

    /**
     * The ground's tint target: water 1, dirt 0, everything else halfway.
     */
    public static float groundTarget(BlockState under) {
        if (under.getFluidState().is(FluidTags.WATER)) return 1f;
        if (under.is(BlockTags.DIRT)) return 0f;
        return 0.5f;
    }

    /**
     * Ease {@code id}'s stream one step toward {@code target} and return the
     * blended value. The first call for an id starts at {@code target}.
     */
    public static float tint(int id, float target) {
        long now = System.nanoTime();
        // Bound the map: once it holds more than 64 streams, start over.
        if (EASED.size() > 64) EASED.clear();
        State s = EASED.get(id);
        if (s == null) {
            s = new State();
            s.v = target;
            s.t = now;
            EASED.put(id, s);
            return s.v;
        }
        // Differences of nanoTime are monotonic, so dt is never negative.
        float dt = (float) ((now - s.t) * 1.0e-9);
        s.t = now;
        // Exponential easing is independent of frame rate. For example, a 16 ms step gives a ≈
        // 0.0064. The 0.25 s cap limits one step after a long pause to about 9.5%.
        float a = 1f - (float) Math.exp(-Math.min(dt, 0.25f) / TAU);
        s.v += (target - s.v) * a;
        return s.v;
    }
}
