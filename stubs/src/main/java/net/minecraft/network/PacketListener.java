// Stand-in for Minecraft's PacketListener (net.minecraft.network).
package net.minecraft.network;

public interface PacketListener {
}
