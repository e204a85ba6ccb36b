// Stand-in for Minecraft's PlayerSkin (net.minecraft.client.resources).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
