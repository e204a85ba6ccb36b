/*
 * Tests whether a surface point may be damaged. It first checks the world border, if enabled, and
 * then the optional chunky border, shaped as an ellipse or a rectangle. Both are shrunk by the
 * damage margin.
 */
package com.dordazo.world;

import com.dordazo.config.WeatherConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Decides where disasters may cause damage: inside the world border and the
 * configured chunky border, each shrunk by the damage margin.
 */
public final class DisasterBounds {
    private DisasterBounds() {
    }

    /** Whether gameplay may damage a continuous surface-space coordinate. */
    public static boolean mayDamage(Level level, double x, double z) {
        double margin = WeatherConfig.borderDamageMargin();
        // The world-border check runs only when enabled, and the margin is passed negated.
        if (WeatherConfig.respectWorldBorder() && !level.getWorldBorder().isWithinBounds(x, z, -margin)) {
            return false;
        }
        if (WeatherConfig.chunkyBorderEnabled()) {
            double dx = Math.abs(x - WeatherConfig.chunkyBorderCenterX());
            double dz = Math.abs(z - WeatherConfig.chunkyBorderCenterZ());
            double rx = WeatherConfig.chunkyBorderRadiusX() - margin;
            double rz = WeatherConfig.chunkyBorderRadiusZ() - margin;
            // A margin at least as large as a radius leaves no damageable area: radius 100 with
            // margin 120 gives -20, so this returns false.
            if (rx <= 0 || rz <= 0) {
                return false;
            }
            if (WeatherConfig.chunkyBorderShape() == WeatherConfig.BorderShape.CIRCLE) {
                // Scaling to a unit ellipse: dx 60 and dz 80 with rx = rz = 100 gives 0.36 + 0.64
                // = 1.0, which is still allowed.
                double nx = dx / rx;
                double nz = dz / rz;
                if (nx * nx + nz * nz > 1.0) {
                    return false;
                }
            } else if (dx > rx || dz > rz) {
                return false;
            }
        }
        return true;
    }

    public static boolean mayDamage(Level level, BlockPos position) {
        // The 0.5 offsets test the block's centre.
        return mayDamage(level, position.getX() + 0.5, position.getZ() + 0.5);
    }

    /** Conservative footprint test: checks the four corners and four edge midpoints. */
    public static boolean fullyInside(Level level, double x, double z, double radius) {
        // Every one of the eight points must pass, and evaluation stops at the first failure.
        return mayDamage(level, x - radius, z - radius) && mayDamage(level, x + radius, z - radius)
                && mayDamage(level, x - radius, z + radius) && mayDamage(level, x + radius, z + radius)
                && mayDamage(level, x - radius, z) && mayDamage(level, x + radius, z)
                && mayDamage(level, x, z - radius) && mayDamage(level, x, z + radius);
    }
}
