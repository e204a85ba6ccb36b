/*
 * Defines the packet that carries one lightning flash from server to client. The server's values
 * pass through write() into the buffer, and the client rebuilds an equal record with read(); both
 * use the single codec registered under TYPE.
 */
package com.dordazo.network;

import com.dordazo.DordaZo;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: a lightning flash at a point; id lets the client drop repeats. */
public record LightningFlashPayload(int id, double x, double y, double z, float intensity) implements CustomPacketPayload {

    public static final Type<LightningFlashPayload> TYPE =
            new Type<>(DordaZo.id("lightning_flash"));

    /**
     * Pairs write() and read() so the network layer can encode and decode the record without
     * knowing its fields.
     */
    public static final StreamCodec<FriendlyByteBuf, LightningFlashPayload> STREAM_CODEC =
            StreamCodec.of(LightningFlashPayload::write, LightningFlashPayload::read);

    private static void write(FriendlyByteBuf buf, LightningFlashPayload p) {
        // A VarInt takes fewer bytes for small ids; read() must decode it with readVarInt to stay
        // aligned.
        buf.writeVarInt(p.id);
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
        buf.writeFloat(p.intensity);
    }

    private static LightningFlashPayload read(FriendlyByteBuf buf) {
        // The field order must match write().
        return new LightningFlashPayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat());
    }

    @Override
    public Type<LightningFlashPayload> type() {
        return TYPE;
    }
}
