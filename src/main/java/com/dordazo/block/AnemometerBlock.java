/*
 * Block for the anemometer that leaves all measuring to its block entity. newBlockEntity gives
 * each placed block its own AnemometerBlockEntity, and getTicker hands the server a ticker that
 * calls that entity's serverTick with the level and position every tick. The block itself keeps no
 * state beyond its properties.
 */
package com.dordazo.block;

import com.mojang.serialization.MapCodec;
import com.dordazo.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Anemometer mast. The reading lives in AnemometerBlockEntity; its renderer spins the cups. */
public class AnemometerBlock extends BaseEntityBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone, so the block has no other
     * constructor data to encode.
     */
    public static final MapCodec<AnemometerBlock> CODEC = simpleCodec(AnemometerBlock::new);

    public AnemometerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<AnemometerBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One new entity per position; the block never shares an entity between positions.
        return new AnemometerBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so this override is needed for the baked model
        // to show at all.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Measured on the server only; clients get the reading through block updates.
        if (level.isClientSide) return null;
        // createTickerHelper returns a ticker only when the requested type is the registered
        // anemometer type and null otherwise, so the lambda can treat be as the anemometer's
        // entity.
        return createTickerHelper(type, ModBlockEntities.ANEMOMETER.get(),
                (lvl, pos, st, be) -> be.serverTick(lvl, pos));
    }
}
