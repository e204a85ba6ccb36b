/*
 * Block for the EAS radio that creates an EasRadioBlockEntity and, on the server only, ticks it
 * every game tick through serverTick. Client levels get no ticker.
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

/** EAS Radio -> NOAA Weather Radio-style siren. Ticking block entity. */
public class EasRadioBlock extends BaseEntityBlock {
    /**
     * Codec built from the properties constructor, which the codec() override returns.
     */
    public static final MapCodec<EasRadioBlock> CODEC = simpleCodec(EasRadioBlock::new);

    public EasRadioBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<EasRadioBlock> codec() { return CODEC; }
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EasRadioBlockEntity(pos, state);
    }
    /**
     * BaseEntityBlock renders as invisible by default, so MODEL is needed for the block model to
     * draw.
     */
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Nullable @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper yields null if the given type is not EAS_RADIO, so only this block
        // entity type is ticked.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.EAS_RADIO.get(), (lvl, pos, st, be) -> be.serverTick(lvl, pos));
    }
}
