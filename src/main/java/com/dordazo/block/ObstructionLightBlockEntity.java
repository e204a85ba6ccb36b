/*
 * Block entity that holds no data and gets no ticker here; its only work is giving each
 * obstruction light the OBSTRUCTION_LIGHT type.
 */
package com.dordazo.block;

import com.dordazo.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renderer-only block entity; it does not tick.
 */
public class ObstructionLightBlockEntity extends BlockEntity {
    public ObstructionLightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OBSTRUCTION_LIGHT.get(), pos, state);
    }
}
