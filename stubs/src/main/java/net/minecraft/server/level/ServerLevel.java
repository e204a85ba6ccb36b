// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): a dimension on the server, with its chunks, entities and data.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a dimension's chunks, saved data and entities under one folder and runs a reduced tick;
 * block updates and sounds reach the single-JVM client through hooks instead of packets.
 */
public class ServerLevel extends Level {
    /** Stand-in hook: the single-JVM client plays the server's sounds it can hear; unset, they are printed here. */
    @Nullable public static SoundSink clientSounds;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final Path folder;
    private final long seed;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final LinkedHashSet<BlockPos> blockUpdates = new LinkedHashSet<>();

    /** Stand-in constructor: the level keeps its files in {@code folder} (chunks/, data/, entities.dat). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, Path folder, long seed) {
        super(dimension, type, false);
        this.server = server;
        this.folder = folder;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, new ChunkGenerator(dimension, type.minY(), type.height()), seed,
                folder.resolve("chunks"));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public List<ServerPlayer> players() { return players; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public long getSeed() { return seed; }

    @Override protected void onEntityAdded(Entity e) {
        if (e instanceof ServerPlayer p && !players.contains(p)) players.add(p);
    }

    @Override protected void onEntityRemoved(Entity e) {
        if (e instanceof ServerPlayer p) players.remove(p);
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    // ---- block updates for the client ----
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Unlike Minecraft, which queues the change on the chunk for watching players, this
        // collects positions in a set, so repeated updates of one block before drainBlockUpdates
        // count once, in first-update order.
        synchronized (blockUpdates) {
            blockUpdates.add(pos.immutable());
        }
    }

    /** Stand-in helper: the positions sent to clients since the last call. */
    public List<BlockPos> drainBlockUpdates() {
        synchronized (blockUpdates) {
            List<BlockPos> out = new ArrayList<>(blockUpdates);
            blockUpdates.clear();
            return out;
        }
    }

    // ---- weather ----
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        // Sets rain and thunder levels at once and ignores clearTime and rainTime, unlike
        // Minecraft, which stores the durations and fades the levels over ticks.
        rainLevel = raining ? 1f : 0f;
        thunderLevel = thundering ? 1f : 0f;
    }

    // ---- sounds ----
    @Override public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                                    float volume, float pitch) {
        // Unlike Minecraft, which sends a packet to each player in range but except, this plays
        // the sound once if any such player is within 16 blocks times the volume (at least 16).
        double range = 16.0 * Math.max(1f, volume);
        boolean heard = false;
        for (ServerPlayer p : players) {
            if (p != except && p.distanceToSqr(x, y, z) <= range * range) heard = true;
        }
        if (!heard) return;
        if (clientSounds != null) {
            clientSounds.play(this, x, y, z, sound, source, volume, pitch);
        } else {
            System.out.println(String.format(Locale.ROOT, "[sound] play %s (%s) at %.1f %.1f %.1f volume %.2f pitch %.2f",
                    sound.getLocation(), source.name().toLowerCase(Locale.ROOT), x, y, z, volume, pitch));
        }
    }

    public interface SoundSink {
        void play(ServerLevel level, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);
    }

    // ---- ticking ----
    /** One server tick of this level: Pre event, clock, chunks, entities, block entities, Post event. */
    public void tick(BooleanSupplier hasTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, this));
        tickTime();
        chunkSource.tick();
        tickEntities();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, this));
    }

    // ---- saving ----
    /** Writes changed chunks, saved data and the entities (players are saved by the player list). */
    public void save(boolean flush) {
        chunkSource.save(flush);
        dataStorage.save();
        // Entities go to a single entities.dat in the level folder rather than Minecraft's
        // per-region entity storage.
        ListTag list = new ListTag();
        for (Entity e : getAllEntities()) {
            if (e instanceof Player) continue;
            CompoundTag t = new CompoundTag();
            if (e.save(t)) list.add(t);
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(root, folder.resolve("entities.dat"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save entities of " + this, e);
        }
    }

    /** Stand-in helper: adds the entities saved by the last run (each posts EntityJoinLevelEvent). */
    public void loadEntities() {
        Path f = folder.resolve("entities.dat");
        if (!Files.exists(f)) return;
        try {
            ListTag list = NbtIo.readCompressed(f, NbtAccounter.unlimitedHeap()).getList("Entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) EntityType.create(list.getCompound(i), this).ifPresent(this::addFreshEntity);
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(ServerLevel.class).error("Could not load entities of {}", this, e);
        }
    }

    public Path getFolder() { return folder; }
}
