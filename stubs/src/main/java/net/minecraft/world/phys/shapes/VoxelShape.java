// Stand-in for Minecraft's VoxelShape (net.minecraft.world.phys.shapes): a union of boxes in block space.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /** True when one box covers the whole unit face on the given side. */
    public boolean coversFace(Direction d) {
        for (AABB b : boxes) {
            boolean full = switch (d.getAxis()) {
                case X -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case Y -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case Z -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
            };
            double edge = d.getAxis().choose(d.getStepX() > 0 ? b.maxX : b.minX, d.getStepY() > 0 ? b.maxY : b.minY,
                    d.getStepZ() > 0 ? b.maxZ : b.minZ);
            if (full && edge == (d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0)) return true;
        }
        return false;
    }
}
