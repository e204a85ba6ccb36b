// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): the server side of the player, game mode, chat.
package net.minecraft.server.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Keeps game mode and permission level on the player itself; setGameMode sets abilities directly,
 * whereas Minecraft routes this through ServerPlayerGameMode and informs the client.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private GameType gameType = GameType.SURVIVAL;
    /**
     * Every player starts at operator level 4, unlike Minecraft, where the level comes from the
     * server's operator list.
     */
    private int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void setServerLevel(ServerLevel level) { setLevel(level); }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** Stand-in helper: the operator level (4 for the one operator player). */
    public void setPermissionLevel(int level) { permissionLevel = level; }

    @Override
    public boolean isCreative() { return gameType == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    /** Stand-in helper: the current game mode (the game keeps it in ServerPlayerGameMode). */
    public GameType getGameMode() { return gameType; }

    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        Abilities a = getAbilities();
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.mayfly = a.invulnerable;
        a.flying = type == GameType.SPECTATOR || (a.flying && a.mayfly);
        a.mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        noPhysics = type == GameType.SPECTATOR;
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameType.getId());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) {
            gameType = null;
            setGameMode(GameType.byId(tag.getInt("playerGameType")));
        }
    }
}
