// Stand-in for Minecraft's Position (net.minecraft.core): a double-precision point.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
