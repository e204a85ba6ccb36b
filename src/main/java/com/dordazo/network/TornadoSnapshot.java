/*
 * Carries one tornado over the wire as two doubles, four floats, three varints and one byte for
 * the swirl direction, in declaration order.
 */
package com.dordazo.network;

import net.minecraft.network.FriendlyByteBuf;

/** One tornado's synced state; only the sign of the swirl goes over the wire. */
public record TornadoSnapshot(double x, double z, float coreRadius, float peakWind,
                              float intensity, float descend,
                              int style, int groundY, int id, float swirl) {

    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(z);
        buf.writeFloat(coreRadius);
        buf.writeFloat(peakWind);
        buf.writeFloat(intensity);
        buf.writeFloat(descend);
        buf.writeVarInt(style);
        buf.writeVarInt(groundY);
        buf.writeVarInt(id);
        // Only direction survives: any negative swirl is sent as -1 and anything else, zero
        // included, as 1, so the client reads back exactly -1f or 1f.
        buf.writeByte(swirl < 0f ? -1 : 1);
    }

    public static TornadoSnapshot read(FriendlyByteBuf buf) {
        return new TornadoSnapshot(buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                (float) buf.readByte());
    }
}
