// Stand-in for Minecraft's Level (net.minecraft.world.level): blocks, block entities, entities, redstone, time.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final ResourceKey<Level> dimension;
    protected final DimensionType dimensionType;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules ownRules = new GameRules();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    private final List<LevelChunk.Ticker> blockEntityTickers = new ArrayList<>();
    private final ArrayDeque<BlockPos[]> neighborUpdates = new ArrayDeque<>();
    private final ArrayDeque<Block> neighborUpdateBlocks = new ArrayDeque<>();
    private boolean updatingNeighbors;
    @Nullable private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public abstract ChunkSource getChunkSource();

    public abstract List<? extends Player> players();

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override @Nullable public MinecraftServer getServer() { return null; }
    @Override public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    /**
     * Without a server each level keeps its own rule set here; Minecraft reads the rules from
     * level data that all dimensions share.
     */
    public GameRules getGameRules() {
        MinecraftServer server = getServer();
        return server != null ? server.getGameRules() : ownRules;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- height and chunks ----
    @Override public int getMinBuildHeight() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }
    /**
     * Only the End differs here; the Nether also gets 63, where Minecraft's default Nether sea
     * level is 32.
     */
    @Override public int getSeaLevel() { return dimension == END ? 0 : 63; }

    @Override @Nullable
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return getChunkSource().getChunk(x, z, status, load);
    }

    /** The chunk at chunk coordinates; on the server it is loaded or generated if needed. */
    @Nullable public LevelChunk getChunk(int x, int z) { return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, true); }

    @Nullable public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override public boolean hasChunk(int x, int z) { return getChunkSource().hasChunk(x, z); }

    /** First free y above the top block of the column; the minimum build height if its chunk is not loaded. */
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk c = hasChunk(x >> 4, z >> 4) ? getChunkSource().getChunkNow(x >> 4, z >> 4) : null;
        return c == null ? getMinBuildHeight() : c.getHeight(type, x & 15, z & 15) + 1;
    }

    // ---- blocks ----
    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        LevelChunk c = getChunkAt(pos);
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        LevelChunk chunk = getChunkAt(pos);
        if (chunk == null) return false;
        pos = pos.immutable();
        BlockState old = chunk.setBlockState(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now != state) return true;
        if ((flags & 2) != 0 && (!isClientSide || (flags & 4) == 0)) sendBlockUpdated(pos, old, state, flags);
        // Unlike Minecraft, comparators are not told of a block with an analog output signal here,
        // and below only direct neighbour shapes update, with no indirect shape pass.
        if ((flags & 1) != 0) blockUpdated(pos, old.getBlock());
        if ((flags & 16) == 0 && recursionLeft > 0) updateNeighbourShapes(pos, state, flags & -34, recursionLeft - 1);
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Neighbours update in Direction.values() order (down, up, north, south, west, east), not
        // Minecraft's west, east, north, south, down, up.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (!hasChunkAt(n)) continue;
            BlockState ns = getBlockState(n);
            BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, pos);
            if (updated != ns) Block.updateOrDestroy(ns, updated, this, n, flags, recursionLeft);
        }
    }

    @Override public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (moving ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && !isClientSide) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        // Unlike Minecraft, no break particles, break sound or block-destroy game event come from
        // here.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    /** Records a block change for the client; the server level keeps the positions (see ServerLevel). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    // ---- block entities ----
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return null;
        LevelChunk c = isClientSide ? getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) : getChunkAt(pos);
        return c == null ? null : c.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        LevelChunk c = getChunkAt(be.getBlockPos());
        if (c != null) c.addAndRegisterBlockEntity(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk c = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (c != null) c.removeBlockEntity(pos);
    }

    public void blockEntityChanged(BlockPos pos) {
        LevelChunk c = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (c != null) c.setUnsaved(true);
    }

    /** Stand-in helper: the chunk hands its block-entity tickers to the level, which runs them each tick. */
    public void addBlockEntityTicker(LevelChunk.Ticker ticker) { blockEntityTickers.add(ticker); }

    public void tickBlockEntities() {
        for (Iterator<LevelChunk.Ticker> it = blockEntityTickers.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) it.remove();
        }
        for (LevelChunk.Ticker t : new ArrayList<>(blockEntityTickers)) {
            // Every live ticker runs whatever its chunk; Minecraft ticks only those in chunks
            // where blocks tick.
            if (!t.isRemoved()) t.tick();
        }
    }

    // ---- redstone ----
    public void updateNeighborsAt(BlockPos pos, Block block) {
        // No NeighborNotifyEvent is posted here, unlike NeoForge, where cancelling it stops these
        // updates.
        for (Direction d : UPDATE_ORDER) neighborChanged(pos.relative(d), block, pos);
    }

    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH};

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (isClientSide) return;
        // Updates run first-in first-out; Minecraft's collecting updater runs an update's own
        // follow-ups before the rest of its siblings.
        neighborUpdates.add(new BlockPos[] {pos.immutable(), fromPos.immutable()});
        neighborUpdateBlocks.add(block);
        if (updatingNeighbors) return;
        updatingNeighbors = true;
        try {
            int budget = 1_000_000;
            BlockPos[] u;
            while ((u = neighborUpdates.poll()) != null && budget-- > 0) {
                Block from = neighborUpdateBlocks.poll();
                if (!hasChunkAt(u[0])) continue;
                getBlockState(u[0]).handleNeighborChanged(this, u[0], from, u[1], false);
            }
            neighborUpdates.clear();
            neighborUpdateBlocks.clear();
        } finally {
            updatingNeighbors = false;
        }
    }

    public int getDirectSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getDirectSignal(this, pos, dir); }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(d), d));
            if (best >= 15) return best;
        }
        return best;
    }

    public int getSignal(BlockPos pos, Direction dir) {
        BlockState state = getBlockState(pos);
        int s = state.getSignal(this, pos, dir);
        return state.isRedstoneConductor(this, pos) ? Math.max(s, getDirectSignalTo(pos)) : s;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(d), d));
            if (best >= 15) return best;
        }
        return best;
    }

    // ---- light and sky ----
    @Override public int getBrightness(LightLayer layer, BlockPos pos) {
        // Sky light here only falls straight down the column, losing each block's light block
        // value; Minecraft's light engine also spreads it sideways under overhangs.
        if (layer == LightLayer.SKY) {
            if (!dimensionType.hasSkyLight()) return 0;
            int top = getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
            int light = 15;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int y = top - 1; y >= pos.getY() && light > 0; y--) {
                p.set(pos.getX(), y, pos.getZ());
                light -= Math.max(0, getBlockState(p).getLightBlock(this, p));
            }
            return Math.max(0, light);
        }
        // Block light here is the best emission minus Manhattan distance, through walls and within
        // a 7-block cube: a torch of 14 three blocks off gives 11; in Minecraft walls block light
        // and a 15 reaches 14 blocks.
        int best = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -7; dx <= 7; dx++)
            for (int dy = -7; dy <= 7; dy++)
                for (int dz = -7; dz <= 7; dz++) {
                    int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (15 - dist <= best) continue;
                    p.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (!hasChunkAt(p)) continue;
                    best = Math.max(best, getBlockState(p).getLightEmission() - dist);
                }
        return best;
    }

    @Override public boolean canSeeSky(BlockPos pos) { return getBrightness(LightLayer.SKY, pos) >= 15; }

    // ---- biomes ----
    @Override public Holder<Biome> getBiome(BlockPos pos) { return Biomes.at(dimension, pos.getX(), pos.getZ()); }

    @Override public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        return Biomes.at(dimension, quartX << 2, quartZ << 2);
    }

    // ---- time and weather ----
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public void setGameTime(long time) { gameTime = time; }
    public float getTimeOfDay(float partialTick) { return dimensionType.timeOfDay(dayTime); }
    public boolean isRaining() { return rainLevel > 0.2f; }
    public boolean isThundering() { return dimensionType.hasSkyLight() && thunderLevel > 0.9f; }
    /**
     * partialTick is ignored; Minecraft blends the previous and current rain level by it.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }
    /**
     * Returned raw; Minecraft blends by partialTick and scales thunder by the rain level.
     */
    public float getThunderLevel(float partialTick) { return thunderLevel; }

    /** Stand-in helper: one tick of the level clock. */
    protected void tickTime() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    // ---- sounds ----
    @Override public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Empty body: sounds go nowhere, while Minecraft's server level posts a sound event and sends
     * the sound to nearby players.
     */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    // ---- entities ----
    public boolean addFreshEntity(Entity e) {
        // Only the same entity object counts as present; another with a used UUID replaces it in
        // UUID lookups, where Minecraft refuses it.
        if (e.isRemoved() || entities.get(e.getId()) == e) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this)).isCanceled()) return false;
        entities.put(e.getId(), e);
        entitiesByUuid.put(e.getUUID(), e);
        onEntityAdded(e);
        return true;
    }

    protected void onEntityAdded(Entity e) {
    }

    protected void onEntityRemoved(Entity e) {
    }

    /** Stand-in helper: called by Entity when it is removed; posts EntityLeaveLevelEvent. */
    public void removeEntityInternal(Entity e) {
        if (entities.get(e.getId()) != e) return;
        entities.remove(e.getId());
        entitiesByUuid.remove(e.getUUID());
        onEntityRemoved(e);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    @Nullable public Entity getEntity(int id) { return entities.get(id); }

    @Nullable public Entity getEntity(UUID uuid) { return entitiesByUuid.get(uuid); }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!cls.isInstance(e) || e.isRemoved() || !e.getBoundingBox().intersects(box)) continue;
            T t = cls.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    /** Stand-in helper: ticks every entity that is still in the level. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved()) e.tick();
        }
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
