// Stand-in for NeoForge's PacketDistributor (net.neoforged.neoforge.network): one JVM holds both sides, so a payload is
// encoded with its STREAM_CODEC, decoded again and handed to the other side's handler at once.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The player argument is ignored, and each payload goes to the local client's player at
        // once, whereas NeoForge sends it over that player's own connection.
        deliver(true, Minecraft.getInstance().player, payload);
        for (CustomPacketPayload p : payloads) deliver(true, Minecraft.getInstance().player, p);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        Player local = Minecraft.getInstance().player;
        // The sender is null when there is no singleplayer server or no local player.
        ServerPlayer sender = server == null || local == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        deliver(false, sender, payload);
        for (CustomPacketPayload p : payloads) deliver(false, sender, p);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(boolean toClient, Player receiverSide, CustomPacketPayload payload) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.entry(payload.type().id());
        IPayloadHandler handler = entry == null ? null : toClient ? entry.clientHandler() : entry.serverHandler();
        if (handler == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toClient ? "client" : "server"));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        CustomPacketPayload copy;
        try {
            entry.codec().encode(buf, payload);
            copy = (CustomPacketPayload) entry.codec().decode(buf);
        } finally {
            buf.release();
        }
        handler.handle(copy, new IPayloadContext() {
            @Override public Player player() { return receiverSide; }

            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
