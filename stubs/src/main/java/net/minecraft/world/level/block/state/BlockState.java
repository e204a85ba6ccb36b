// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state): a block with one set of property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    private int lightEmission = -1;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    private BlockBehaviour.Properties props() { return owner.properties(); }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(owner, tag); }
    public boolean isAir() { return props().isAir; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public boolean canBeReplaced() { return props().replaceable; }
    public boolean canOcclude() { return props().canOcclude; }
    public boolean blocksMotion() { return isSolid(); }
    public boolean isSolid() { return props().hasCollision && !props().replaceable && !isAir() && getFluidState().isEmpty(); }
    public boolean requiresCorrectToolForDrops() { return props().requiresCorrectToolForDrops; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return props().destroyTime; }
    public SoundType getSoundType() { return props().soundType; }
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return props().mapColor; }
    public PushReaction getPistonPushReaction() { return props().pushReaction; }
    public FluidState getFluidState() { return owner.getFluidState(this); }

    public int getLightEmission() {
        if (lightEmission < 0) lightEmission = props().lightEmission.applyAsInt(this);
        return lightEmission;
    }
    public int getLightEmission(BlockGetter level, BlockPos pos) { return getLightEmission(); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.getCollisionShape(this, level, pos, ctx);
    }
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return getShape(level, pos).coversFace(face); }
    /**
     * Here a full block means coversFace holds for all six directions of the collision shape,
     * while Minecraft requires the collision shape to equal a whole cube.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape s = getCollisionShape(level, pos);
        for (Direction d : Direction.values()) if (!s.coversFace(d)) return false;
        return true;
    }
    /**
     * Here the answer comes from occlusion, not being a signal source and a full collision shape,
     * while Minecraft asks a predicate set in the block's properties, which by default tests only
     * for a full collision shape.
     */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return canOcclude() && !isSignalSource() && isCollisionShapeFullBlock(level, pos);
    }

    /** How much light this block takes away: 15 for a full opaque block, 1 for fluids and leaves, else 0. */
    public int getLightBlock(BlockGetter level, BlockPos pos) {
        if (canOcclude() && isCollisionShapeFullBlock(level, pos)) return 15;
        return !getFluidState().isEmpty() || owner instanceof net.minecraft.world.level.block.LeavesBlock ? 1 : 0;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public boolean isSignalSource() { return owner.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getSignal(this, level, pos, dir); }
    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getDirectSignal(this, level, pos, dir); }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }
    public BlockState updateShape(Direction dir, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, dir, neighborState, level, pos, neighborPos);
    }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }
}
