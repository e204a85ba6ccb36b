// Stand-in for Minecraft's DimensionType (net.minecraft.world.level.dimension): fixed traits of a dimension.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/**
 * Carries only some of the components of Minecraft's DimensionType record, which also has others
 * such as logicalHeight and ultraWarm.
 */
public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean natural,
                            int minY, int height, float ambientLight) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, true, -64, 384, 0f);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L), false, false, false, 0, 256, 0f);

    public boolean hasFixedTime() { return fixedTime.isPresent(); }

    public float timeOfDay(long dayTime) {
        double d = frac(fixedTime.orElse(dayTime) / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0f;
    }

    private static double frac(double v) { return v - Math.floor(v); }
}
