package com.dordazo.weather;

import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.client.radar.RadarField;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * "Is it raining at this position?" answered from the mod's precipitation field rather than only the
 * vanilla biome test. Server side reads the weather manager, client side the client cloud and radar fields.
 */
public final class PrecipHere {

    /** Below this intensity the position counts as dry. */
    public static final float MIN = 0.05f;

    private PrecipHere() {
    }

    /** 0..1 precipitation intensity at (X, Z) on either side. */
    public static float intensity(Level level, double x, double z) {
        if (level instanceof ServerLevel server) return WeatherManager.get(server).precipAt(x, z);
        return clientIntensity(x, z);
    }

    // Client-only lookup kept in its own method.
    private static float clientIntensity(double x, double z) {
        // The wetter of the cloud field and the radar storm field wins.
        return Math.max(CloudField.precip(x, z), RadarField.stormPrecip(ClientWeatherState.clouds(), x, z));
    }

    /**
     * True when liquid rain falls on this position: sky-lit dimension, no blocker above, a biome with
     * precipitation, open sky, enough field intensity and a temperature above 0 C.
     */
    public static boolean isRainingAt(Level level, BlockPos pos) {
        if (!level.dimensionType().hasSkyLight()) return false;
        // Any motion-blocking block above the position keeps it dry.
        if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > pos.getY()) return false;
        if (!((Biome) level.getBiome(pos).value()).hasPrecipitation()) return false;
        if (!level.canSeeSky(pos)) return false;
        // Samples the centre of the block column.
        if (intensity(level, pos.getX() + 0.5, pos.getZ() + 0.5) < MIN) return false;
        // At or below 0 C it is not rain.
        return temperatureC(level, pos) > 0f;
    }

    private static float temperatureC(Level level, BlockPos pos) {
        // The client uses one global temperature, not a per-position sample.
        return level.isClientSide() ? ClientWeatherState.temperatureC : Atmosphere.sample(level, pos).temperatureC();
    }
}
