package com.dordazo.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dordazo.config.WeatherConfig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;

/**
 * A player-centred 3D voxel grid of emissive-block light, uploaded as a {@code size*size x
 * size} {@code RGBA8} data texture.
 *
 * The grid spans twice the configured block-light radius on every axis, split into
 * {@code size} cells per axis. Each emitter is splatted with a smooth falloff, then the grid
 * gets a light separable blur before upload.
 */
public final class BlockLightGrid {
    private BlockLightGrid() {}

    /**
     * This is only the starting value; ensureBuffers replaces it with the configured size.
     */
    private static int size = 48;
    private static DynamicTexture texture;
    /**
     * The light and blur arrays ping-pong during the separable blur.
     */
    private static float[] lightR, lightG, lightB, blurR, blurG, blurB;

    /** World-space min corner + cell size of the grid. */
    public static volatile float originX, originY, originZ, cellSize;
    /** Emitters baked on the last pass. */
    public static volatile int lightCount;

    public static int size() { return size; }

    private static long lastBake = Long.MIN_VALUE;
    private static double lastX, lastY, lastZ;

    /**
     * Returns 0 until the first bake allocates the texture.
     */
    public static int textureId() { return texture == null ? 0 : texture.getId(); }

    public static void reset() {
        lastBake = Long.MIN_VALUE;
        lightCount = 0;
        // The GPU texture and buffers are kept across resets.
    }

