// Stand-in for Minecraft's Fluids (net.minecraft.world.level.material): the vanilla fluids.
package net.minecraft.world.level.material;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = reg("empty", new Fluid(false));
    public static final FlowingFluid FLOWING_WATER = reg("flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = reg("water", new FlowingFluid(true));
    public static final FlowingFluid FLOWING_LAVA = reg("flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid LAVA = reg("lava", new FlowingFluid(true));

    static {
        FlowingFluid.pair(WATER, FLOWING_WATER);
        FlowingFluid.pair(LAVA, FLOWING_LAVA);
        // Binds the water and lava tags in code, where Minecraft loads these fluid tags from data
        // pack tag files.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(WATER, FLOWING_WATER));
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, List.of(LAVA, FLOWING_LAVA));
    }

    private static <F extends Fluid> F reg(String id, F f) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), f);
    }
}
