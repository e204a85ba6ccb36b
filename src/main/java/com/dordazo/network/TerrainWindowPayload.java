package com.dordazo.network;

import com.dordazo.DordaZo;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: a square terrain window of [size x size] cells, one byte per cell, with
 * its cell origin and the vertical base and scale used to decode the cell values.
 * Decoded by {@link com.dordazo.client.ClientTerrainWindow}.
 */
public record TerrainWindowPayload(int originCellX, int originCellZ, int size,
                                   float baseY, float scaleY, byte[] cells) implements CustomPacketPayload {

    public static final Type<TerrainWindowPayload> TYPE =
            new Type<>(DordaZo.id("terrain_window"));

    public static final StreamCodec<FriendlyByteBuf, TerrainWindowPayload> STREAM_CODEC =
            StreamCodec.of(TerrainWindowPayload::write, TerrainWindowPayload::read);

    /** Largest accepted window edge. */
    private static final int MAX_SIZE = 256;

    /**
     * writeByteArray adds its own length prefix ahead of the cell bytes.
     */
    private static void write(FriendlyByteBuf buf, TerrainWindowPayload p) {
        buf.writeVarInt(p.originCellX);
        buf.writeVarInt(p.originCellZ);
        buf.writeVarInt(p.size);
        buf.writeFloat(p.baseY);
        buf.writeFloat(p.scaleY);
        buf.writeByteArray(p.cells);
    }

    /**
     * Fields are read in write order. Any exception thrown here rejects the whole payload.
     */
    private static TerrainWindowPayload read(FriendlyByteBuf buf) {
        int ox = buf.readVarInt();
        int oz = buf.readVarInt();
        int size = buf.readVarInt();
        // Reject out-of-range sizes before reading the cell array.
        if (size < 1 || size > MAX_SIZE) {
            throw new IllegalArgumentException("terrain window size out of range: " + size);
        }
        float base = buf.readFloat();
        float scale = buf.readFloat();
        // The maximum length is size², at most 65536 cells for size 256. Longer arrays fail inside
        // readByteArray.
        byte[] cells = buf.readByteArray(size * size);
        // The array must hold exactly size^2 cells.
        if (cells.length != size * size) {
            throw new IllegalArgumentException("terrain window is " + cells.length
                    + " cells, expected " + (size * size));
        }
        return new TerrainWindowPayload(ox, oz, size, base, scale, cells);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
