// Stand-in for Minecraft's FlowingFluid (net.minecraft.world.level.material): water or lava, source or flowing.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private FlowingFluid source;
    private FlowingFluid flowing;

    public FlowingFluid(boolean source) {
        super(source);
    }

    static void pair(FlowingFluid source, FlowingFluid flowing) {
        source.source = flowing.source = source;
        source.flowing = flowing.flowing = flowing;
    }

    public Fluid getSource() { return source; }
    /**
     * Ignores falling; Minecraft sets the FALLING property on the returned source state.
     */
    public FluidState getSource(boolean falling) { return source.defaultFluidState(); }
}
