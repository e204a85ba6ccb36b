// Stand-in for Minecraft's CloudStatus (net.minecraft.client).
package net.minecraft.client;

public enum CloudStatus { OFF, FAST, FANCY }
