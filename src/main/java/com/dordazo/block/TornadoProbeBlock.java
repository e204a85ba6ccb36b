/*
 * A block with no state properties that creates a TornadoProbeBlockEntity and is drawn from its
 * model. On the server, the ticker calls that entity's serverTick every tick; the entity decides
 * how often it actually samples. Clients get no ticker.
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

public class TornadoProbeBlock extends BaseEntityBlock {

    public static final MapCodec<TornadoProbeBlock> CODEC = simpleCodec(TornadoProbeBlock::new);

    public TornadoProbeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<TornadoProbeBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed probe gets its own block entity, so its current and peak readings are kept
        // per position.
        return new TornadoProbeBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide) return null;
        // createTickerHelper returns null unless type is the TORNADO_PROBE type, so the lambda
        // only ever receives a TornadoProbeBlockEntity.
        return createTickerHelper(type, ModBlockEntities.TORNADO_PROBE.get(),
                (lvl, pos, st, be) -> be.serverTick(lvl, pos));
    }
}
