package com.dordazo.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class Atmosphere {

    public static final int SEA_LEVEL = 64;

    public record Reading(float temperatureC, float humidityPct, float pressureHpa) {}

    private Atmosphere() {}

    /** Server‑side convenience: reads storm influence + low pressure from the {@link WeatherManager}. */
    public static Reading sample(Level level, BlockPos pos) {
        // Client-side levels have no manager, so the reading is calm: no storm cooling or humidity
        // and no pressure drop.
        WeatherManager mgr = level.isClientSide() ? null : WeatherManager.get((ServerLevel) level);
        float storm = mgr != null ? mgr.stormInfluenceAt(pos.getX(), pos.getZ()) : 0f;
        float lowP = mgr != null ? mgr.lowPressureAt(pos.getX(), pos.getZ()) : 0f;
        return sample(level, pos, storm, lowP);
    }

    /**
     * Atmospheric sample from world context plus the phenomenon values. {@code stormInfluence} = 0 calm
     * -> 1 at the heart of a severe storm; {@code lowPressureHpa} is how far a storm/cyclone pulls
     * pressure below the baseline.
     */
    public static Reading sample(Level level, BlockPos pos, float stormInfluence, float lowPressureHpa) {
        float bio = level.getBiome(pos).value().getBaseTemperature();
        // Linear, unclamped map of biome base temperature -0.5..2.0 to -12..38 °C; 0.8 gives -12 +
        // 1.3/2.5 × 50 = 14 °C.
        float temp = Mth.map(bio, -0.5f, 2.0f, -12f, 38f);
        float day = (level.getDayTime() % 24000L) / 24000f;
        // Peaks at +6.5 °C when day time is 9000 (0.375 of the cycle) and bottoms at -6.5 at
        // 21000.
        float diurnal = Mth.cos((day - 0.375f) * (float) (Math.PI * 2)) * 6.5f;
        float altitude = pos.getY() - SEA_LEVEL;
        temp += diurnal;
        // 0.0065 °C per block, so 100 blocks above sea level is 0.65 °C cooler; below sea level
        // warms.
        temp -= altitude * 0.0065f;
        temp -= stormInfluence * 9f;

        float humidity = level.getBiome(pos).value().hasPrecipitation() ? 55f : 30f;
        humidity += stormInfluence * 45f;
        // Only height above sea level dries the air.
        humidity -= Math.max(0f, altitude) * 0.02f;
        humidity = Mth.clamp(humidity, 3f, 100f);

        // 0.12 hPa per block, so Y 164 gives 1001.25 hPa before any storm drop.
        float pressure = 1013.25f - altitude * 0.12f - lowPressureHpa;
        return new Reading(temp, humidity, pressure);
    }
}
