package com.dordazo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Weather radar station: its block entity draws a radar plate above the block. Right-click a side
 * to step the range, the top to step the mode; sneak-click toggles the warning outlines.
 */
public class RadarBlock extends BaseEntityBlock {

    public static final MapCodec<RadarBlock> CODEC = simpleCodec(RadarBlock::new);

    public RadarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Wildcard type so RadarBlock5x5 can return its own codec. */
    @Override
    protected MapCodec<? extends RadarBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server changes the settings and sends them to clients with the block update.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof RadarBlockEntity radar)) return InteractionResult.PASS;
        String msg;
        if (player.isShiftKeyDown()) {
            msg = "Radar warnings: " + (radar.toggleWarnings() ? "on" : "off");
        } else if (hit.getDirection() == Direction.UP) {
            msg = "Radar mode: " + radar.nextMode().label;
        } else {
            msg = "Radar range: " + radar.nextRange() + " m";
        }
        level.sendBlockUpdated(pos, state, state, 3);
        player.displayClientMessage(Component.literal(msg), true);
        return InteractionResult.SUCCESS;
    }
}
