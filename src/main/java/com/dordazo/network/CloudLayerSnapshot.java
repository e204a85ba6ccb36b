/*
 * Carries one cloud layer over the network as a fixed 52-byte record. write emits the fields in
 * declaration order and read consumes them in that same order, so adding or moving a field means
 * changing both methods together.
 */
package com.dordazo.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The state of one cloud layer: centre, radius, coverage, precipitation, noise seed and drift.
 */
public record CloudLayerSnapshot(double x, double z, float radius, float coverage, float precip,
                                 long seed, double driftX, double driftZ) {

    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(z);
        buf.writeFloat(radius);
        buf.writeFloat(coverage);
        buf.writeFloat(precip);
        buf.writeLong(seed);
        buf.writeDouble(driftX);
        buf.writeDouble(driftZ);
    }

    public static CloudLayerSnapshot read(FriendlyByteBuf buf) {
        return new CloudLayerSnapshot(buf.readDouble(), buf.readDouble(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readLong(), buf.readDouble(), buf.readDouble());
    }
}
