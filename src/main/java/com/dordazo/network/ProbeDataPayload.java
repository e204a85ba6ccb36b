/*
 * Sends probe readings from server to client. Each reading holds a packed position, current and
 * peak wind, and an online flag. The codec writes a varint count followed by 17 bytes per reading,
 * and read rebuilds the list in the same order.
 */
package com.dordazo.network;

import com.dordazo.DordaZo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: probe readings. */
public record ProbeDataPayload(List<Reading> readings) implements CustomPacketPayload {

    public record Reading(long pos, float windMs, float peakMs, boolean online) {}

    public static final Type<ProbeDataPayload> TYPE =
            new Type<>(DordaZo.id("probe_data"));

    public static final StreamCodec<FriendlyByteBuf, ProbeDataPayload> STREAM_CODEC =
            StreamCodec.of(ProbeDataPayload::write, ProbeDataPayload::read);

    private static void write(FriendlyByteBuf buf, ProbeDataPayload p) {
        buf.writeVarInt(p.readings.size());
        for (Reading r : p.readings) {
            buf.writeLong(r.pos());
            buf.writeFloat(r.windMs());
            buf.writeFloat(r.peakMs());
            buf.writeBoolean(r.online());
        }
    }

    private static ProbeDataPayload read(FriendlyByteBuf buf) {
        // The count is taken straight from the buffer and sizes the list before any reading is
        // parsed; a count of zero yields an empty list.
        int n = buf.readVarInt();
        List<Reading> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new Reading(buf.readLong(), buf.readFloat(), buf.readFloat(), buf.readBoolean()));
        }
        return new ProbeDataPayload(list);
    }

    @Override
    public Type<ProbeDataPayload> type() {
        return TYPE;
    }
}
