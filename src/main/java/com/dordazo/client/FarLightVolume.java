package com.dordazo.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dordazo.config.WeatherConfig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.phys.Vec3;

/**
 * A coarse 3‑D light grid centred on the player, filled by splatting the far obstruction lights and
 * beacon beams (the sources not uploaded as point lights). Each cell stores an RGB sum.
 *
 * The grid is packed into a 2‑D slab-atlas texture of size&#178;&times;size texels: cell
 * {@code (x, y, z)} is stored at texel {@code (z*size+x, y)}. Rebuilt every few ticks. Client-only.
 */
public final class FarLightVolume {
    private FarLightVolume() {}

    /** Grid side length (the live value — it can change with config). */
    private static int size = 24;

    /** The slab-atlas texture, (size&#178;&times;size). */
    private static DynamicTexture texture;

    /** CPU accumulation buffers, size&#179; each (linear, x-fastest). */
    private static float[] r, g, b;

    /** World origin (min corner) of the grid box, refreshed each rebuild. @category world @internal */
    public static volatile float originX, originY, originZ;
    /** Edge length of one cell in blocks, refreshed each rebuild. @category world @internal */
    public static volatile float cellSize;
    /** Sources actually splatted — 0 ⇒ the volume is empty. @category world @internal */
    public static volatile int sourceCount;

    /** Live grid side length. @category world @internal */
    public static int size() {
        return size;
    }

    /**
     * Starts far in the past so the first tick counts as due for any interval up to 1000 ticks.
     */
    private static long lastBuild = -1000L;

    /** GL id of the grid texture, or 0 before it is first built. @category world @internal */
    public static int textureId() {
        return texture == null ? 0 : texture.getId();
    }

    /** Force a rebuild on the next tick. @category world @internal */
    public static void reset() {
        // Uses the same past value as the initial state, so the next enabled tick rebuilds.
        lastBuild = -1000L;
        sourceCount = 0;
    }

