/*
 * Fixed sizing for the larger radar: it overrides the span, grid size and range preset hooks of
 * RadarBlockEntity and adds nothing else.
 */
package com.dordazo.block;

import com.dordazo.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Controller BE for the 5×5 advanced radar: 93×93 grid, ranges up to 8192 m. */
public class RadarBlockEntity5x5 extends RadarBlockEntity {

    public RadarBlockEntity5x5(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADAR_5X5.get(), pos, state);
    }

    @Override public int spanBlocks() { return 5; }
    @Override public int gridSize() {
        return 93;
    }

    /**
     * A new array is allocated on each call, so callers that change it do not affect later calls.
     */
    @Override protected int[] rangePresets() {
        return new int[]{512, 1024, 2048, 3072, 4096, 8192};
    }
}
