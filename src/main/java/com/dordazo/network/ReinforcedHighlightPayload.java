/*
 * Sends an array of packed block positions from server to client as a varint length followed by
 * eight bytes per long. read allocates the array from that length and fills it in order.
 */
package com.dordazo.network;

import com.dordazo.DordaZo;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: packed positions of reinforced blocks, for the outline renderer. */
public record ReinforcedHighlightPayload(long[] positions) implements CustomPacketPayload {

    public static final Type<ReinforcedHighlightPayload> TYPE =
            new Type<>(DordaZo.id("reinforced_highlight"));

    public static final StreamCodec<FriendlyByteBuf, ReinforcedHighlightPayload> STREAM_CODEC =
            StreamCodec.of(ReinforcedHighlightPayload::write, ReinforcedHighlightPayload::read);

    private static void write(FriendlyByteBuf buf, ReinforcedHighlightPayload p) {
        buf.writeVarInt(p.positions.length);
        for (long v : p.positions) buf.writeLong(v);
    }

    private static ReinforcedHighlightPayload read(FriendlyByteBuf buf) {
        // An empty array travels as a single varint zero and reads back as a zero-length array.
        long[] out = new long[buf.readVarInt()];
        for (int i = 0; i < out.length; i++) out[i] = buf.readLong();
        return new ReinforcedHighlightPayload(out);
    }

    @Override
    public Type<ReinforcedHighlightPayload> type() {
        return TYPE;
    }
}
