/*
 * A block with a POWERED flag that sends a full strong and weak signal out of every side while the
 * flag is set. It keeps a SirenBlockEntity, and on the server that entity's serverTick runs every
 * tick through the ticker. When the block is really replaced, it sends a stop-sound packet for the
 * siren sound to players within 512 blocks. It then tells the neighbours of all six adjacent
 * blocks about the change, so the strong signal those blocks carried is dropped.
 */
package com.dordazo.block;

import com.mojang.serialization.MapCodec;
import com.dordazo.registry.ModBlockEntities;
import com.dordazo.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

public class SirenBlock extends BaseEntityBlock {

    /**
     * The codec is built from the properties constructor and is what codec() returns.
     */
    public static final MapCodec<SirenBlock> CODEC = simpleCodec(SirenBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public SirenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed siren starts unpowered, so it gives no signal until its block entity sets
        // POWERED.
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected MapCodec<SirenBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // POWERED must be registered here, or the constructor's setValue has no property to set.
        b.add(POWERED);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SirenBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // This is true in every state, so redstone always asks getSignal, and that method returns
        // 0 while unpowered.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // The direction is ignored, so all six faces give 15 when powered and 0 otherwise.
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // This matches getSignal, so a powered siren also strongly powers the block next to it on
        // any side.
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // This skips piston moves, state-only changes such as toggling POWERED (the block stays
        // the same), and the client.
        if (!moving && !state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            // Stop the siren sound for nearby players so it doesn't keep playing
            // after the block is gone.
            ClientboundStopSoundPacket stop = new ClientboundStopSoundPacket(
                    ModSounds.TORNADO_SIREN.get().getLocation(), SoundSource.BLOCKS);
            // The radius is compared squared against the distance from the block centre, so no
            // square root is needed; a player 600 blocks away gets no packet.
            double r = 512.0;
            for (ServerPlayer p : server.players()) {
                if (p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= r * r) {
                    p.connection.send(stop);
                }
            }
            // The strong signal leaves the blocks beside it, so their neighbours are told too.
            for (Direction d : Direction.values()) level.updateNeighborsAt(pos.relative(d), this);
        }
        // super is always reached, so the normal block entity removal happens whether or not the
        // siren branch ran.
        super.onRemove(state, level, pos, newState, moving);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker. createTickerHelper only gives one when type is the SIREN block
        // entity type.
        if (level.isClientSide) return null;
        return createTickerHelper(type, ModBlockEntities.SIREN.get(),
                (lvl, pos, st, be) -> be.serverTick(lvl, pos));
    }
}
