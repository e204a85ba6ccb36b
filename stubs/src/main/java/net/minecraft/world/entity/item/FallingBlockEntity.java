// Stand-in for Minecraft's FallingBlockEntity (net.minecraft.world.entity.item): a block that falls and lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends net.minecraft.world.entity.Entity {
    private static final EntityDataAccessor<Integer> DATA_STATE_ID =
            SynchedEntityData.defineId(FallingBlockEntity.class, EntityDataSerializers.INT);
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Turns the block at pos into a falling entity (the block is cleared) and adds it to the level. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        e.setBlockState(state);
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Always leaves air, whereas Minecraft leaves the block's fluid behind, for example water
        // for a waterlogged block.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() { return Block.stateById(entityData.get(DATA_STATE_ID)); }
    private void setBlockState(BlockState state) { entityData.set(DATA_STATE_ID, Block.getId(state)); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_STATE_ID, Block.getId(Blocks.AIR.defaultBlockState()));
    }

    @Override
    public void tick() {
        BlockState blockState = getBlockState();
        if (blockState.isAir() && !level().isClientSide) {
            discard();
            return;
        }
        super.tick();
        time++;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        if (level().isClientSide) return;
        BlockPos pos = blockPosition();
        if (onGround()) {
            setDeltaMovement(getDeltaMovement().x * 0.7, getDeltaMovement().y * -0.5, getDeltaMovement().z * 0.7);
            // Only checks that the target is replaceable; Minecraft also needs the block to
            // survive there without falling again, calls its landing hook and honours the
            // doEntityDrops rule.
            if (level().getBlockState(pos).canBeReplaced() && level().setBlock(pos, blockState, 3)) {
                discard();
            } else {
                if (dropItem) spawnAtLocation(new ItemStack(Item.byBlock(blockState.getBlock())));
                discard();
            }
        } else if (time > 600 || pos.getY() < level().getMinBuildHeight()) {
            if (dropItem) spawnAtLocation(new ItemStack(Item.byBlock(blockState.getBlock())));
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(0.98));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("BlockStateId", entityData.get(DATA_STATE_ID));
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setBlockState(Block.stateById(tag.getInt("BlockStateId")));
        time = tag.getInt("Time");
        dropItem = tag.getBoolean("DropItem");
    }
}
