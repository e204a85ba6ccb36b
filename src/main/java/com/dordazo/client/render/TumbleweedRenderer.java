package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dordazo.entity.TumbleweedEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Draws a {@link TumbleweedEntity} as three crossed dead-bush planes rolling along its heading,
 *  tinted rust-red during red sand storms. */
public class TumbleweedRenderer extends EntityRenderer<TumbleweedEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/dead_bush.png");
    private static final float R = 0.4f; // half the 0.8 hitbox

    public TumbleweedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(TumbleweedEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 v = entity.getDeltaMovement();
        // Heading from the motion; at rest the ball rolls about the world X axis.
        float heading = v.horizontalDistanceSqr() > 1e-6 ? (float) Math.toDegrees(Math.atan2(v.x, v.z)) : 0f;
        int color = entity.isRed() ? 0xFFFF9070 : 0xFFFFFFFF;

        pose.pushPose();
        pose.translate(0.0, R, 0.0);
        pose.mulPose(Axis.YP.rotationDegrees(heading));
        // Positive rotation about X carries the top toward +Z, the heading: a forward roll.
        pose.mulPose(Axis.XP.rotationDegrees(entity.rollDegrees(partialTick)));
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        PoseStack.Pose p = pose.last();
        // One plane across each axis; the render type draws both sides.
        quad(vc, p, light, color, new float[]{-R, -R, 0, R, -R, 0, R, R, 0, -R, R, 0}, 0, 0, 1);
        quad(vc, p, light, color, new float[]{0, -R, -R, 0, -R, R, 0, R, R, 0, R, -R}, 1, 0, 0);
        quad(vc, p, light, color, new float[]{-R, 0, -R, R, 0, -R, R, 0, R, -R, 0, R}, 0, 1, 0);
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }

    /** Four corners (x,y,z each) mapped to the texture's corners, bottom-left first. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, int light, int color, float[] c,
                             float nx, float ny, float nz) {
        float[] u = {0, 1, 1, 0};
        float[] w = {1, 1, 0, 0};
        for (int i = 0; i < 4; i++) {
            vc.addVertex(p, c[i * 3], c[i * 3 + 1], c[i * 3 + 2]).setColor(color).setUv(u[i], w[i])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(TumbleweedEntity entity) {
        // Vanilla art; the mod ships no tumbleweed texture.
        return TEXTURE;
    }
}
