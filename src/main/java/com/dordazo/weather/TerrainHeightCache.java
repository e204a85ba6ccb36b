package com.dordazo.weather;

import it.unimi.dsi.fastutil.longs.Long2ShortOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Per-level lazy cache of terrain surface heights, one value per cell.
 *
 * <p>{@link #heightAt} never loads a chunk. Loaded columns are read from heightmaps;
 * uncached, unloaded columns return a sentinel and are marked pending, and
 * {@link #drain} fills them from the generator's noise
 * ({@code ChunkGenerator.getBaseHeight}, no chunk generation), up to
 * {@link #FILL_PER_PASS} columns per pass.
 *
 * <p>Not persisted; the values are derived from the generator.
 */
public final class TerrainHeightCache {

    private TerrainHeightCache() {}

    /** Cell size (blocks). */
    public static final int CELL = 48;

    private static final Map<ResourceKey<Level>, Long2ShortOpenHashMap> CACHE = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, LongOpenHashSet> PENDING = new ConcurrentHashMap<>();

    private static long key(int cx, int cz) {
        // Cell x goes in the high 32 bits and z in the low 32. The mask stops a negative z from
        // sign-extending over x. drain decodes the key the same way.
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    private static Long2ShortOpenHashMap cacheFor(ServerLevel level) {
        return CACHE.computeIfAbsent(level.dimension(), k -> {
            Long2ShortOpenHashMap m = new Long2ShortOpenHashMap();
            // get returns this for absent keys, which is how callers tell an unknown cell.
            m.defaultReturnValue(Short.MIN_VALUE);    // sentinel: unknown yet
            return m;
        });
    }

    private static LongOpenHashSet pendingFor(ServerLevel level) {
        return PENDING.computeIfAbsent(level.dimension(), k -> new LongOpenHashSet());
    }

    /** Surface top block-y at the cell centre, reading loaded chunks when possible. */
    public static short heightAt(ServerLevel level, int cellX, int cellZ) {
        return heightAt(level, cellX, cellZ, true);
    }

    /**
     * As {@link #heightAt(ServerLevel, int, int)}. When {@code detailed}, a loaded chunk is
     * read from its {@code MOTION_BLOCKING_NO_LEAVES} heightmap (+1) and cached; otherwise
     * only the cache is consulted. Unknown cells are queued for {@link #drain} and return
     * {@link Short#MIN_VALUE}.
     */
    public static short heightAt(ServerLevel level, int cellX, int cellZ, boolean detailed) {
        int wx = cellX * CELL + CELL / 2;
        int wz = cellZ * CELL + CELL / 2;
        Long2ShortOpenHashMap cache = cacheFor(level);
        long k = key(cellX, cellZ);
        if (detailed) {
            // getChunkNow returns null for chunks that are not loaded, and never loads one.
            LevelChunk ch = level.getChunkSource().getChunkNow(wx >> 4, wz >> 4);
            if (ch != null) {
                short y = (short) (ch.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx & 15, wz & 15) + 1);
                // drain writes from a background thread, so every access to a map locks on that
                // map.
                synchronized (cache) {
                    cache.put(k, y);
                }
                return y;
            }
        }
        short hit;
        synchronized (cache) {
            hit = cache.get(k);
        }
        if (hit != Short.MIN_VALUE) return hit;
        LongOpenHashSet pending = pendingFor(level);
        // A set, so a cell requested repeatedly before the drain reaches it is queued once.
        synchronized (pending) {
            pending.add(k);
        }
        return Short.MIN_VALUE;
    }

    /** Maximum columns filled per drain pass. */
    private static final int FILL_PER_PASS = 512;

    /** Fills pending columns from the generator's noise; meant to run off the server thread. */
    public static void drain(ServerLevel level) {
        LongOpenHashSet pending = pendingFor(level);
        long[] batch;
        synchronized (pending) {
            if (pending.isEmpty()) return;
            int n = Math.min(FILL_PER_PASS, pending.size());
            batch = new long[n];
            // Keys are removed while copying, so a concurrent drain cannot take the same batch. A
            // key re-added later is queued again.
            LongIterator it = pending.iterator();
            for (int i = 0; i < n; i++) {
                batch[i] = it.nextLong();
                it.remove();
            }
        }
        Long2ShortOpenHashMap cache = cacheFor(level);
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState random = level.getChunkSource().randomState();
        for (long k : batch) {
            boolean have;
            synchronized (cache) {
                have = cache.containsKey(k);
            }
            // Skips cells filled after queuing, such as by a loaded-chunk read.
            if (have) continue;
            int cx = (int) (k >> 32);
            int cz = (int) (k & 0xFFFFFFFFL);
            int wx = cx * CELL + CELL / 2;
            int wz = cz * CELL + CELL / 2;
            int y = generator.getBaseHeight(wx, wz,
                    Heightmap.Types.WORLD_SURFACE_WG, level, random);
            synchronized (cache) {
                cache.put(k, (short) y);
            }
        }
    }

    public static void clear(ResourceKey<Level> dimension) {
        // A drain already running keeps its own map references and finishes on the removed maps.
        CACHE.remove(dimension);
        PENDING.remove(dimension);
    }
}
