// Stand-in for Minecraft's Fluid (net.minecraft.world.level.material): a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/**
 * Concrete here, whereas Minecraft's Fluid is abstract and each fluid type subclasses it.
 */
public class Fluid {
    private final FluidState defaultState;
    private final boolean source;

    public Fluid(boolean source) {
        this.source = source;
        this.defaultState = new FluidState(this, source ? 8 : 7);
    }

    public FluidState defaultFluidState() { return defaultState; }
    public boolean isSource(FluidState state) { return source; }
    Fluid source() { return this instanceof FlowingFluid f ? f.getSource() : this; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isInTag(this, tag); }

    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
