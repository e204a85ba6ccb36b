// Stand-in for Minecraft's PlayerList (net.minecraft.server.players): the players on the server.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Optional;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Stand-in helper: joins a player (the game does this on login). */
    public void addPlayer(ServerPlayer player) { players.add(player); }

    /** Stand-in helper: drops a player (the game does this on logout). */
    public void removePlayer(ServerPlayer player) { players.remove(player); }

    /** Writes each player to playerdata/<uuid>.dat under the run folder. */
    public void saveAll() {
        for (ServerPlayer p : players) {
            CompoundTag tag = p.saveWithoutId(new CompoundTag());
            tag.putString("Dimension", p.level().dimension().location().toString());
            try {
                Path dir = server.getServerDirectory().resolve("playerdata");
                Files.createDirectories(dir);
                NbtIo.writeCompressed(tag, dir.resolve(p.getStringUUID() + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save player " + p.getScoreboardName(), e);
            }
        }
    }

    /** Loads the player's saved data into it, if any; the tag's "Dimension" names the level it was in. */
    public Optional<CompoundTag> load(ServerPlayer player) {
        Path file = server.getServerDirectory().resolve("playerdata").resolve(player.getStringUUID() + ".dat");
        if (!Files.exists(file)) return Optional.empty();
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(tag);
            return Optional.of(tag);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load player " + player.getScoreboardName(), e);
        }
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.displayClientMessage(message, overlay);
    }
}
