// Stand-in for Minecraft's BakedModel (net.minecraft.client.resources.model): a model handle; no geometry is kept.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