    /**
     * Run each client tick: scan the surroundings and rebuild the light grid, but only when
     * the player has moved a cell or the scan interval elapsed.
     */
    public static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null || !WeatherConfig.blockLightsEnabled()) {
            lightCount = 0;
            return;
        }
        // 0 = the per-frame block-light path (tickFrame) is active; don't rebake here.
        if (WeatherConfig.blockLightScanTicks() <= 0) return;
        long now = mc.level.getGameTime();
        Vec3 p = mc.player.position();
        // The squared move distance is compared with the squared cell size. Before the first bake
        // cellSize is 0, so this test cannot skip.
        double moved = (p.x - lastX) * (p.x - lastX) + (p.y - lastY) * (p.y - lastY)
                + (p.z - lastZ) * (p.z - lastZ);
        // Skips only when the player moved less than one cell and the interval has not elapsed;
        // either condition alone triggers a rebake.
        if (lastBake != Long.MIN_VALUE && moved < cellSize * cellSize
                && now - lastBake < WeatherConfig.blockLightScanTicks()) return;
        lastBake = now;
        lastX = p.x;
        lastY = p.y;
        lastZ = p.z;
        bake(mc.level, p);
    }

    /**
     * Frame-time rebake, active only when {@code blockLightScanTicks} is 0.
     */
    public static void tickFrame(Minecraft mc) {
        // Runs only when the per-tick path in tick() is disabled, so the grid is never baked by
        // both paths.
        if (WeatherConfig.blockLightScanTicks() > 0) return;
        if (mc.level == null || mc.player == null || !WeatherConfig.blockLightsEnabled()) {
            lightCount = 0;
            return;
        }
        Vec3 p = mc.player.position();
        lastBake = mc.level.getGameTime();
        lastX = p.x;
        lastY = p.y;
        lastZ = p.z;
        bake(mc.level, p);
    }

    /** (Re)allocate the CPU grid + GPU texture, but only when the configured grid size
     * changed or nothing is allocated yet. */
    private static void ensureBuffers() {
        int want = WeatherConfig.blockLightGridSize();
        // The texture's dimensions depend on size, so a size change must also drop and recreate
        // it.
        if (want != size || lightR == null) {
            size = want;
            int n = size * size * size;
            lightR = new float[n]; lightG = new float[n]; lightB = new float[n];
            blurR = new float[n]; blurG = new float[n]; blurB = new float[n];
            if (texture != null) { texture.close(); texture = null; }
        }
        if (texture == null) {
            // The z slices are laid side by side along x. For size 48 that is a 2304x48 texture
            // holding 110592 cells.
            texture = new DynamicTexture(size * size, size, false);
            // Opaque black, so texels read before the first upload carry no light.
            texture.getPixels().fillRect(0, 0, size * size, size, 0xFF000000);
        }
    }

    /**
     * x varies fastest, then y, then z.
     */
    private static int idx(int x, int y, int z) { return (z * size + y) * size + x; }

    private static void bake(Level level, Vec3 p) {
        ensureBuffers();
        // Only the accumulators need clearing; blurAxis overwrites every cell of its destination.
        Arrays.fill(lightR, 0f);
        Arrays.fill(lightG, 0f);
        Arrays.fill(lightB, 0f);

        int radius = WeatherConfig.blockLightRadius();
        float extent = radius; // the grid's half-width on every axis
        // For example, radius 24 with size 48 gives 1-block cells. The grid is centred on the
        // player's exact position, not snapped to cells.
        cellSize = (2f * extent) / size;
        originX = (float) (p.x - extent);
        originY = (float) (p.y - extent);
        originZ = (float) (p.z - extent);
        int maxLights = WeatherConfig.blockLightCount();
        float reach = WeatherConfig.blockLightReach();
        float strength = WeatherConfig.blockLightStrength();
        int found = 0;

        int cx0 = (int) Math.floor(p.x - extent) >> 4, cx1 = (int) Math.floor(p.x + extent) >> 4;
        int cz0 = (int) Math.floor(p.z - extent) >> 4, cz1 = (int) Math.floor(p.z + extent) >> 4;
        int minY = (int) Math.floor(p.y - extent), maxY = (int) Math.ceil(p.y + extent);

        // Walk the columns NEAREST -> FARTHEST (concentric rings from the player's own chunk):
        // the light cap then keeps the lights closest to the player, rather than
        // depending on chunk iteration order.
        int pcx = (int) Math.floor(p.x) >> 4, pcz = (int) Math.floor(p.z) >> 4;
        // The largest Chebyshev chunk distance from the player's chunk to any edge of the grid's
        // chunk range.
        int maxRing = Math.max(Math.max(pcx - cx0, cx1 - pcx), Math.max(pcz - cz0, cz1 - pcz));
        int py = (int) Math.floor(p.y);
        for (int ring = 0; ring <= maxRing; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue; // this ring's shell only
                    int cx = pcx + dx, cz = pcz + dz;
                    if (cx < cx0 || cx > cx1 || cz < cz0 || cz > cz1) continue;
                    ChunkAccess ch = level.getChunk(cx, cz, ChunkStatus.FULL, false);
                    if (ch == null) continue;
                    LevelChunkSection[] sections = ch.getSections();
                    // Walk sections outward from the player's own section so the light cap
                    // keeps the closest lights first.
                    int psi = (py - ch.getMinBuildHeight()) >> 4;
                    for (int k = 0; k < sections.length * 2; k++) {
                        int si = psi + (((k & 1) == 0) ? (k >> 1) : -((k + 1) >> 1)); // 0,-1,1,-2,2,...
                        if (si < 0 || si >= sections.length) continue;
                        LevelChunkSection sec = sections[si];
                        if (sec == null || sec.hasOnlyAir()) continue;
                        int baseY = ch.getMinBuildHeight() + (si << 4);
                        if (baseY + 15 < minY || baseY > maxY) continue; // outside the grid's vertical range
                        // Redstone blocks are named explicitly because their own emission is 0
                        // while emissionOf counts them as 10.
                        if (!sec.maybeHas(st -> st.getLightEmission() > 4 || st.is(Blocks.REDSTONE_BLOCK)))
                            continue; // can't hold an emissive block — skip without a 4096-cell walk
                    for (int ly = 0; ly < 16; ly++) {
                        int wy = baseY + ly;
                        if (wy < minY || wy > maxY) continue;
                        for (int lx = 0; lx < 16; lx++) {
                            for (int lz = 0; lz < 16; lz++) {
                                BlockState st = sec.getBlockState(lx, ly, lz);
                                int emit = BlockLightScanner.emissionOf(st, st.getLightEmission());
                                if (emit < 5) continue; // torches and brighter
                                int wx = (cx << 4) + lx, wz = (cz << 4) + lz;
                                float[] c = BlockLightScanner.colorOf(st);
                                // Splats at the block centre. Amplitude scales with emit/15, and
                                // reach runs from 45% at emit 0 to 100% at emit 15; emit 5 gives
                                // about 63%.
                                splat(wx + 0.5f, wy + 0.5f, wz + 0.5f, c[0], c[1], c[2],
                                        strength * (emit / 15f),
                                        reach * (0.45f + 0.55f * (emit / 15f)));
                                // Reaching the cap ends the whole scan but still blurs and uploads
                                // what was found. Because of the walk order, the kept lights are
                                // the nearest by chunk ring and section, not by exact distance.
                                if (++found >= maxLights) { lightCount = found; blurAndUpload(); return; }
                            }
                        }
                    }
                    }
                }
            }
        }
        lightCount = found;
        blurAndUpload();
    }

    /** Add one emitter's light (world-space position, colour, amplitude) across its reach.
     *  Reach is floored at 1.5 cells (and the amplitude scaled down to match) so a light
     *  smaller than a cell still covers its neighbours smoothly. */
    private static void splat(float fx, float fy, float fz, float r, float g, float b,
                              float amp, float reach) {
        float rMinCells = cellSize * 1.5f; // 1.5 cells, in world units
        // For example, with cellSize 1 a reach of 0.75 becomes 1.5 and the amplitude is halved.
        if (reach < rMinCells) { amp *= (reach / rMinCells); reach = rMinCells; }
        float inv = 1f / cellSize;
        fx = (fx - originX) * inv; // grid-index units per axis
        fy = (fy - originY) * inv;
        fz = (fz - originZ) * inv;
        // Always at least one cell each way. The box is clamped to the grid, so emitters near or
        // past its edge add only their in-grid part.
        int span = Math.max(1, (int) Math.ceil(reach * inv));
        int x0 = Math.max(0, (int) fx - span), x1 = Math.min(size - 1, (int) fx + span);
        int y0 = Math.max(0, (int) fy - span), y1 = Math.min(size - 1, (int) fy + span);
        int z0 = Math.max(0, (int) fz - span), z1 = Math.min(size - 1, (int) fz + span);
        // Squared reach in cell units, matching d2 measured between cell centres (+0.5).
        float r2w = reach * inv * reach * inv;
        for (int z = z0; z <= z1; z++) {
            float dz = z + 0.5f - fz;
            for (int y = y0; y <= y1; y++) {
                float dy = y + 0.5f - fy;
                for (int x = x0; x <= x1; x++) {
                    float dx = x + 0.5f - fx;
                    float d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 >= r2w) continue;
                    // The falloff (1 - d²/R²)² is 1 at the centre and reaches 0 with zero slope at
                    // the reach. At half reach, w = 0.5625 * amp.
                    float f = 1f - d2 / r2w;
                    float w = amp * f * f;
                    int i = idx(x, y, z);
                    // Contributions add up and may exceed 1; they are clamped to 255 at upload.
                    lightR[i] += r * w;
                    lightG[i] += g * w;
                    lightB[i] += b * w;
                }
            }
        }
    }

    /**
     * A [1, 2, 1] binomial kernel.
     */
    private static final float[] W = {1f, 2f, 1f};

    private static void blurAxis(float[] sr, float[] sg, float[] sb,
                                 float[] dr, float[] dg, float[] db, int axis) {
        for (int z = 0; z < size; z++)
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++) {
                    float ar = 0, ag = 0, ab = 0, n = 0;
                    for (int d = -1; d <= 1; d++) {
                        int xx = x, yy = y, zz = z;
                        if (axis == 0) xx += d;
                        else if (axis == 1) yy += d;
                        else zz += d;
                        // Taps past the grid edge are dropped and the sum is divided by the
                        // remaining weight, so edges are not darkened. The centre tap always
                        // counts, so n is at least 2.
                        if (xx < 0 || xx >= size || yy < 0 || yy >= size || zz < 0 || zz >= size) continue;
                        float w = W[d + 1];
                        int i = idx(xx, yy, zz);
                        ar += sr[i] * w;
                        ag += sg[i] * w;
                        ab += sb[i] * w;
                        n += w;
                    }
                    int o = idx(x, y, z);
                    dr[o] = ar / n;
                    dg[o] = ag / n;
                    db[o] = ab / n;
                }
    }

    /** Diffuse the accumulated emitters (3-axis separable blur), then pack them into the 3D-as-2D RGBA8 texture. */
    private static void blurAndUpload() {
        // The buffer order leaves the final x-y-z result in the blur arrays, which is what the
        // packing below reads. The light arrays are overwritten as scratch.
        blurAxis(lightR, lightG, lightB, blurR, blurG, blurB, 0);
        blurAxis(blurR, blurG, blurB, lightR, lightG, lightB, 1);
        blurAxis(lightR, lightG, lightB, blurR, blurG, blurB, 2);

        NativeImage img = texture.getPixels();
        if (img == null) return;
        for (int z = 0; z < size; z++) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int i = idx(x, y, z);
                    int ri = clamp255(blurR[i] * 255f);
                    int gi = clamp255(blurG[i] * 255f);
                    int bi = clamp255(blurB[i] * 255f);
                    // Packs red in the low byte, green next, blue at bits 16-23, and alpha always
                    // 255.
                    img.setPixelRGBA(z * size + x, y, 0xFF000000 | (bi << 16) | (gi << 8) | ri);
                }
            }
        }
        // The GPU upload is deferred to the render thread. The lambda reads the texture field when
        // it runs, not when it is queued.
        RenderSystem.recordRenderCall(() -> {
            if (texture != null) texture.upload();
        });
    }

    private static int clamp255(float v) {
        // Rounds half up, then clamps to 0..255.
        int i = (int) (v + 0.5f);
        if (i < 0) return 0;
        if (i > 255) return 255;
        return i;
    }
}
