// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): the levels, players, commands and the tick loop.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in: the world lives in a run folder: level.dat (clock, seed, game rules, weather) and one folder
 * per dimension (overworld/, the_end/) with chunks/, data/ and entities.dat.
 */
public class MinecraftServer {
    private final Path runFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean entitiesLoaded;

    public MinecraftServer(Path runFolder) {
        this.runFolder = runFolder;
        CompoundTag data = new CompoundTag();
        Path dat = runFolder.resolve("level.dat");
        if (Files.exists(dat)) {
            try {
                data = NbtIo.readCompressed(dat, NbtAccounter.unlimitedHeap());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException("Could not read " + dat, e);
            }
        }
        long seed = data.contains("Seed") ? data.getLong("Seed") : new java.util.Random().nextLong();
        gameRules.loadFromTag(data.getCompound("GameRules"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD, runFolder.resolve("overworld"), seed));
        // Only the overworld and the end are created, so getLevel with any other dimension key,
        // such as the nether, gives null, whereas Minecraft also creates the nether.
        levels.put(Level.END, new ServerLevel(this, Level.END, DimensionType.END, runFolder.resolve("the_end"), seed));
        for (ServerLevel level : levels.values()) {
            level.setGameTime(data.getLong("Time"));
            level.setDayTime(data.getLong("DayTime"));
            level.setWeatherParameters(0, 0, data.getBoolean("Raining"), data.getBoolean("Thundering"));
        }
        this.playerList = new PlayerList(this);
    }

    /** Stand-in helper: adds the entities saved by the last run to each level, once (at the latest on the first tick). */
    public void loadEntities() {
        if (entitiesLoaded) return;
        entitiesLoaded = true;
        for (ServerLevel level : levels.values()) level.loadEntities();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public GameRules getGameRules() { return gameRules; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public int getTickCount() { return tickCount; }
    public Path getServerDirectory() { return runFolder; }

    public void tickServer() { tickServer(() -> true); }

    /** One game tick: each level runs LevelTickEvent.Pre, its entities and block entities, then LevelTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTime) {
        // No ServerTickEvent is posted here, whereas NeoForge posts ServerTickEvent.Pre and
        // ServerTickEvent.Post around each server tick.
        loadEntities();
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTime);
    }

    /** Writes level.dat, every level's chunks, saved data and entities, and the players. */
    public boolean saveAll() {
        loadEntities();
        ServerLevel overworld = overworld();
        CompoundTag data = new CompoundTag();
        data.putLong("Seed", overworld.getSeed());
        data.putLong("Time", overworld.getGameTime());
        data.putLong("DayTime", overworld.getDayTime());
        data.putBoolean("Raining", overworld.isRaining());
        data.putBoolean("Thundering", overworld.isThundering());
        data.put("GameRules", gameRules.createTag());
        try {
            Files.createDirectories(runFolder);
            NbtIo.writeCompressed(data, runFolder.resolve("level.dat"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not write level.dat", e);
        }
        for (ServerLevel level : levels.values()) level.save(true);
        playerList.saveAll();
        return true;
    }

    /** Saves everything and unloads the levels (posting LevelEvent.Unload). */
    public void stopServer() {
        saveAll();
        // Only LevelEvent.Unload is posted here, whereas NeoForge's shutdown also posts
        // ServerStoppingEvent and ServerStoppedEvent.
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }
}
