package com.dordazo.client;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Emission and colour rules for the blocks that become point-lights in the block-light
 * grid: light emission from the block state, with a few redstone boosts, plus a
 * hand-tuned colour per block.
 */
public final class BlockLightScanner {
    private BlockLightScanner() {}

    /** Boost a natural emissive colour toward a saturated glow: lift its chroma away
     *  from its own luminance (K > 1 oversaturates), then scale down so no channel
     *  exceeds 1, keeping the hue. */
    private static float[] sat(float r, float g, float b) {
        // For the default amber (1.00, 0.74, 0.42), l is about 0.781 and the lifted colour is
        // about (1.164, 0.709, 0.149). After dividing by the peak this becomes about (1.00, 0.61,
        // 0.13).
        final float K = 1.75f;
        // Uses BT.601 luma weights.
        float l = 0.299f * r + 0.587f * g + 0.114f * b;
        // Chroma lifting can push a channel below 0, so it is floored there.
        float nr = Math.max(0f, l + (r - l) * K);
        float ng = Math.max(0f, l + (g - l) * K);
        float nb = Math.max(0f, l + (b - l) * K);
        float peak = Math.max(nr, Math.max(ng, nb));
        // Dividing all three channels by the same peak keeps their ratios, and so the hue.
        if (peak > 1f) { nr /= peak; ng /= peak; nb /= peak; }
        // Returns a new array on every call.
        return new float[] { nr, ng, nb };
    }

    /** Vanilla emission with redstone boosts: a redstone block counts as 10, redstone
     *  torches as at least 12. */
    public static int emissionOf(BlockState st, int natural) {
        Block b = st.getBlock();
        // Always 10, whatever the natural emission.
        if (b == net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK) return 10;
        if (b == net.minecraft.world.level.block.Blocks.REDSTONE_TORCH
                || b == net.minecraft.world.level.block.Blocks.REDSTONE_WALL_TORCH) {
            return Math.max(natural, 12);
        }
        return natural;
    }

    /** Hand-tuned colour for a light-emitting block. Anything without a bespoke entry
     *  defaults to a warm amber tone. */
    public static float[] colorOf(BlockState st) {
        Block b = st.getBlock();
        if (b == Blocks.SOUL_TORCH || b == Blocks.SOUL_WALL_TORCH || b == Blocks.SOUL_LANTERN
                || b == Blocks.SOUL_FIRE || b == Blocks.SOUL_CAMPFIRE) return sat(0.42f, 0.80f, 1.00f);
        if (b == Blocks.NETHER_PORTAL || b == Blocks.CRYING_OBSIDIAN
                || b == Blocks.RESPAWN_ANCHOR) return sat(0.72f, 0.36f, 1.00f);
        if (b == Blocks.END_ROD || b == Blocks.END_PORTAL || b == Blocks.END_GATEWAY
                || b == Blocks.END_PORTAL_FRAME) return sat(0.90f, 0.82f, 1.00f);
        if (b == Blocks.SEA_LANTERN || b == Blocks.BEACON || b == Blocks.CONDUIT) return sat(0.70f, 0.92f, 1.00f);
        // The redstone group returns its colour as is, without passing it through sat.
        if (b == Blocks.REDSTONE_TORCH || b == Blocks.REDSTONE_WALL_TORCH
                || b == Blocks.REDSTONE_LAMP || b == Blocks.REDSTONE_BLOCK) return new float[]{1.00f, 0.05f, 0.03f};
        if (b == Blocks.LAVA || b == Blocks.MAGMA_BLOCK || b == Blocks.FIRE
                || b == Blocks.LAVA_CAULDRON) return sat(1.00f, 0.46f, 0.14f);
        if (b == Blocks.SHROOMLIGHT || b == Blocks.OCHRE_FROGLIGHT) return sat(1.00f, 0.78f, 0.42f);
        if (b == Blocks.VERDANT_FROGLIGHT) return sat(0.72f, 1.00f, 0.70f);
        if (b == Blocks.PEARLESCENT_FROGLIGHT) return sat(1.00f, 0.78f, 0.92f);
        if (b == Blocks.GLOWSTONE || b == Blocks.JACK_O_LANTERN) return sat(1.00f, 0.86f, 0.56f);
        if (b == Blocks.GLOW_LICHEN) return sat(0.60f, 1.00f, 0.82f);
        // Default: warm amber (torches, campfires, furnaces, candles, etc.).
        return sat(1.00f, 0.74f, 0.42f);
    }

}
