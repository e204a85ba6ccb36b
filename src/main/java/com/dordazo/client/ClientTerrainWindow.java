package com.dordazo.client;

import com.dordazo.network.TerrainWindowPayload;

/**
 * Client store for the server-streamed terrain window, received as a
 * {@link TerrainWindowPayload}.
 *
 * <p>Windows are swapped wholesale and never mutated, so a read from another thread
 * is always internally consistent.
 */
public final class ClientTerrainWindow {

    private ClientTerrainWindow() {}

    /** One received window; {@code heightAt} reverses the payload's quantisation. */
    public record Window(int originCellX, int originCellZ, int size, float baseY,
                         float scaleY, byte[] cells) {

        /**
         * Ground height (world Y) at {@code (cellX, cellZ)}, or NaN outside the window
         * or on a cell with no height ({@code q == 0}).
         */
        public float heightAt(int cellX, int cellZ) {
            int x = cellX - originCellX;
            int z = cellZ - originCellZ;
            // Bounds check before indexing, so a cell outside the window never reads into cells.
            if (x < 0 || z < 0 || x >= size || z >= size) return Float.NaN;
            // & 0xFF reads the byte as unsigned 0..255. Value 0 marks "no height", so heights use
            // 1..255.
            int q = cells[z * size + x] & 0xFF;
            if (q == 0) return Float.NaN;
            // q = 1 is baseY. For example, q = 11 with scaleY = 2 gives baseY + 20.
            return baseY + (q - 1) * scaleY;
        }
    }

    /**
     * volatile so other threads see a newly published Window reference.
     */
    private static volatile Window current;

    /** Replace the current window with the one in {@code payload}. */
    public static void accept(TerrainWindowPayload payload) {
        current = new Window(payload.originCellX(), payload.originCellZ(), payload.size(),
                payload.baseY(), payload.scaleY(), payload.cells());
    }

    /** The latest window, or {@code null} before the first payload. */
    public static Window get() {
        return current;
    }

    /** Forget the current window. */
    public static void clear() {
        current = null;
    }
}
