// Stand-in for Minecraft's BeaconBlockEntity (net.minecraft.world.level.block.entity): the beam a beacon sends up.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The beam is one white section while the column above the beacon lets sky light through (no pyramid check). */
public class BeaconBlockEntity extends BlockEntity {
    private List<BeaconBeamSection> beamSections = new ArrayList<>();

    public BeaconBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BEACON, pos, state);
    }

    public List<BeaconBeamSection> getBeamSections() { return beamSections; }

    public static void tick(Level level, BlockPos pos, BlockState state, BeaconBlockEntity be) {
        if (level.getGameTime() % 80L != 0L && !be.beamSections.isEmpty()) return;
        List<BeaconBeamSection> sections = new ArrayList<>();
        if (level.canSeeSky(pos.above())) sections.add(new BeaconBeamSection(0xFFFFFF, level.getMaxBuildHeight() - pos.getY()));
        be.beamSections = sections;
    }

    public static class BeaconBeamSection {
        private final int color;
        private int height;

        public BeaconBeamSection(int color, int height) {
            this.color = color;
            this.height = height;
        }

        public int getColor() { return color; }
        public int getHeight() { return height; }
    }
}
