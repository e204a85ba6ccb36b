package com.dordazo.network;

import com.dordazo.config.WeatherConfig;
import com.dordazo.weather.SquallShape;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A synced copy of one squall line: position, heading, speed and shape parameters, evaluated
 * through the shared {@link SquallShape} code.
 */
public record SquallSnapshot(double x, double z, float heading, float speed,
                             float length, float depth, float bow, float seed, float intensity) {

    /**
     * Nothing here takes a time argument or the speed, so the field moves only as synced x and z
     * change.
     */
    public float precipAt(double px, double pz) {
        return SquallShape.precipAt(x, z, heading, length, depth, bow, seed, intensity, px, pz);
    }

    /** Coverage and precipitation at a point, written into {@code out}. */
    public void covPrecipAt(double px, double pz, float[] out) {
        // The caller supplies out, and SquallShape fills it.
        SquallShape.covPrecipAt(x, z, heading, length, depth, bow, seed, intensity, px, pz, out);
    }

    /** Wind speed at a point, capped by the configured squall peak wind. */
    public double windMsAt(double px, double pz) {
        // Reads the local config on every call, so the cap follows whichever side evaluates it.
        return SquallShape.windMsAt(x, z, heading, length, depth, bow, seed, intensity, px, pz,
                WeatherConfig.squallMaxWindMs());
    }

    /**
     * A 44-byte layout: 2 doubles followed by 7 floats. The order must match read().
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(z);
        buf.writeFloat(heading);
        buf.writeFloat(speed);
        buf.writeFloat(length);
        buf.writeFloat(depth);
        buf.writeFloat(bow);
        buf.writeFloat(seed);
        buf.writeFloat(intensity);
    }

    public static SquallSnapshot read(FriendlyByteBuf buf) {
        return new SquallSnapshot(buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }
}
