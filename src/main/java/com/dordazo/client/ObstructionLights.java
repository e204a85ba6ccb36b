package com.dordazo.client;

import com.dordazo.block.ObstructionLightBlock;
import com.dordazo.config.WeatherConfig;

import java.util.HashMap;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks powered obstruction lights around the player as pulsing point lights.
 *
 * About once a second the loaded chunks within range are scanned for powered obstruction light
 * blocks; up to {@link #CAP} of the nearest are kept, sorted by distance. The nearest {@value #SLOTS}
 * go to {@link #POS}/{@link #COL}; the rest go to {@link #FAR_POS}/{@link #FAR_COL} for the
 * {@link FarLightVolume}.
 *
 * {@link #POS} = (x,y,z, radius), {@link #COL} = (r,g,b, intensity — the per-source pulse × the static
 * strength). Positions are world-space block centres; an empty slot carries radius 0. A {@code STARTS}
 * map gives each block a stable pulse phase that starts at 0 when it is first seen.
 */
public final class ObstructionLights {
    /** Max simultaneous near-field point lights. */
    public static final int SLOTS = 4;
    /** Max lights kept from a scan (near + far). */
    public static final int CAP = 128;

    private ObstructionLights() {
    }

    /** Per-slot world position + radius. Empty slot ⇒ radius 0. */
    public static final float[] POS = new float[SLOTS * 4];
    /** Per-slot color + intensity (rgb + pulse × strength). */
    public static final float[] COL = new float[SLOTS * 4];
    /** Number of filled near-field slots. */
    public static int count;
    /** Far-field lights (scan slots {@value #SLOTS}..) for the {@link FarLightVolume}. */
    public static final float[] FAR_POS = new float[(CAP - SLOTS) * 4];
    /** Per-slot color + intensity for {@link #FAR_POS}. */
    public static final float[] FAR_COL = new float[(CAP - SLOTS) * 4];
    /** Number of filled far-field slots. */
    public static int farCount;

    // Scan collector (parallel arrays, sorted by dist² after the scan).
    private static final float[] SX = new float[CAP], SY = new float[CAP], SZ = new float[CAP];
    /**
     * SD, SX..SB are parallel: index i describes one candidate, and only 0..found-1 are meaningful
     * after a scan.
     */
    private static final float[] SR = new float[CAP], SG = new float[CAP], SB = new float[CAP];
    private static final double[] SD = new double[CAP]; // dist² to the player
    /**
     * Starting 1000 ticks back makes the first enabled tick scan immediately.
     */
    private static long lastScan = -1000L;       // gate the heavy scan to once every 20 ticks
    private static long clock;                   // monotonic per-tick clock for the pulse phases

    /** Predicate for {@code LevelChunkSection.maybeHas} — the section-skip filter. */
    private static final Predicate<BlockState> POWERED_LIGHT =
            st -> st.getBlock() instanceof ObstructionLightBlock && st.getValue(ObstructionLightBlock.POWERED);

    /** Per-block pulse phase anchor: the clock value at which the block was first seen. */
    private static final HashMap<Long, Long> STARTS = new HashMap<>();

    /** Clear all lights and phase anchors and force a rescan. */
    public static void reset() {
        count = 0;
        farCount = 0;
        lastScan = -1000L;
        STARTS.clear();
    }

    /**
     * Pulse value in [0,1] for the block at {@code pos} at fractional {@code partialTick}.
     * A block's first call anchors its start time in {@link #STARTS} and returns 0, so each block's
     * raised-cosine pulse starts at 0.
     */
    public static float phaseAt(BlockPos pos, float partialTick) {
        long key = pos.asLong();
        Long start = STARTS.get(key);
        if (start == null) {
            // The first sighting anchors at the current clock, so the pulse starts at 0 from that
            // tick.
            STARTS.put(key, clock); // first seen — phase 0
            return 0f;
        }
        // The period is floored to 1 tick so a zero or negative config cannot divide by zero.
        float period = Math.max(1f, WeatherConfig.obstructionLightPeriod());
        float elapsed = (clock - start) + partialTick;    // ticks since first seen
        float t = elapsed / period % 1f;
        // Raised cosine: t=0 gives 0 and t=0.5 gives 1. With period 40, 10 ticks in gives t=0.25
        // and a value of 0.5.
        return 0.5f - 0.5f * (float) Math.cos(t * 2.0 * Math.PI);
    }

    /** Scan for obstruction blocks around the player (throttled) and refresh the near + far slots. @category world @internal */
    public static void tick(Minecraft mc) {
        // Advanced before any early return, so the clock keeps counting while the feature is
        // disabled or no level is loaded.
        clock++;
        if (mc.level == null || mc.player == null || !WeatherConfig.obstructionLight()) {
            count = 0;
            farCount = 0;
            // Zeroing the radius marks each near slot empty. COL is left as it was.
            for (int i = 0; i < SLOTS; i++) {
                POS[i * 4 + 3] = 0f;
            }
            return;
        }
        if (clock - lastScan < 20) { // between scans only the pulse is refreshed
            refreshPulse(mc);
            return;
        }
        lastScan = clock;

        // Drop phase anchors of blocks that are no longer powered obstruction lights.
        if (!STARTS.isEmpty()) {
            // Pruned blocks lose their anchor, so their pulse restarts from 0 if they are seen
            // again.
            STARTS.keySet().removeIf(k -> {
                var s = mc.level.getBlockState(BlockPos.of(k));
                return !(s.getBlock() instanceof ObstructionLightBlock) || !s.getValue(ObstructionLightBlock.POWERED);
            });
        }

        Vec3 p = mc.player.position();
        // Capped at CAP so the collector arrays never overflow. A limit of 0 or less keeps no
        // lights.
        int lim = Math.min(CAP, WeatherConfig.obstructionLightMax());
        float reach = WeatherConfig.obstructionLightRadius();
        int range = WeatherConfig.obstructionLightRange();
        int found = 0;
        double range2 = (double) range * range;

        // Section-accelerated scan: walk only the chunks overlapping the range and the sections in its
        // Y slab, reading blocks only where section.maybeHas() may contain a powered obstruction light.
        int r = (range >> 4) + 1;
        int pcx = (int) Math.floor(p.x) >> 4, pcz = (int) Math.floor(p.z) >> 4;
        // The Y slab is half-open: [loY, hiY).
        int loY = (int) p.y - range, hiY = (int) p.y + range;
        for (int cx = pcx - r; cx <= pcx + r; cx++) {
            for (int cz = pcz - r; cz <= pcz + r; cz++) {
                // 2-D reject — skip chunk columns entirely outside the horizontal range.
                double bx = cx << 4, bz = cz << 4;
                // Distance from the player to the nearest point of the chunk's 16×16 column, 0
                // when inside it.
                double ndx = p.x < bx ? bx - p.x : Math.max(0, p.x - (bx + 16));
                double ndz = p.z < bz ? bz - p.z : Math.max(0, p.z - (bz + 16));
                if (ndx * ndx + ndz * ndz > range2) continue;
                LevelChunk ch = mc.level.getChunkSource().getChunkNow(cx, cz);
                if (ch == null) continue; // not loaded client-side
                LevelChunkSection[] sections = ch.getSections();
                int chMinY = ch.getMinBuildHeight();
                for (int si = 0; si < sections.length; si++) {
                    LevelChunkSection sec = sections[si];
                    if (sec == null || sec.hasOnlyAir()) continue;
                    int baseY = chMinY + (si << 4);
                    if (baseY + 15 < loY || baseY >= hiY) continue;       // section outside the Y slab
                    if (!sec.maybeHas(POWERED_LIGHT)) continue;           // palette-based reject
                    for (int ly = 0; ly < 16; ly++) {
                        int wy = baseY + ly;
                        if (wy < loY || wy >= hiY) continue;              // per-block Y cull
                        for (int lx = 0; lx < 16; lx++) {
                            for (int lz = 0; lz < 16; lz++) {
                                // Direct section read — no BlockPos allocation per block.
                                BlockState st = sec.getBlockState(lx, ly, lz);
                                if (!(st.getBlock() instanceof ObstructionLightBlock ob)
                                        || !st.getValue(ObstructionLightBlock.POWERED)) continue;
                                int wx = (cx << 4) + lx, wz = (cz << 4) + lz;
                                double dx = wx + 0.5 - p.x, dy = wy + 0.5 - p.y, dz = wz + 0.5 - p.z;
                                double d2 = dx * dx + dy * dy + dz * dz;
                                if (d2 > range2) continue;
                                // Keep the nearest `lim`: once the buffer is full, a nearer candidate
                                // evicts the current farthest, so the result is scan-order independent.
                                int slot;
                                if (found < lim) {
                                    slot = found++;
                                } else {
                                    slot = -1;
                                    double worst = -1;
                                    // Linear search for the farthest kept light, O(lim) per
                                    // candidate once the buffer is full.
                                    for (int i = 0; i < lim; i++) {
                                        if (SD[i] > worst) {
                                            worst = SD[i];
                                            slot = i;
                                        }
                                    }
                                    // On equal distance the already-kept light stays.
                                    if (d2 >= worst) continue; // not nearer than any kept light
                                }
                                SD[slot] = d2;
                                SX[slot] = wx + 0.5f;
                                SY[slot] = wy + 0.5f;
                                SZ[slot] = wz + 0.5f;
                                var hue = ob.hue();
                                SR[slot] = hue.r;
                                SG[slot] = hue.g;
                                SB[slot] = hue.b;
                            }
                        }
                    }
                }
            }
        }
        // Insertion-sort the candidates by dist² ascending via parallel arrays.
        for (int i = 1; i < found; i++) {
            double d = SD[i]; float x = SX[i], y = SY[i], z = SZ[i], cr = SR[i], cg = SG[i], cb = SB[i];
            int j = i - 1;
            while (j >= 0 && SD[j] > d) {
                SD[j + 1] = SD[j]; SX[j + 1] = SX[j]; SY[j + 1] = SY[j]; SZ[j + 1] = SZ[j];
                SR[j + 1] = SR[j]; SG[j + 1] = SG[j]; SB[j + 1] = SB[j];
                j--;
            }
            SD[j + 1] = d; SX[j + 1] = x; SY[j + 1] = y; SZ[j + 1] = z;
            SR[j + 1] = cr; SG[j + 1] = cg; SB[j + 1] = cb;
        }
        // Near slots → POS/COL: world-space centres, radius = the falloff.
        count = Math.min(found, SLOTS);
        for (int i = 0; i < count; i++) {
            POS[i * 4] = SX[i];
            POS[i * 4 + 1] = SY[i];
            POS[i * 4 + 2] = SZ[i];
            POS[i * 4 + 3] = reach;
            COL[i * 4] = SR[i];
            COL[i * 4 + 1] = SG[i];
            COL[i * 4 + 2] = SB[i];
            // intensity filled in by refreshPulse
        }
        for (int i = count; i < SLOTS; i++) {
            POS[i * 4 + 3] = 0f; // radius 0 ⇒ empty slot
        }
        // Remaining sources → FAR_POS/FAR_COL for the FarLightVolume.
        farCount = Math.max(0, found - SLOTS);
        for (int i = 0; i < farCount; i++) {
            int s = i + SLOTS;
            FAR_POS[i * 4] = SX[s];
            FAR_POS[i * 4 + 1] = SY[s];
            FAR_POS[i * 4 + 2] = SZ[s];
            // The far radius uses the same reach, which FarLightVolume treats as the splat reach.
            FAR_POS[i * 4 + 3] = reach;
            FAR_COL[i * 4] = SR[s];
            FAR_COL[i * 4 + 1] = SG[s];
            FAR_COL[i * 4 + 2] = SB[s];
        }

        refreshPulse(mc);
    }

    /**
     * Refresh the per-slot intensity every tick: the {@link #phaseAt} pulse times the configured strength,
     * for both the near and the far slots.
     */
    private static void refreshPulse(Minecraft mc) {
        if (mc.level == null) return;
        float strength = WeatherConfig.obstructionLightStrength();
        for (int i = 0; i < count; i++) {
            // The centre is x+0.5, so containing() floors back to the same block used as the
            // STARTS key.
            BlockPos pos = BlockPos.containing(POS[i * 4], POS[i * 4 + 1], POS[i * 4 + 2]);
            // partialTick is 0 because this is refreshed once per tick.
            COL[i * 4 + 3] = phaseAt(pos, 0f) * strength;
        }
        for (int i = 0; i < farCount; i++) {
            BlockPos pos = BlockPos.containing(FAR_POS[i * 4], FAR_POS[i * 4 + 1], FAR_POS[i * 4 + 2]);
            FAR_COL[i * 4 + 3] = phaseAt(pos, 0f) * strength;
        }
    }
}
