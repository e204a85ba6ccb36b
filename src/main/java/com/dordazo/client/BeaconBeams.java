package com.dordazo.client;

import com.dordazo.config.WeatherConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side cache of the active beacon beams around the player, exposed as point-light
 * arrays: the nearest {@link #SLOTS} in {@link #POS}/{@link #COL}, the rest in
 * {@link #FAR_POS}/{@link #FAR_COL}.
 *
 * <p>Scans the loaded chunks within range (beams live in block entities), keeping a capped
 * set of the nearest beams; re-scanned about once a second.
 */
public final class BeaconBeams {
    private BeaconBeams() {}

    /** Main slots: beam point-lights (vec4 xyz + radius, color + strength). */
    public static final int SLOTS = 16;
    /** Array capacity for the cached set. */
    public static final int CAP = 128;

    /** xyz + radius per beam, nearest first (base of the beam). Sized to {@link #SLOTS}. */
    public static final float[] POS = new float[SLOTS * 4];
    /** rgb + strength per slot. */
    public static final float[] COL = new float[SLOTS * 4];
    public static int count;

    /** Beams past the main slots, in the same POS/COL layout. */
    public static final float[] FAR_POS = new float[(CAP - SLOTS) * 4];
    public static final float[] FAR_COL = new float[(CAP - SLOTS) * 4];
    public static int farCount;

    // Cache of the nearest CAP beams: bases + colors.
    private static final float[] SX = new float[CAP], SY = new float[CAP], SZ = new float[CAP];
    private static final float[] SR = new float[CAP], SG = new float[CAP], SB = new float[CAP];
    private static final double[] SD = new double[CAP];
    private static long lastScan = -1000;

    /**
     * Forces a rescan on the next tick and empties both light sets until then.
     */
    public static void reset() {
        count = 0;
        farCount = 0;
        lastScan = -1000;
    }

    public static void tick(Minecraft mc) {
        // With no world, no player or the feature off, both counts drop to 0 so consumers stop
        // reading beams.
        if (mc.level == null || mc.player == null || !WeatherConfig.beaconBeamLight()) {
            count = 0;
            farCount = 0;
            return;
        }
        long now = mc.level.getGameTime();
        // 20 game ticks is about one second. If game time goes backwards, as after a world change,
        // the first check fails and a scan runs at once.
        if (now >= lastScan && now - lastScan < 20) return; // rescan ~1/s
        lastScan = now;

        Vec3 p = mc.player.position();
        float reach = WeatherConfig.beaconBeamRadius();
        float strength = WeatherConfig.beaconBeamStrength();
        float sat = WeatherConfig.beaconBeamSaturation();
        // Capped at CAP so slot indices stay inside the cache arrays. A limit of 0 or less keeps
        // no beams: the replacement loop finds no slot, so every beam is skipped.
        int lim = Math.min(CAP, WeatherConfig.beaconBeamMax());
        int found = 0;
        float range = WeatherConfig.beaconBeamRange();
        // Compared with a horizontal (XZ) squared distance, so height difference is ignored.
        double range2 = range * range;
        // Chunk radius to cover the range. For example, range 40 gives ceil(2.5) = 3, a 7x7 block
        // of chunk columns.
        int r = (int) Math.ceil(range / 16.0);
        // Floor before the shift so negative coordinates map to the right chunk: x = -0.5 gives -1
        // >> 4 = -1.
        int pcx = (int) Math.floor(p.x) >> 4, pcz = (int) Math.floor(p.z) >> 4;

        for (int cx = pcx - r; cx <= pcx + r; cx++) {
            for (int cz = pcz - r; cz <= pcz + r; cz++) {
                // Passing false means only chunks already loaded at FULL status are used; nothing
                // is loaded or generated here.
                ChunkAccess ch = mc.level.getChunk(cx, cz, ChunkStatus.FULL, false);
                if (!(ch instanceof LevelChunk lc)) continue;
                for (Map.Entry<BlockPos, BlockEntity> e : lc.getBlockEntities().entrySet()) {
                    if (!(e.getValue() instanceof BeaconBlockEntity be)) continue;
                    List<BeaconBlockEntity.BeaconBeamSection> sections = be.getBeamSections();
                    if (sections.isEmpty()) continue;
                    BlockPos pos = e.getKey();
                    double dx = pos.getX() + 0.5 - p.x, dz = pos.getZ() + 0.5 - p.z;
                    double d2 = dx * dx + dz * dz;
                    if (d2 > range2) continue;
                    // Keep the nearest lim beams: once full, replace the farthest kept one.
                    int slot;
                    if (found < lim) slot = found++;
                    else {
                        slot = -1;
                        double worst = -1;
                        for (int i = 0; i < lim; i++) if (SD[i] > worst) { worst = SD[i]; slot = i; }
                        // Ties with the farthest kept beam are not swapped in.
                        if (d2 >= worst) continue; // no closer than the worst kept
                    }
                    SD[slot] = d2;
                    // The colour comes from the last (topmost) beam section.
                    int rgb = sections.get(sections.size() - 1).getColor();
                    // Unpacks 0xRRGGBB into 0..1 channels.
                    float cr = ((rgb >> 16) & 0xFF) / 255f, cg = ((rgb >> 8) & 0xFF) / 255f,
                            cb = (rgb & 0xFF) / 255f;
                    // Lerps each channel away from Rec.709 luminance. 0 gives grey, and values
                    // above 1 are clamped to 0..1. For pure red at sat 0.5, lum = 0.2126, giving
                    // about (0.61, 0.11, 0.11).
                    if (sat != 1f) {
                        float lum = 0.2126f * cr + 0.7152f * cg + 0.0722f * cb;
                        cr = Math.min(1f, Math.max(0f, lum + (cr - lum) * sat));
                        cg = Math.min(1f, Math.max(0f, lum + (cg - lum) * sat));
                        cb = Math.min(1f, Math.max(0f, lum + (cb - lum) * sat));
                    }
                    // X and Z sit at the block centre, but Y is the beacon block's own base, not
                    // centred.
                    SX[slot] = pos.getX() + 0.5f; SY[slot] = pos.getY(); SZ[slot] = pos.getZ() + 0.5f;
                    SR[slot] = cr; SG[slot] = cg; SB[slot] = cb;
                }
            }
        }
        // Sort the cached set nearest-first (insertion sort).
        for (int i = 1; i < found; i++) {
            double d = SD[i]; float x = SX[i], y = SY[i], z = SZ[i], sr = SR[i], sg = SG[i], sb = SB[i];
            int j = i - 1;
            while (j >= 0 && SD[j] > d) {
                SD[j + 1] = SD[j]; SX[j + 1] = SX[j]; SY[j + 1] = SY[j]; SZ[j + 1] = SZ[j];
                SR[j + 1] = SR[j]; SG[j + 1] = SG[j]; SB[j + 1] = SB[j];
                j--;
            }
            SD[j + 1] = d; SX[j + 1] = x; SY[j + 1] = y; SZ[j + 1] = z; SR[j + 1] = sr; SG[j + 1] = sg; SB[j + 1] = sb;
        }
        // The cache order is arbitrary after replacements, so only the sort above makes the first
        // SLOTS entries the nearest.
        count = Math.min(found, SLOTS);
        for (int i = 0; i < count; i++) {
            // Every beam gets the same radius (w) and strength (alpha); only position and colour
            // differ.
            POS[i * 4] = SX[i]; POS[i * 4 + 1] = SY[i]; POS[i * 4 + 2] = SZ[i]; POS[i * 4 + 3] = reach;
            COL[i * 4] = SR[i]; COL[i * 4 + 1] = SG[i]; COL[i * 4 + 2] = SB[i]; COL[i * 4 + 3] = strength;
        }
        // Only the radius is zeroed here; colour values in unused slots are left as they were.
        for (int i = count; i < SLOTS; i++) POS[i * 4 + 3] = 0f; // clear stale slots
        // Every beam past the main slots goes to the far arrays.
        farCount = Math.max(0, found - SLOTS);
        for (int i = 0; i < farCount; i++) {
            int s = SLOTS + i;
            FAR_POS[i * 4] = SX[s]; FAR_POS[i * 4 + 1] = SY[s]; FAR_POS[i * 4 + 2] = SZ[s];
            FAR_POS[i * 4 + 3] = reach;
            FAR_COL[i * 4] = SR[s]; FAR_COL[i * 4 + 1] = SG[s]; FAR_COL[i * 4 + 2] = SB[s];
            FAR_COL[i * 4 + 3] = strength;
        }
    }
}
