package com.dordazo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Drifted sand, 1 to 8 layers of 2 pixels each, piled up by sand storms like snow layers. */
public class SandLayerBlock extends Block {

    public static final MapCodec<SandLayerBlock> CODEC = simpleCodec(SandLayerBlock::new);
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;
    /** Index = layer count; index 0 (empty) is the collision shape of a single layer. */
    private static final VoxelShape[] SHAPES = new VoxelShape[9];
    static {
        for (int i = 0; i < 9; i++) SHAPES[i] = Block.box(0, 0, 0, 16, i * 2, 16);
    }

    public SandLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 1));
    }

    @Override
    public MapCodec<SandLayerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(LAYERS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // One layer lower than drawn, as with snow: feet sink in a little.
        return SHAPES[state.getValue(LAYERS) - 1];
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Needs a full top face below, or a full stack of layers.
        BlockState below = level.getBlockState(pos.below());
        if (below.is(this)) return below.getValue(LAYERS) == 8;
        return below.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // Crumbles away when the ground under it goes.
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }
}
