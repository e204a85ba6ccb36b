// Stand-in for Minecraft's PistonStructureResolver (net.minecraft.world.level.block.piston): which blocks a piston moves.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;
    private final Level level;
    private final BlockPos startPos;
    private final boolean extending;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.extending = extending;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection, 2);
    }

    /** Fills the push and destroy lists; false when the move is blocked. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        // The push follows one straight line only; Minecraft's resolver also drags along blocks
        // stuck to slime and honey blocks, which this loop ignores.
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || (!extending && !toPush.isEmpty())) return true;
            PushReaction r = state.getPistonPushReaction();
            if (r == PushReaction.DESTROY || state.canBeReplaced()) {
                if (extending) toDestroy.add(pos);
                return true;
            }
            if (r == PushReaction.BLOCK || state.getDestroySpeed(level, pos) < 0 || state.hasBlockEntity()) {
                return !extending && toPush.isEmpty();
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(pos);
            pos = pos.relative(pushDirection);
        }
    }

    public Direction getPushDirection() { return pushDirection; }
    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
}
