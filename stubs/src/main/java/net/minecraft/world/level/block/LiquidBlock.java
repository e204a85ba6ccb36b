// Stand-in for Minecraft's LiquidBlock (net.minecraft.world.level.block): a block of still fluid.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class LiquidBlock extends Block {
    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Always a still source, whatever the state; Minecraft's LiquidBlock has a LEVEL property
        // and returns a different fluid state for each level.
        return fluid.getSource(false);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.empty();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        flowOntoWater(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        flowOntoWater(level, pos);
    }

    /** Lava flowing down into water turns that water into stone; the new block passes through FluidPlaceBlockEvent. */
    private void flowOntoWater(Level level, BlockPos pos) {
        BlockPos below = pos.below();
        // Only the block below is checked, and the result is always stone; Minecraft's lava block
        // looks for water beside and above it and makes obsidian from a source, or cobblestone
        // otherwise.
        if (level.isClientSide || fluid != Fluids.LAVA || !level.getFluidState(below).is(FluidTags.WATER)) return;
        BlockEvent.FluidPlaceBlockEvent event = new BlockEvent.FluidPlaceBlockEvent(level, below, pos, Blocks.STONE.defaultBlockState());
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) level.setBlock(below, event.getNewState(), 3);
    }
}
