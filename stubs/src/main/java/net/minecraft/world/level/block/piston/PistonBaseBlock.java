// Stand-in for Minecraft's PistonBaseBlock (net.minecraft.world.level.block.piston): a (sticky) piston moved by redstone, at once.
package net.minecraft.world.level.block.piston;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.PistonEvent;

public class PistonBaseBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    public static final BooleanProperty EXTENDED = BooleanProperty.create("extended");
    private final boolean sticky;

    public PistonBaseBlock(boolean sticky, Properties properties) {
        super(properties.pushReaction(PushReaction.BLOCK));
        this.sticky = sticky;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(EXTENDED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() { return simpleCodec(p -> new PistonBaseBlock(sticky, p)); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING, EXTENDED); }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(this)) checkIfExtend(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        checkIfExtend(level, pos, state);
    }

    /** Powered from any side but its front -> extends; unpowered -> retracts (a sticky piston pulls the block back). */
    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide) return;
        Direction facing = state.getValue(FACING);
        boolean powered = false;
        // Only the piston's own neighbours count; Minecraft also reads the signals around the
        // block above the piston (quasi-connectivity), which this loop never looks at.
        for (Direction d : Direction.values()) {
            if (d != facing && level.getSignal(pos.relative(d), d) > 0) powered = true;
        }
        if (powered == state.getValue(EXTENDED)) return;
        PistonEvent.PistonMoveType type = powered ? PistonEvent.PistonMoveType.EXTEND : PistonEvent.PistonMoveType.RETRACT;
        if (NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, facing, type)).isCanceled()) return;
        BlockPos head = pos.relative(facing);
        // The blocks move and the head appears within this one call; Minecraft queues a block
        // event and carries the move out through moving-piston blocks over several ticks.
        if (powered) {
            if (!moveBlocks(level, pos, facing, true)) return;
            level.setBlock(head, Blocks.PISTON_HEAD.defaultBlockState(), 3);
        } else {
            if (level.getBlockState(head).is(Blocks.PISTON_HEAD)) level.setBlock(head, Blocks.AIR.defaultBlockState(), 3);
            if (sticky) moveBlocks(level, pos, facing, false);
        }
        level.setBlock(pos, state.setValue(EXTENDED, powered), 3);
    }

    private static boolean moveBlocks(Level level, BlockPos pos, Direction facing, boolean extending) {
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, extending);
        if (!resolver.resolve()) return false;
        for (BlockPos p : resolver.getToDestroy()) level.destroyBlock(p, true);
        List<BlockState> states = new ArrayList<>();
        for (BlockPos p : resolver.getToPush()) states.add(level.getBlockState(p));
        for (BlockPos p : resolver.getToPush()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 64);
        Direction to = resolver.getPushDirection();
        for (int i = 0; i < states.size(); i++) level.setBlock(resolver.getToPush().get(i).relative(to), states.get(i), 3 | 64);
        for (BlockPos p : resolver.getToPush()) level.updateNeighborsAt(p, Blocks.AIR);
        return true;
    }
}
