/*
 * Variant of RadarBlock that differs only in its codec and in creating a RadarBlockEntity5x5, so
 * every other behaviour comes from RadarBlock.
 */
package com.dordazo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Advanced radar with a 5×5 span; creates the 5×5 controller block entity. */
public class RadarBlock5x5 extends RadarBlock {
    /**
     * The codec is typed to this subclass and rebuilds it through its own constructor, so decoding
     * yields a RadarBlock5x5 and not the base block.
     */
    public static final MapCodec<RadarBlock5x5> CODEC = simpleCodec(RadarBlock5x5::new);

    public RadarBlock5x5(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<RadarBlock5x5> codec() { return CODEC; }

    @Nullable @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity5x5(pos, state);
    }
}
