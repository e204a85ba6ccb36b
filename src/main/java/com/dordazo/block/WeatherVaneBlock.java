/*
 * Block for the weather vane, which keeps nothing but its properties. newBlockEntity attaches a
 * WeatherVaneBlockEntity to each placed vane, and getTicker has the server call that entity's
 * serverTick with level and position on every tick. The model is drawn as a normal block.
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

/** Weather vane post. The direction lives in WeatherVaneBlockEntity; its renderer turns the arrow. */
public class WeatherVaneBlock extends BaseEntityBlock {

    /**
     * simpleCodec needs only the Properties, since the block holds no other fields.
     */
    public static final MapCodec<WeatherVaneBlock> CODEC = simpleCodec(WeatherVaneBlock::new);

    public WeatherVaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<WeatherVaneBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A separate entity for each position keeps each vane's direction independent.
        return new WeatherVaneBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Overrides BaseEntityBlock's invisible default so the static post model is drawn.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Measured on the server only; clients get the direction through block updates.
        if (level.isClientSide) return null;
        // createTickerHelper gives back the lambda only when type equals the registered vane type
        // and null otherwise, so be is always the vane entity.
        return createTickerHelper(type, ModBlockEntities.WEATHER_VANE.get(),
                (lvl, pos, st, be) -> be.serverTick(lvl, pos));
    }
}
