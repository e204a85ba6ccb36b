/*
 * Carries one weather cell as two doubles, four floats and a boolean, 33 bytes in declaration
 * order; read must consume the fields in the order write emits them.
 */
package com.dordazo.network;

import net.minecraft.network.FriendlyByteBuf;

/** A weather cell's synced fields, compact on the wire. */
public record WeatherCellSnapshot(double x, double z, float radius, float intensity,
                                  float velX, float velZ, boolean severe) {

    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(z);
        buf.writeFloat(radius);
        buf.writeFloat(intensity);
        buf.writeFloat(velX);
        buf.writeFloat(velZ);
        buf.writeBoolean(severe);
    }

    public static WeatherCellSnapshot read(FriendlyByteBuf buf) {
        return new WeatherCellSnapshot(buf.readDouble(), buf.readDouble(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
    }
}
