/*
 * Renders tornado entities as nothing: the render override draws no geometry and does not call the
 * base render, so nothing the base renderer would draw appears for this entity.
 */
package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dordazo.entity.TornadoEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Stub renderer: draws nothing for the {@link TornadoEntity} itself.
 */
public class TornadoRenderer extends EntityRenderer<TornadoEntity> {
    public TornadoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(TornadoEntity e, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Intentionally empty — see class javadoc.
    }

    @Override
    public ResourceLocation getTextureLocation(TornadoEntity e) {
        // The base class requires a texture location; render never uses it, so the block atlas is
        // returned only as a valid value.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
