package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dordazo.block.AnemometerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** Spins the cups at the block's wind. The spin angle is stored on the block entity and advanced
 *  here each rendered frame by the frame's delta time. Geometry is read from the
 *  {@link WeatherModels} caches. */
public class AnemometerBlockEntityRenderer implements BlockEntityRenderer<AnemometerBlockEntity> {

    public AnemometerBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(AnemometerBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // This call counts against the per-frame budget, so it must come first; a skipped rotor
        // does not advance its spin either.
        if (!ClientFrame.allowAnemometer()) return;

        float dt = ClientFrame.dt();
        // The angle is in radians. For example, 10 m/s of wind at 60 fps (dt ≈ 0.0167 s) adds
        // about 0.058 rad per frame.
        be.spin += be.getWindMs() * 0.35f * dt;
        // Keeps the float angle small; one subtraction is enough while a single frame's step stays
        // under a full turn.
        if (be.spin > (float) (Math.PI * 2)) be.spin -= (float) (Math.PI * 2);

        pose.pushPose();
        // Rotate about the block's vertical centre line rather than its corner.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotation(be.spin));
        pose.translate(-0.5, 0.0, -0.5);

        Minecraft mc = Minecraft.getInstance();
        mc.getBlockRenderer().getModelRenderer().renderModel(
            pose.last(),
            buffers.getBuffer(RenderType.cutout()),
            be.getBlockState(),
            WeatherModels.get(WeatherModels.ANEMOMETER_ROTOR),
            1f, 1f, 1f,
            light, overlay
        );
        pose.popPose();
    }
}
