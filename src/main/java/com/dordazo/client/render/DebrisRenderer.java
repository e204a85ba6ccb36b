package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.DebrisEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;

/** Renders a {@link DebrisEntity} as its carried block, tumbling at per-axis rates derived from the
 *  entity id so that neighbouring pieces don't spin in lockstep. Spin rate scales with
 *  {@link WeatherConfig#debrisSpinSpeed()}. The tumble only changes the pose, never the entity's
 *  position or motion. */
public class DebrisRenderer extends EntityRenderer<DebrisEntity> {

    private final BlockRenderDispatcher blocks;

    public DebrisRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blocks = ctx.getBlockRenderDispatcher();
    }

    @Override
    public void render(DebrisEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        BlockState state = entity.getBlockState();
        // Air has no model, so nothing is drawn and super.render is skipped too.
        if (state.isAir()) return;

        float t = entity.tickCount + partialTick;
        int seed = entity.getId();
        // Scale the spin by the spin-speed config relative to 9.
        float spin = WeatherConfig.debrisSpinSpeed() / 9f;
        // Rates are in degrees per tick. For example, id 5 gives (65 % 17) - 8 = 6. Java's % keeps
        // the sign, so a negative product gives a remainder down to -16.
        float sx = (((seed * 13) % 17) - 8f) * spin;
        float sy = (((seed * 7) % 19) - 9f) * spin;
        float sz = (((seed * 11) % 15) - 7f) * spin;

        pose.pushPose();
        // Pivot 0.45 above the entity's feet. The X, Y, Z rotation order is part of the look.
        pose.translate(0.0, 0.45, 0.0);
        pose.mulPose(Axis.XP.rotationDegrees(t * sx));
        pose.mulPose(Axis.YP.rotationDegrees(t * sy));
        pose.mulPose(Axis.ZP.rotationDegrees(t * sz));
        // renderSingleBlock draws from the block's corner, so shift it to centre the cube on the
        // pivot.
        pose.translate(-0.5, -0.5, -0.5);
        blocks.renderSingleBlock(state, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        // Called after popPose so the base renderer works in the untumbled pose.
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(DebrisEntity entity) {
        // The block model carries its own UVs on the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
