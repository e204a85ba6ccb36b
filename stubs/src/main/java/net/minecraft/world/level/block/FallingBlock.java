// Stand-in for Minecraft's FallingBlock (net.minecraft.world.level.block): sand and gravel fall (at once) when nothing holds them up.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() { return simpleCodec(FallingBlock::new); }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        fallIfFree(state, level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        fallIfFree(state, level, pos);
    }

    /**
     * Falls as soon as it is placed or a neighbour changes; Minecraft's falling block instead
     * schedules a block tick and only falls when that tick runs.
     */
    private static void fallIfFree(BlockState state, Level level, BlockPos pos) {
        if (level.isClientSide || pos.getY() <= level.getMinBuildHeight()) return;
        BlockState below = level.getBlockState(pos.below());
        if (below.isAir() || below.canBeReplaced()) FallingBlockEntity.fall(level, pos, state);
    }
}
