// Stand-in for Minecraft's StringRepresentable (net.minecraft.util): an enum with a saved name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
