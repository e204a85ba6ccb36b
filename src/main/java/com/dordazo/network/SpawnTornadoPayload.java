/*
 * Carries a Tornado Tablet request from client to server: target x and z, width, wind in mph,
 * lifetime in seconds, a shape index and two flags. The values arrive unclamped, and the server
 * handler bounds them. The field order in write and read must match.
 */
package com.dordazo.network;

import com.dordazo.DordaZo;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: Tornado Tablet spawn request at a target point. */
public record SpawnTornadoPayload(double x, double z, float width, float windMph,
                                  int lifetimeSeconds, int shape, boolean fixed,
                                  boolean supercell) implements CustomPacketPayload {

    public static final Type<SpawnTornadoPayload> TYPE =
            new Type<>(DordaZo.id("spawn_tornado"));

    public static final StreamCodec<FriendlyByteBuf, SpawnTornadoPayload> STREAM_CODEC =
            StreamCodec.of(SpawnTornadoPayload::write, SpawnTornadoPayload::read);

    private static void write(FriendlyByteBuf buf, SpawnTornadoPayload p) {
        buf.writeDouble(p.x);
        buf.writeDouble(p.z);
        buf.writeFloat(p.width);
        buf.writeFloat(p.windMph);
        // Lifetime and shape travel as varints, so shape 3 takes one byte and a lifetime of 1200
        // takes two.
        buf.writeVarInt(p.lifetimeSeconds);
        buf.writeVarInt(p.shape);
        buf.writeBoolean(p.fixed);
        buf.writeBoolean(p.supercell);
    }

    private static SpawnTornadoPayload read(FriendlyByteBuf buf) {
        return new SpawnTornadoPayload(buf.readDouble(), buf.readDouble(), buf.readFloat(),
                buf.readFloat(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