    /** Rebuild the grid on a coarse tick. @category world @internal */
    public static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null || !WeatherConfig.farLightVolume()) {
            sourceCount = 0;
            return;
        }
        long now = mc.level.getGameTime();
        // A zero or negative configured interval is clamped to 1, which means at most one rebuild
        // per tick.
        int every = Math.max(1, WeatherConfig.farLightVolumeTicks());
        // The now < lastBuild test catches game time going backwards. Without it the difference
        // stays negative and no rebuild happens until time catches up.
        if (now < lastBuild || now - lastBuild >= every) {
            lastBuild = now;
            build(mc);
        }
    }

    /** (Re)allocate for the live size; drops the cached texture (rebuilt below). */
    private static void ensureBuffers() {
        int want = WeatherConfig.farLightVolumeSize();
        // A null r means the first call. A size change reallocates all three buffers and the
        // texture together, so idx() and the atlas layout always agree.
        if (want != size || r == null) {
            size = want;
            int n = size * size * size;
            r = new float[n];
            g = new float[n];
            b = new float[n];
            if (texture != null) {
                texture.close(); // size changed ⇒ grid no longer fits; rebuilt immediately below
                texture = null;
            }
        }
        if (texture == null) {
            // Each of the size z-slabs sits side by side as a size-wide block, and rows are y.
            // With size 24 this is 576×24 texels for 13,824 cells.
            texture = new DynamicTexture(size * size, size, false);
            texture.getPixels().fillRect(0, 0, size * size, size, 0xFF000000);
        }
    }

    private static int idx(int x, int y, int z) {
        // Linear index with x fastest, then y, then z. With size 24, cell (1,2,3) maps to
        // (3*24+2)*24+1 = 1777.
        return (z * size + y) * size + x;
    }

    private static void build(Minecraft mc) {
        // With no far sources the grid and texture are left as they are, so consumers must check
        // sourceCount before sampling.
        if (ObstructionLights.farCount == 0 && BeaconBeams.farCount == 0) {
            sourceCount = 0;
            return;
        }
        ensureBuffers();
        Arrays.fill(r, 0f);
        Arrays.fill(g, 0f);
        Arrays.fill(b, 0f);

        // The box spans ±extent around the player on every axis. With extent 96 and size 24,
        // cellSize is 8 blocks.
        float extent = Math.max(WeatherConfig.obstructionLightRange(), WeatherConfig.beaconBeamRange());
        Vec3 p = mc.player.position();
        cellSize = 2f * extent / size;
        originX = (float) (p.x - extent);
        originY = (float) (p.y - extent);
        originZ = (float) (p.z - extent);

        int n = 0;
        // Obstruction sources (far list — the nearest ones are already point lights).
        float[] op = ObstructionLights.FAR_POS;
        float[] oc = ObstructionLights.FAR_COL;
        for (int i = 0; i < ObstructionLights.farCount; i++) {
            // Both far arrays use a stride of 4: position xyz plus reach, and rgb plus amplitude.
            float amp = oc[i * 4 + 3]; // pulse × strength
            // Zero-amplitude sources, such as a pulse at phase 0, are skipped and not counted.
            if (amp <= 0f) continue;
            splatPoint(op[i * 4], op[i * 4 + 1], op[i * 4 + 2], oc[i * 4], oc[i * 4 + 1], oc[i * 4 + 2], amp,
                    op[i * 4 + 3]);
            n++;
        }
        // Beam columns, fading with height above their base (see splatBeam).
        float[] bp = BeaconBeams.FAR_POS;
        float[] bc = BeaconBeams.FAR_COL;
        float fade = WeatherConfig.beaconBeamFade();
        for (int i = 0; i < BeaconBeams.farCount; i++) {
            float amp = bc[i * 4 + 3];
            if (amp <= 0f) continue;
            splatBeam(bp[i * 4], bp[i * 4 + 1], bp[i * 4 + 2], bc[i * 4], bc[i * 4 + 1], bc[i * 4 + 2], amp,
                    bp[i * 4 + 3], fade);
            n++;
        }
        sourceCount = n;
        upload();
    }

    /** Splat one fixed point light into the grid (quadratic falloff to the radius). */
    private static void splatPoint(float wx, float wy, float wz, float cr, float cg, float cb, float amp, float reach) {
        if (reach <= 0f) return;
        float inv = 1f / cellSize;
        float fx = (wx - originX) * inv, fy = (wy - originY) * inv, fz = (wz - originZ) * inv;
        // Floor the falloff to ~1.5 cells, scaling the amplitude down by the same ratio.
        float rMin = cellSize * 1.5f;
        // A reach under 1.5 cells could miss every cell centre. It is widened to 1.5 cells and the
        // amplitude is scaled by reach/rMin. With cellSize 8, rMin is 12, so a reach of 6 halves
        // the amplitude.
        if (reach < rMin) {
            amp *= reach / rMin;
            reach = rMin;
        }
        // The box is clamped to the grid, so a source near or past the edge only adds to cells
        // inside it.
        int span = Math.max(1, (int) Math.ceil(reach * inv));
        int x0 = Math.max(0, (int) fx - span), x1 = Math.min(size - 1, (int) fx + span);
        int y0 = Math.max(0, (int) fy - span), y1 = Math.min(size - 1, (int) fy + span);
        int z0 = Math.max(0, (int) fz - span), z1 = Math.min(size - 1, (int) fz + span);
        float r2w = reach * inv; // reach in cell units
        r2w *= r2w;
        for (int z = z0; z <= z1; z++) {
            float dz = (z + 0.5f) - fz;
            for (int y = y0; y <= y1; y++) {
                float dy = (y + 0.5f) - fy;
                for (int x = x0; x <= x1; x++) {
                    float dx = (x + 0.5f) - fx;
                    float d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 >= r2w) continue;
                    // Weight (1 − d²/R²)² equals amp at the centre and falls to 0 at the reach.
                    float f = 1f - d2 / r2w;
                    float w = amp * f * f;
                    int i = idx(x, y, z);
                    r[i] += cr * w;
                    g[i] += cg * w;
                    b[i] += cb * w;
                }
            }
        }
    }

    /**
     * Splat a vertical beam column into the grid: a horizontal quadratic falloff from the column axis,
     * swept up from {@code baseY} to the top of the grid, fading to zero over {@code fade} blocks
     * (no fade when {@code fade} is not positive).
     */
    private static void splatBeam(float wx, float baseY, float wz, float cr, float cg, float cb, float amp,
            float radius, float fade) {
        if (radius <= 0f) return;
        float inv = 1f / cellSize;
        float fx = (wx - originX) * inv, fz = (wz - originZ) * inv;
        float rMin = cellSize * 1.5f; // floor the beam width to ~1.5 cells
        if (radius < rMin) {
            amp *= radius / rMin;
            radius = rMin;
        }
        int span = Math.max(1, (int) Math.ceil(radius * inv));
        int x0 = Math.max(0, (int) fx - span), x1 = Math.min(size - 1, (int) fx + span);
        int z0 = Math.max(0, (int) fz - span), z1 = Math.min(size - 1, (int) fz + span);
        // Cells below the base get nothing. A base above the grid gives y0 ≥ size, so the column
        // adds nothing.
        int y0 = Math.max(0, (int) Math.floor((baseY - originY) * inv));
        float r2w = radius * inv;
        r2w *= r2w;
        for (int z = z0; z <= z1; z++) {
            float dz = (z + 0.5f) - fz;
            for (int x = x0; x <= x1; x++) {
                float dx = (x + 0.5f) - fx;
                float d2 = dx * dx + dz * dz;
                if (d2 >= r2w) continue;     // horizontal distance from the column axis
                float f = 1f - d2 / r2w;
                float wBase = amp * f * f;
                // Cells centred at or below baseY get full strength; above it they taper to zero over `fade` blocks.
                for (int y = y0; y < size; y++) {
                    float w = wBase;
                    if (fade > 0f) {
                        float above = (originY + (y + 0.5f) * cellSize) - baseY;
                        // Breaking is valid because the height above the base only grows with y.
                        if (above >= fade) break;     // fully faded — the rest of this column is zero
                        if (above > 0f) {
                            float k = 1f - above / fade;
                            w *= k * k;
                        }
                    }
                    int i = idx(x, y, z);
                    r[i] += cr * w;
                    g[i] += cg * w;
                    b[i] += cb * w;
                }
            }
        }
    }

    /**
     * Write the accumulated grid into the slab-atlas image and queue the texture upload on the
     * render thread.
     */
    private static void upload() {
        NativeImage img = texture.getPixels();
        // If the image is null, the CPU grid is dropped and nothing is uploaded.
        if (img == null) return;
        for (int z = 0; z < size; z++) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int i = idx(x, y, z);
                    int ri = clamp255(r[i] * 255f), gi = clamp255(g[i] * 255f), bi = clamp255(b[i] * 255f);
                    // NativeImage.setPixelRGBA packs ABGR: the low byte is red.
                    img.setPixelRGBA(z * size + x, y, 0xFF000000 | (bi << 16) | (gi << 8) | ri);
                }
            }
        }
        // The upload runs on the render thread and reads the field when it runs, so it uploads
        // whatever texture is current at that point.
        RenderSystem.recordRenderCall(() -> {
            if (texture != null) texture.upload();
        });
    }

    private static int clamp255(float v) {
        // Rounds to nearest. Overlapping splats can sum above 1.0 and saturate at 255.
        int i = (int) (v + 0.5f);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }
}
