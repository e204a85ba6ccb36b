package com.dordazo.weather;

import com.dordazo.config.WeatherConfig;
import com.dordazo.network.TerrainWindowPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.Util;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends terrain-cloud clients a square window of terrain heights around each player,
 * and drives {@link TerrainHeightCache}'s background fill.
 */
public final class TerrainWindowSync {

    private TerrainWindowSync() {}

    /** Window width in cells, centred on the player's cell (192×48 = 9216 blocks). */
    public static final int SIZE = 192;
    /** Distance in cells a player must move before the window is resent. */
    private static final int RESEND_CELLS = 8;
    /** Radius in cells around the centre within which loaded chunks' heightmaps are read. */
    private static final int CHUNK_PROBE_CELLS = 32;
    /** Ticks between resends while a player's last window still had unknown cells. */
    private static final int INCOMPLETE_RESEND_TICKS = 20;

    private static final Map<UUID, long[]> LAST_SENT = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> INCOMPLETE = new ConcurrentHashMap<>();
    /**
     * Keyed by the level instance; forgetLevel drops the entry.
     */
    private static final Map<ServerLevel, AtomicBoolean> DRAINING = new ConcurrentHashMap<>();

    public static void tick(ServerLevel level) {
        // Off: nothing is sent and no generator noise is spent.
        if (!WeatherConfig.terrainCloudsEnabled()) return;
        // At most one background fill per level at a time.
        AtomicBoolean busy = DRAINING.computeIfAbsent(level, l -> new AtomicBoolean());
        // The compare-and-set admits one task per level. The finally clears the flag even if drain
        // throws, or this level would never drain again.
        if (busy.compareAndSet(false, true)) {
            Util.backgroundExecutor().execute(() -> {
                try {
                    TerrainHeightCache.drain(level);
                } finally {
                    busy.set(false);
                }
            });
        }
        // Only the player who moved furthest since their last window is sent this tick.
        ServerPlayer worst = null;
        long worstMoved = -1;
        int worstCX = 0, worstCZ = 0;
        for (ServerPlayer p : level.players()) {
            // floor followed by floorDiv puts negative coordinates in the right cell: x = -1 goes
            // to cell -1, not 0.
            int cx = java.lang.Math.floorDiv((int) java.lang.Math.floor(p.getX()), TerrainHeightCache.CELL);
            int cz = java.lang.Math.floorDiv((int) java.lang.Math.floor(p.getZ()), TerrainHeightCache.CELL);
            long[] last = LAST_SENT.get(p.getUUID());
            long moved;
            if (last == null) {
                // A player never sent a window outranks everyone.
                moved = Long.MAX_VALUE;
            } else {
                long dx = cx - last[0], dz = cz - last[1];
                moved = dx * dx + dz * dz;
                // Squared cell distance, so the threshold is 64, meaning 8 cells.
                if (moved < RESEND_CELLS * RESEND_CELLS) {
                    // Not moved far enough: resend only if the last window was incomplete
                    // and the resend interval has passed.
                    Long since = INCOMPLETE.get(p.getUUID());
                    if (since == null || level.getGameTime() - since < INCOMPLETE_RESEND_TICKS) continue;
                    // Resend at the previous centre, ranked below any player who moved.
                    moved = 0;
                    cx = (int) last[0];
                    cz = (int) last[1];
                }
            }
            if (moved > worstMoved) {
                worstMoved = moved;
                worst = p;
                worstCX = cx;
                worstCZ = cz;
            }
        }
        // One window per tick bounds the work to 192 × 192 = 36,864 lookups.
        if (worst != null) send(level, worst, worstCX, worstCZ);
    }

    private static void send(ServerLevel level, ServerPlayer player, int centreX, int centreZ) {
        final int originX = centreX - SIZE / 2;
        final int originZ = centreZ - SIZE / 2;
        final int WIDTH = SIZE;

        short[] raw = new short[WIDTH * WIDTH];
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        // Within this circle loaded chunks are read directly; outside it only the cache is used.
        final int probeRing = CHUNK_PROBE_CELLS * CHUNK_PROBE_CELLS;
        int unknown = 0;
        for (int z = 0; z < WIDTH; z++) {
            for (int x = 0; x < WIDTH; x++) {
                int dx = x - SIZE / 2, dz = z - SIZE / 2;
                // Cells within 32 of the centre may read loaded chunks.
                boolean near = dx * dx + dz * dz <= probeRing;
                short y = TerrainHeightCache.heightAt(level, originX + x, originZ + z, near);
                raw[z * WIDTH + x] = y;
                if (y != Short.MIN_VALUE) {
                    lo = Math.min(lo, y);
                    hi = Math.max(hi, y);
                } else unknown++;
            }
        }
        // With every cell unknown, lo stays above hi. Nothing is sent and LAST_SENT is untouched,
        // so the player is picked again.
        if (lo > hi) return;   // nothing known yet; the drain is filling it
        // Quantise to this window's own range, with at least one block of span.
        float span = Math.max(hi - lo, 1.0f);
        // Known heights map to 1..255, decoded as lo + (q - 1) × scale. Example: lo 60 and hi 314
        // give scale 1, with 60 → 1 and 314 → 255.
        float scale = span / 254.0f;
        byte[] cells = new byte[WIDTH * WIDTH];
        for (int i = 0; i < raw.length; i++) {
            // Unknown cells are sent as 0.
            if (raw[i] == Short.MIN_VALUE) {
                cells[i] = 0;
                continue;
            }
            // Known cells start at 1 so they never collide with the unknown marker.
            int q = Math.round((raw[i] - lo) / scale) + 1;
            cells[i] = (byte) Math.max(1, Math.min(255, q));
        }
        PacketDistributor.sendToPlayer(player,
                new TerrainWindowPayload(originX, originZ, WIDTH, lo, scale, cells));
        // For an incomplete resend this is the previous centre, so the movement check stays
        // anchored there.
        LAST_SENT.put(player.getUUID(), new long[] {centreX, centreZ});
        // Any unknown cell in the window marks it incomplete, which drives the resend in tick.
        if (unknown > 0) INCOMPLETE.put(player.getUUID(), level.getGameTime());
        else INCOMPLETE.remove(player.getUUID());
    }

    /**
     * Entries otherwise stay until the player is sent again.
     */
    public static void forget(UUID player) {
        LAST_SENT.remove(player);
        INCOMPLETE.remove(player);
    }

    public static void forgetLevel(ServerLevel level) {
        DRAINING.remove(level);
    }
}
