package com.dordazo.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Feeds the custom terrain shader a coarse heightmap centred on the camera's cell.
 *
 * <p>The map is re-derived on the main thread only when the camera has travelled two
 * {@link #CELL}s since the last bake or 3 s have passed. After a small recentre the previous
 * heights are shifted to the new origin and then eased toward the fresh bake frame by frame.
 *
 * <p>Caveat: the height range tracks the whole window, so terrain that is neither loaded nor
 * sent by the server sits at sea level until it resolves.
 */
public final class TerrainGrid {
    private TerrainGrid() {}

    /** Texels per side. 192 x 48 blocks spans 9216 blocks. */
    private static final int SIZE = 192;

    /** World blocks per texel. */
    private static final float CELL = 48.0f;

    /** Clamp range for the uploaded height range. */
    private static final float LIMIT_LO = -128.0f;
    private static final float LIMIT_HI = 1024.0f;

    /** Last uploaded observed height range. */
    public static volatile float obsMinY = LIMIT_LO;
    public static volatile float obsRangeY = LIMIT_HI - LIMIT_LO;

    /** The height map texture; 16-bit height packed into two colour channels. */
    private static DynamicTexture texture;

    /** What the shader samples. */
    private static float[] height;
    /** Freshly derived map that {@link #height} converges onto. */
    private static float[] target;

    /** Scratch for the two-pass separable blur. */
    private static float[] blur;
    /** {@link #height} shifted to the new origin after a recentre. */
    private static float[] shift;
    /** Per-texel knowledge mask: did this texel read from a loaded/known source? */
    private static boolean[] known;
    private static boolean[] knownRow;

    private static int originCellX;
    private static int originCellZ;
    /** {@code true} from a recentre bake until {@link #height} has eased to {@link #target}. */
    private static boolean converging;
    /** Fraction of the remaining error folded into {@link #height} each frame while converging. */
    private static final float CONVERGE_RATE = 0.12f;
    /** Snap {@link #height} onto {@link #target} once within this many blocks, and stop converging. */
    private static final float CONVERGE_DONE = 0.25f;
    /** World-space position of the corner of texel (0,0), published for the shader. */
    public static volatile float originX;
    public static volatile float originZ;
    public static volatile float cellSize = CELL;
    public static volatile boolean ready;

    private static long lastBake = Long.MIN_VALUE;
    private static double lastX;
    private static double lastZ;

    public static int textureId() {
        return texture == null ? 0 : texture.getId();
    }

    public static int size() {
        return SIZE;
    }

    public static float minY() {
        return obsMinY;
    }

    public static float rangeY() {
        return obsRangeY;
    }

    /** Force a re-derive at the next {@link #tickFrame}. Call on world load. */
    public static void reset() {
        // Long.MIN_VALUE makes now - lastBake overflow to a negative number, so the 3 s check
        // cannot fire on its own. Clearing ready is what forces the next bake.
        lastBake = Long.MIN_VALUE;
        ready = false;
    }

    /**
     * Called every client frame. Re-bakes when the map is not ready, the camera has moved two cells
     * or 3 s have passed; otherwise it only continues an ongoing convergence.
     *
     * <p>While converging, {@code height} moves a fixed fraction ({@link #CONVERGE_RATE}) of the
     * remaining error toward {@code target} each frame. The error is always re-read from
     * {@code target}, so a bake that interrupts a convergence just retargets from what is on screen.
     */
    public static void tickFrame(Minecraft mc) {
        if (mc.level == null || mc.gameRenderer == null) return;

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        long now = System.currentTimeMillis();

        // Chebyshev distance: two cells along either axis alone triggers a bake, e.g. 96 blocks
        // along x.
        double moved = Math.max(Math.abs(cam.x - lastX), Math.abs(cam.z - lastZ));
        boolean recentre = !ready
                || moved >= CELL * 2.0
                || (now - lastBake) >= 3000L;

        // Recentres are the only re-derive triggers.
        if (!recentre) {
            converge();
            return;
        }
        // Position and time are recorded before baking, so the next two-cell and 3 s checks
        // measure from this bake.
        lastBake = now;
        lastX = cam.x;
        lastZ = cam.z;
        bake(mc.level, cam);
        // converge() uploads by itself, so upload() runs only on the snap path and the texture is
        // packed once per frame.
        if (converging) converge();
        else upload();
    }

    /** Eases {@link #height} toward {@link #target} and uploads; does nothing when not converging. */
    private static void converge() {
        // The arrays are null before the first bake. After a snap converging is false and the
        // texture keeps its last upload.
        if (!converging || height == null || target == null) return;
        float worst = 0f;
        for (int i = 0; i < height.length; i++) {
            float d = target[i] - height[i];
            worst = Math.max(worst, Math.abs(d));
            height[i] += d * CONVERGE_RATE;
        }
        // worst is measured before this frame's step. At 0.12 per frame a 10-block error falls
        // under 0.25 in about 29 frames (0.88^29 ≈ 0.025).
        if (worst <= CONVERGE_DONE) {
            System.arraycopy(target, 0, height, 0, height.length);
            converging = false;
        }
        upload();
    }

    /**
     * Samples terrain around the camera into {@link #target}, blurs it, and either snaps
     * {@link #height} to it or shifts {@link #height} to the new origin for convergence.
     */
    private static void bake(Level level, Vec3 cam) {
        if (height == null) {
            height = new float[SIZE * SIZE];
            target = new float[SIZE * SIZE];
            blur = new float[SIZE * SIZE];
            shift = new float[SIZE * SIZE];
            known = new boolean[SIZE * SIZE];
            knownRow = new boolean[SIZE * SIZE];
        }
        if (texture == null) texture = new DynamicTexture(SIZE, SIZE, false);

        // The origin is the camera's cell snapped to 48 blocks, minus half the window, so the
        // camera cell is texel 96. Example: cam.x = 100 gives 96 - 96*48 = -4512.
        float ox = (float) (Math.floor(cam.x / CELL) * CELL) - (SIZE / 2f) * CELL;
        float oz = (float) (Math.floor(cam.z / CELL) * CELL) - (SIZE / 2f) * CELL;

        for (int tz = 0; tz < SIZE; tz++) {
            for (int tx = 0; tx < SIZE; tx++) {
                // ox is a multiple of 48, so each sample lands 24 blocks into its cell, at the
                // texel centre.
                int wx = (int) (ox + tx * CELL + CELL * 0.5f);
                int wz = (int) (oz + tz * CELL + CELL * 0.5f);
                float y = Float.NaN;
                known[tz * SIZE + tx] = false;
                // >> 4 floors to the chunk index, negatives included. Columns in unloaded chunks
                // are never read.
                if (level.hasChunk(wx >> 4, wz >> 4)) {
                    float local = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz);
                    // A column at or just above the minimum build height counts as empty and falls
                    // through to the fallback.
                    if (local > level.getMinBuildHeight() + 1) {
                        y = local;
                        known[tz * SIZE + tx] = true;
                    }
                }
                if (Float.isNaN(y)) {
                    ClientTerrainWindow.Window win = ClientTerrainWindow.get();
                    float sent = win == null ? Float.NaN
                            : win.heightAt(Math.floorDiv(wx, 48), Math.floorDiv(wz, 48));
                    // Fall back to the server-sent coarse height, then to sea level.
                    y = Float.isNaN(sent) ? level.getSeaLevel() : sent;
                    // A sea-level fallback stays unknown, so the blur never averages it into real
                    // terrain.
                    known[tz * SIZE + tx] = !Float.isNaN(sent);
                }
                target[tz * SIZE + tx] = y;
            }
        }

        // Separable 5-tap box blur over known texels.
        for (int tz = 0; tz < SIZE; tz++) {
            for (int tx = 0; tx < SIZE; tx++) {
                float s = 0f;
                int n = 0;
                for (int d = -2; d <= 2; d++) {
                    int x = tx + d;
                    // Only known texels are averaged. Near the edge the window shrinks instead of
                    // reading out of range.
                    if (x < 0 || x >= SIZE || !known[tz * SIZE + x]) continue;
                    s += target[tz * SIZE + x];
                    n++;
                }
                // knownRow marks that this horizontal average used real data. The vertical pass
                // reads only such texels, and a texel with none keeps its unblurred value.
                knownRow[tz * SIZE + tx] = n > 0;
                blur[tz * SIZE + tx] = n > 0 ? s / n : target[tz * SIZE + tx];
            }
        }
        for (int tz = 0; tz < SIZE; tz++) {
            for (int tx = 0; tx < SIZE; tx++) {
                float s = 0f;
                int n = 0;
                for (int d = -2; d <= 2; d++) {
                    int z = tz + d;
                    if (z < 0 || z >= SIZE || !knownRow[z * SIZE + tx]) continue;
                    s += blur[z * SIZE + tx];
                    n++;
                }
                target[tz * SIZE + tx] = n > 0 ? s / n : blur[tz * SIZE + tx];
            }
        }

        // Same origin as ox/oz, in cell units. dx/dz is the scroll in texels since the last bake.
        int ncx = (int) Math.floor(cam.x / CELL) - SIZE / 2;
        int ncz = (int) Math.floor(cam.z / CELL) - SIZE / 2;
        int dx = ncx - originCellX;
        int dz = ncz - originCellZ;
        boolean first = !ready;
        // A shift of SIZE or more leaves no overlap between the old and new windows.
        if (first || Math.abs(dx) >= SIZE || Math.abs(dz) >= SIZE) {
            // Warm-up and jumps beyond the window take the fresh bake immediately.
            System.arraycopy(target, 0, height, 0, height.length);
            converging = false;
        } else {
            // Small recentres shift the current heights to the new origin; cells scrolling in
            // take the fresh bake. The rest then converges onto target.
            if (dx != 0 || dz != 0) {
                for (int tz = 0; tz < SIZE; tz++) {
                    for (int tx = 0; tx < SIZE; tx++) {
                        int sx = tx + dx;
                        int sz = tz + dz;
                        // Example: dx = 2 moves old texel 2 into texel 0. The last two columns
                        // have no source and take the fresh bake.
                        shift[tz * SIZE + tx] = (sx >= 0 && sz >= 0 && sx < SIZE && sz < SIZE)
                                ? height[sz * SIZE + sx]
                                : target[tz * SIZE + tx];
                    }
                }
                // The shift goes through scratch so that texels read later are not overwritten
                // first.
                System.arraycopy(shift, 0, height, 0, height.length);
            }
            // This is set even when dx and dz are zero, so a timed re-bake also eases toward the
            // new heights.
            converging = true;
        }
        originCellX = ncx;
        originCellZ = ncz;
        originX = ox;
        originZ = oz;
        ready = true;
    }

    /** Packs {@link #height} as 16 bits (high byte red, low byte green) into the texture and uploads it. */
    private static void upload() {
        float lo = Float.MAX_VALUE;
        float hi = -Float.MAX_VALUE;
        for (float v : height) {
            if (v < lo) lo = v;
            if (v > hi) hi = v;
        }
        // The range is padded by 8 blocks each side, clamped to -128..1024 and kept at least 32
        // tall. Example: heights 60..70 give 52..78, widened to 52..84.
        lo = Math.max(lo - 8f, LIMIT_LO);
        hi = Math.min(hi + 8f, LIMIT_HI);
        if (hi - lo < 32f) hi = lo + 32f;
        // The packing below maps lo..hi onto 0..65535, so these two values turn a texel back into
        // blocks.
        obsMinY = lo;
        obsRangeY = hi - lo;

        NativeImage img = texture.getPixels();
        if (img == null) return;

        for (int tz = 0; tz < SIZE; tz++) {
            for (int tx = 0; tx < SIZE; tx++) {
                float t = (height[tz * SIZE + tx] - lo) / (hi - lo);
                t = t < 0f ? 0f : (t > 1f ? 1f : t);
                // 16 bits over at most 1152 blocks is about 0.018 blocks per step.
                int v = (int) (t * 65535f);
                int hiB = (v >> 8) & 0xff, loB = v & 0xff;
                // NativeImage packs ABGR, so the lowest byte is red. The high byte lands in red,
                // the low byte in green, and alpha is opaque.
                img.setPixelRGBA(tx, tz, 0xff000000 | (loB << 8) | hiB);
            }
        }
        texture.upload();
        cellSize = CELL;
    }
}
