// Stand-in for Minecraft's FluidState (net.minecraft.world.level.material): the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean is(Fluid fluid) { return type == fluid; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }

    /** The block that holds this fluid: water, lava or air. */
    public BlockState createLegacyBlock() {
        // Gives the block's default state; Minecraft's version also sets the block's level from
        // the fluid state.
        if (Fluids.WATER.getSource() == type.source()) return Blocks.WATER.defaultBlockState();
        if (Fluids.LAVA.getSource() == type.source()) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override public String toString() { return type.toString(); }
}
