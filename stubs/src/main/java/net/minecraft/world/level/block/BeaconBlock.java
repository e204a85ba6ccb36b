// Stand-in for Minecraft's BeaconBlock (net.minecraft.world.level.block): a beacon with its block entity, whose beam is ticked.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extends Block, not BaseEntityBlock as the game's beacon does, so instanceof BaseEntityBlock is
 * false here.
 */
public class BeaconBlock extends Block implements EntityBlock {
    public BeaconBlock(Properties properties) { super(properties); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BeaconBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == BlockEntityType.BEACON ? (l, p, s, be) -> BeaconBlockEntity.tick(l, p, s, (BeaconBlockEntity) be) : null;
    }
}
