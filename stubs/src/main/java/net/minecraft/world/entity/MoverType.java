// Stand-in for Minecraft's MoverType (net.minecraft.world.entity): who moves an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON
}
