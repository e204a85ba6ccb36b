// Stand-in for Minecraft's RandomState (net.minecraft.world.level.levelgen): the seeded noise a generator samples.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    public RandomState(long seed) { this.seed = seed; }

    public long seed() { return seed; }
}
