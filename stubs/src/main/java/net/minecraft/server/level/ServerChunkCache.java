// Stand-in for Minecraft's ServerChunkCache (net.minecraft.server.level): loads, generates, keeps and saves a level's chunks.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Chunks within {@link #VIEW_DISTANCE} of a player are loaded each tick; chunks further than two more rings,
 * with no ticket, are saved (if changed) and unloaded. A chunk is read from
 * chunks/c.X.Z.dat if it was saved, else generated.
 */
public class ServerChunkCache extends ChunkSource {
    /**
     * A fixed static radius, whereas Minecraft takes the view distance from the server settings.
     */
    public static int VIEW_DISTANCE = 6;
    public final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Path chunkDir;
    private final Long2ObjectLinkedOpenHashMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, long seed, Path chunkDir) {
        this.level = level;
        this.generator = generator;
        this.randomState = new RandomState(seed);
        this.chunkDir = chunkDir;
    }

    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }
    @Override public int getLoadedChunksCount() { return chunks.size(); }

    @Override @Nullable
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        // The status is ignored, so any chunk returned is fully filled, and a missing chunk is
        // read or generated at once on the calling thread, whereas Minecraft schedules loading
        // through chunk statuses.
        long key = ChunkPos.asLong(x, z);
        LevelChunk c;
        synchronized (chunks) {
            c = chunks.get(key);
        }
        if (c != null || !load) return c;
        return loadOrGenerate(x, z);
    }

    @Override @Nullable public LevelChunk getChunkNow(int x, int z) {
        synchronized (chunks) {
            return chunks.get(ChunkPos.asLong(x, z));
        }
    }

    @Override public boolean hasChunk(int x, int z) { return getChunkNow(x, z) != null; }

    private List<LevelChunk> getLoadedChunks() {
        synchronized (chunks) {
            return new ArrayList<>(chunks.values());
        }
    }

    private LevelChunk loadOrGenerate(int x, int z) {
        LevelChunk c = new LevelChunk(level, new ChunkPos(x, z));
        boolean fresh = !read(c);
        if (fresh) generator.fill(c);
        synchronized (chunks) {
            chunks.put(ChunkPos.asLong(x, z), c);
        }
        c.setLoaded(true);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(c, fresh));
        return c;
    }

    // ---- tickets ----
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        // Every chunk in the square is loaded here before the call returns, whereas Minecraft only
        // records the ticket and loads the chunks on later ticks.
        tickets.add(new Ticket<>(type, pos, radius, value, level.getGameTime()));
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) getChunk(pos.x + dx, pos.z + dz, ChunkStatus.FULL, true);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.removeIf(t -> t.type == type && t.pos.equals(pos) && t.radius == radius && Objects.equals(t.value, value));
    }

    private boolean kept(LevelChunk c, List<ServerPlayer> players) {
        ChunkPos p = c.getPos();
        for (Ticket<?> t : tickets) if (t.pos.getChessboardDistance(p) <= t.radius) return true;
        for (ServerPlayer pl : players) {
            if (Math.max(Math.abs((Mth.floor(pl.getX()) >> 4) - p.x), Math.abs((Mth.floor(pl.getZ()) >> 4) - p.z)) <= VIEW_DISTANCE + 2) return true;
        }
        return false;
    }

    /** Loads chunks around players, expires tickets and unloads chunks nobody keeps. */
    public void tick() {
        long now = level.getGameTime();
        tickets.removeIf(t -> t.type.timeout() > 0 && now - t.created >= t.type.timeout());
        List<ServerPlayer> players = level.players();
        for (ServerPlayer p : players) {
            int cx = Mth.floor(p.getX()) >> 4, cz = Mth.floor(p.getZ()) >> 4;
            for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++)
                for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) getChunk(cx + dx, cz + dz, ChunkStatus.FULL, true);
        }
        if (now % 20 != 0) return;
        for (LevelChunk c : getLoadedChunks()) {
            if (kept(c, players)) continue;
            if (c.isUnsaved()) write(c);
            c.setLoaded(false);
            synchronized (chunks) {
                chunks.remove(c.getPos().toLong());
            }
        }
    }

    /** Writes every changed chunk. */
    public void save(boolean flush) {
        // The flush flag is ignored, because each chunk file is written completely before write
        // returns.
        for (LevelChunk c : getLoadedChunks()) if (c.isUnsaved()) write(c);
    }

    // ---- chunk files ----
    private Path file(ChunkPos pos) { return chunkDir.resolve("c." + pos.x + "." + pos.z + ".dat"); }

    private void write(LevelChunk c) {
        CompoundTag root = new CompoundTag();
        ListTag sections = new ListTag();
        // The layout is not Minecraft's chunk format: sections are stored in order with no Y
        // value, each block has one unpacked int palette index, and no biomes or light are kept.
        for (LevelChunkSection s : c.getSections()) {
            CompoundTag st = new CompoundTag();
            ListTag palette = new ListTag();
            for (BlockState b : s.palette()) palette.add(writeState(b));
            st.put("palette", palette);
            short[] data = s.data();
            if (data != null) {
                int[] ints = new int[data.length];
                for (int i = 0; i < data.length; i++) ints[i] = data[i];
                st.putIntArray("data", ints);
            }
            sections.add(st);
        }
        root.put("sections", sections);
        ListTag bes = new ListTag();
        for (BlockEntity be : c.getBlockEntities().values()) bes.add(be.saveWithFullMetadata(level.registryAccess()));
        root.put("block_entities", bes);
        CompoundTag att = c.serializeAttachments(level.registryAccess());
        if (att != null) root.put("attachments", att);
        try {
            Files.createDirectories(chunkDir);
            NbtIo.writeCompressed(root, file(c.getPos()));
            c.setUnsaved(false);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save chunk " + c.getPos(), e);
        }
    }

    private boolean read(LevelChunk c) {
        Path f = file(c.getPos());
        if (!Files.exists(f)) return false;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(f, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(ServerChunkCache.class).error("Could not read chunk {}", f, e);
            return false;
        }
        ListTag sections = root.getList("sections", Tag.TAG_COMPOUND);
        LevelChunkSection[] target = c.getSections();
        for (int i = 0; i < target.length && i < sections.size(); i++) {
            CompoundTag st = sections.getCompound(i);
            ListTag palette = st.getList("palette", Tag.TAG_COMPOUND);
            List<BlockState> states = new ArrayList<>();
            for (int j = 0; j < palette.size(); j++) states.add(readState(palette.getCompound(j)));
            if (states.isEmpty()) states.add(Blocks.AIR.defaultBlockState());
            short[] data = null;
            if (st.contains("data")) {
                int[] ints = st.getIntArray("data");
                data = new short[4096];
                for (int k = 0; k < data.length && k < ints.length; k++) data[k] = (short) Math.min(ints[k], states.size() - 1);
            }
            target[i].load(states, data);
        }
        c.primeHeightmaps();
        ListTag bes = root.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < bes.size(); i++) {
            CompoundTag t = bes.getCompound(i);
            BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, c.getBlockState(pos), t, level.registryAccess());
            if (be != null) c.setBlockEntity(be);
        }
        if (root.contains("attachments")) c.deserializeAttachments(level.registryAccess(), root.getCompound("attachments"));
        return true;
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag t = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        t.putString("Name", id == null ? "minecraft:air" : id.toString());
        CompoundTag props = new CompoundTag();
        state.getValues().forEach((p, v) -> props.put(p.getName(), StringTag.valueOf(name(p, v))));
        if (!props.isEmpty()) t.put("Properties", props);
        return t;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }

    private static BlockState readState(CompoundTag t) {
        ResourceLocation id = ResourceLocation.tryParse(t.getString("Name"));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag props = t.getCompound("Properties");
        for (Property<?> p : state.getProperties()) {
            if (props.contains(p.getName())) state = withValue(state, p, props.getString(p.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String text) {
        return p.getValue(text).map(v -> state.setValue(p, v)).orElse(state);
    }

    private record Ticket<T>(TicketType<T> type, ChunkPos pos, int radius, T value, long created) {
    }

    @Override public void close() {
        save(true);
    }
}
