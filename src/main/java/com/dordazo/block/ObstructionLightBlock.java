package com.dordazo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Steady‑burn obstruction lights (Red / Green / Blue) with a simple
 * redstone ON/OFF: a powered light is `POWERED=true` (light level 10) and
 * an unpowered one is dark.
 */
public class ObstructionLightBlock extends Block implements EntityBlock {
    /**
     * Reuses the vanilla POWERED property.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Per-variant colour as RGB components in 0–1.
     */
    public enum Hue {
        RED(1.0f, 0.12f, 0.10f),
        GREEN(0.12f, 1.0f, 0.18f),
        BLUE(0.16f, 0.30f, 1.0f);
        public final float r;
        public final float g;
        public final float b;
        Hue(float r, float g, float b) { this.r = r; this.g = g; this.b = b; }
    }

    private final Hue hue;

    public ObstructionLightBlock(BlockBehaviour.Properties props, Hue hue) {
        // The light function reads POWERED, so POWERED must be in the state definition;
        // createBlockStateDefinition adds it.
        super(props.lightLevel(s -> s.getValue(POWERED) ? 10 : 0)); // bright when on, dark when off
        this.hue = hue;
        // Lights start unpowered until placement or a neighbour update says otherwise.
        registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    public Hue hue() { return hue; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ObstructionLightBlockEntity(pos, state);
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(POWERED);
    }
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Initialise POWERED from any existing redstone so a placed light
        // doesn't have to wait for a neighbour update to show power.
        return this.defaultBlockState().setValue(POWERED, ctx.getLevel().hasNeighborSignal(ctx.getClickedPos()));
    }
    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos fromPos, boolean moving) {
        // Power is decided on the server only; clients get the new state through setBlock.
        if (level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(pos);
        // Writes only when power actually changes, so unchanged neighbour updates cause no block
        // update. Flag 3 notifies neighbours and clients.
        if (powered != state.getValue(POWERED)) level.setBlock(pos, state.setValue(POWERED, powered), 3);
    }
}
