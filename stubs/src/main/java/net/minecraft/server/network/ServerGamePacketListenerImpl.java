// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Stand-in hook: the single-JVM client's packet handler; packets sent before it is set are dropped. */
    public static ClientGamePacketListener clientListener;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (clientListener != null) ((Packet<PacketListener>) packet).handle(clientListener);
    }
}
