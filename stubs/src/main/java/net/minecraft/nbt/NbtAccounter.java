// Stand-in for Minecraft's NbtAccounter (net.minecraft.nbt): the size limit when reading NBT (unlimited here).
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
