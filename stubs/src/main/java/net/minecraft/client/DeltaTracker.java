// Stand-in for Minecraft's DeltaTracker (net.minecraft.client): frame timing as seen by renderers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = of(0f);
    DeltaTracker ONE = of(1f);

    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);
    float getRealtimeDeltaTicks();

    static DeltaTracker of(float partial) {
        return new DeltaTracker() {
            // Always one, even for ZERO, unlike Minecraft's constant trackers.
            public float getGameTimeDeltaTicks() { return 1f; }
            public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partial; }
            public float getRealtimeDeltaTicks() { return 1f; }
        };
    }
}
