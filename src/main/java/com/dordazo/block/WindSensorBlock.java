/*
 * Redstone source driven by a block entity: the server ticker calls serverTick on the
 * WindSensorBlockEntity each tick, and getSignal passes that entity's getPower to any neighbour
 * that asks, on any side. isSignalSource declares the block a power source so redstone reads it.
 * With no matching entity at the position the output is 0.
 */
package com.dordazo.block;

import com.mojang.serialization.MapCodec;
import com.dordazo.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Redstone source on every side, as strong as the local wind (WindSensorBlockEntity). */
public class WindSensorBlock extends BaseEntityBlock {

    /**
     * Only Properties are encoded, as the block stores nothing more.
     */
    public static final MapCodec<WindSensorBlock> CODEC = simpleCodec(WindSensorBlock::new);

    public WindSensorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<WindSensorBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed sensor gets its own entity, which holds the power it reports.
        return new WindSensorBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock would otherwise render nothing for this block.
        return RenderShape.MODEL;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Lets redstone dust connect to the block and treat it as a power source.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // The direction is not used, so all six faces output the same level. If the entity is
        // absent or of another class the result is 0.
        return level.getBlockEntity(pos) instanceof WindSensorBlockEntity be ? be.getPower() : 0;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The power is computed on the server, which is where redstone runs.
        if (level.isClientSide) return null;
        // Null unless type is the registered wind sensor type, which is what lets the lambda call
        // serverTick on be directly.
        return createTickerHelper(type, ModBlockEntities.WIND_SENSOR.get(),
                (lvl, pos, st, be) -> be.serverTick(lvl, pos));
    }
}
