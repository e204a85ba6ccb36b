// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the client's own player, moved by the server side.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
        syncFrom(serverPlayer);
    }

    /** Stand-in: the server side of this player (single player, one JVM). */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override public boolean isSpectator() { return serverPlayer.isSpectator(); }
    @Override public boolean isCreative() { return serverPlayer.isCreative(); }
    @Override public void tick() {}
}
