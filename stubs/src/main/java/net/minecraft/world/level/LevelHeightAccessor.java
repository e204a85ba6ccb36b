// Stand-in for Minecraft's LevelHeightAccessor (net.minecraft.world.level): the build height range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default int getSectionsCount() { return getHeight() >> 4; }

    default int getSectionIndex(int y) { return (y >> 4) - (getMinBuildHeight() >> 4); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
}
