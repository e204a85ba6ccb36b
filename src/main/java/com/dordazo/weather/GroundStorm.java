package com.dordazo.weather;

import com.dordazo.config.WeatherConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Ground-level storm rules: sandstorms in dry hot biomes and blizzards in cold ones, decided from wind,
 * temperature and precipitation at the point.
 */
public final class GroundStorm {
    /**
     * Precipitation at or above this forms a blizzard or sandstorm regardless of wind, and sets
     * the start of the precipitation term in strength.
     */
    public static final float RED_PRECIP = 0.6f;

    private GroundStorm() {
    }

    /** Surface storm kind at a point. */
    public enum Kind {
        NONE,
        SAND,
        RED_SAND,
        BLIZZARD;

        public boolean isSand() {
            return this == SAND || this == RED_SAND;
        }
    }

    /** Colours per kind. */
    public static final float[] SAND_RGB = {0.86f, 0.74f, 0.48f};
    public static final float[] RED_SAND_RGB = {0.74f, 0.38f, 0.20f};
    public static final float[] BLIZZARD_RGB = {0.92f, 0.94f, 0.97f};

    /**
     * Returns the shared array itself. NONE falls through to SAND_RGB.
     */
    public static float[] rgb(Kind k) {
        return switch (k) {
            case RED_SAND -> RED_SAND_RGB;
            case BLIZZARD -> BLIZZARD_RGB;
            default -> SAND_RGB;
        };
    }

    /**
     * Classify the ground storm at a position. A blizzard needs cold, some precipitation and either strong
     * wind or precipitation at {@link #RED_PRECIP} or above. Otherwise, with enough wind (or that much
     * precipitation), a dry hot biome gives sand; badlands/mesa biomes give red sand.
     */
    public static Kind at(Level level, BlockPos pos, float windMph, float tempC, float precip) {
        // Here red means heavy precipitation, not the RED_SAND kind.
        boolean red = precip >= RED_PRECIP;
        // Checked first, so cold conditions give a blizzard even in a hot dry biome.
        if (tempC <= WeatherConfig.blizzardMaxTempC() && precip >= 0.15f
                && (windMph >= WeatherConfig.blizzardWindMph() || red)) return Kind.BLIZZARD;
        // Returns before the biome lookup when neither wind nor precipitation qualifies.
        if (windMph < WeatherConfig.sandstormWindMph() && !red) return Kind.NONE;
        Holder<Biome> h = level.getBiome(pos);
        Biome b = h.value();
        // Only biomes without precipitation and with a hot base temperature raise sand.
        if (b.hasPrecipitation() || b.getBaseTemperature() < 1.5f) return Kind.NONE;
        // An unregistered biome gets an empty path and so plain SAND.
        String path = h.unwrapKey().map(k -> k.location().getPath()).orElse("");
        return (path.contains("badlands") || path.contains("mesa")) ? Kind.RED_SAND : Kind.SAND;
    }

    /**
     * How developed the storm is, 0..1: smoothstep of the larger of the wind above the kind's threshold
     * and the precipitation above {@link #RED_PRECIP}.
     */
    public static float strength(Kind kind, float windMph, float precip) {
        if (kind == Kind.NONE) return 0f;
        float thr = kind == Kind.BLIZZARD
                ? WeatherConfig.blizzardWindMph() : WeatherConfig.sandstormWindMph();
        // The floor of 1 keeps a zero threshold from dividing by zero. With a threshold of 40 mph,
        // full strength is at 64 mph.
        float fw = (windMph - thr) / Math.max(1f, thr * 0.6f);
        float fp = (precip - RED_PRECIP) / 0.2f;
        float f = Math.max(fw, fp);
        // Inline smoothstep. Precipitation 0.7 gives fp 0.5 and strength 0.5.
        return f <= 0f ? 0f : (f >= 1f ? 1f
                : f * f * (3f - 2f * f));
    }
}
