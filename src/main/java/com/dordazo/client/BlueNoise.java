package com.dordazo.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Random;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * Tiled blue-noise texture, used as a detail source for the cloud volume.
 *
 * <p>Built by the void-and-cluster method: for every pixel it measures the spatial
 * energy there (a Gaussian sum over all ON pixels, with wrap-around so the texture
 * tiles seamlessly), then repeatedly moves the ON pixel sitting in the densest cluster
 * to the emptiest void. After the binary-pattern phase it derives a grayscale ordering
 * from the pattern, with the energy landscape updated after each placement.
 */
public final class BlueNoise {

    private static final int N = 64;
    private static final double SIGMA = 1.9;

    private static DynamicTexture texture;

    private BlueNoise() {}

    /** GL texture id of the baked noise, built lazily on first use. */
    public static int textureId() {
        // Bakes only on the first call. Once bake() has assigned texture, later calls reuse it and
        // never bake again.
        if (texture == null) bake();
        return texture.getId();
    }

    private static void bake() {
        final int total = N * N;

        // Gaussian weight by toroidal distance between any two pixels. Wrap-around
        // (rather than clamping at the edges) is what makes the texture tile with no seam.
        final double[] kern = new double[total];
        for (int dy = 0; dy < N; dy++) {
            // Toroidal distance: the shorter way round the tile. With N = 64, a gap of 60 counts
            // as 4.
            int ty = Math.min(dy, N - dy);
            for (int dx = 0; dx < N; dx++) {
                int tx = Math.min(dx, N - dx);
                kern[dy * N + dx] = Math.exp(-(tx * tx + ty * ty) / 7.22); // 2·SIGMA²
            }
        }

        final boolean[] on = new boolean[total];
        final double[] energy = new double[total];
        // 4096 pixels / 10 = 409 ON pixels, integer division.
        final int ones = total / 10;

        // Initial binary pattern: 10 % of pixels ON, placed at random.
        Random rng = new Random(23599759087L);
        int placed = 0;
        while (placed < ones) {
            int p = rng.nextInt(total);
            if (!on[p]) {
                on[p] = true;
                splat(energy, kern, p, 1);
                placed++;
            }
        }

        // Phase 1: relax the initial pattern into a well-spread binary pattern by
        // moving ON pixels off high-energy clusters into voids.
        for (int iter = 0; iter < total * 4; iter++) {
            int cluster = extreme(energy, on, true, true);
            on[cluster] = false;
            splat(energy, kern, cluster, -1);
            int voidP = extreme(energy, on, false, false);
            // The emptiest void is the very pixel just lifted, so no move helps. Put it back and
            // stop.
            if (voidP == cluster) { // fixed point reached
                on[cluster] = true;
                splat(energy, kern, cluster, 1);
                break;
            }
            on[voidP] = true;
            splat(energy, kern, voidP, 1);
        }

        // Phase 2: assign every pixel a distinct rank 0..total-1.
        final int[] rank = new int[total];

        // Below the initial pattern: repeatedly remove the pixel in the densest cluster,
        // so each removal drops out at a distinct, descending rank.
        boolean[] onA = on.clone();
        // Phases 2A and 2B work on copies, so each starts from the same relaxed pattern.
        double[] energyA = energy.clone();
        for (int r = ones - 1; r >= 0; r--) {
            int c = extreme(energyA, onA, true, true);
            onA[c] = false;
            splat(energyA, kern, c, -1);
            rank[c] = r;
        }

        // Up to half: turn ON further pixels, each time at the emptiest void.
        boolean[] onB = on.clone();
        double[] energyB = energy.clone();
        // Ranks ones..total/2-1, here 409..2047, continuing where the removals stopped.
        for (int r = ones; r < total / 2; r++) {
            int v = extreme(energyB, onB, false, false);
            onB[v] = true;
            splat(energyB, kern, v, 1);
            rank[v] = r;
        }

        // Top half: measure energy over the remaining OFF pixels instead, and fill the
        // densest cluster among them first.
        double[] energyC = new double[total];
        // This energy comes from OFF pixels. Their densest cluster is the tightest remaining gap,
        // and it is filled first for ranks 2048..4095.
        for (int i = 0; i < total; i++) if (!onB[i]) splat(energyC, kern, i, 1);
        for (int r = total / 2; r < total; r++) {
            int c = extreme(energyC, onB, true, false);
            onB[c] = true;
            splat(energyC, kern, c, -1);
            rank[c] = r;
        }

        texture = new DynamicTexture(N, N, false);
        NativeImage img = texture.getPixels();
        // If no pixel buffer comes back, nothing is written or uploaded. texture is already set,
        // so bake() will not run again.
        if (img != null) {
            for (int y = 0; y < N; y++) {
                for (int x = 0; x < N; x++) {
                    // Maps rank to 0..255 with truncation. Rank 4095 gives 255, and rank 2048
                    // gives 2048·255/4095 = 127.
                    int v = rank[y * N + x] * 255 / (total - 1);
                    img.setPixelRGBA(x, y, 0xFF000000 | (v << 16) | (v << 8) | v);
                }
            }
            texture.upload();
        }
    }

    /**
     * Add (or remove, when {@code sign} is -1) the Gaussian around pixel {@code p}
     * into the energy field.
     */
    private static void splat(double[] energy, double[] kern, int p, double sign) {
        int px = p % N, py = p / N;
        for (int y = 0; y < N; y++) {
            // Adding N keeps the offset non-negative, since Java % keeps the sign of the dividend
            // and y - py > -N.
            int row = (((y - py + N) % N) * N);
            int erow = y * N;
            for (int x = 0; x < N; x++) {
                energy[erow + x] += sign * kern[row + ((x - px + N) % N)];
            }
        }
    }

    /** Index of the highest ({@code max}) or lowest energy among pixels whose state is {@code state}. */
    private static int extreme(double[] energy, boolean[] on, boolean max, boolean state) {
        int best = -1;
        // Returns -1 when no pixel has the requested state.
        double bestE = max ? -Double.MAX_VALUE : Double.MAX_VALUE;
        for (int i = 0; i < energy.length; i++) {
            if (on[i] != state) continue;
            // Strict comparison, so on ties the lowest index wins.
            if (max ? energy[i] > bestE : energy[i] < bestE) { bestE = energy[i]; best = i; }
        }
        return best;
    }
}
