package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dordazo.block.WeatherVaneBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Animates the weather vane's arrow to follow the live wind direction.
 */
public class WeatherVaneBlockEntityRenderer implements BlockEntityRenderer<WeatherVaneBlockEntity> {
    public WeatherVaneBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(WeatherVaneBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // The arrow is not drawn when the weather vane is disabled.
        if (!ClientFrame.allowWeatherVane()) {
            // Returning before the update leaves renderDir and renderInit as they were, so after
            // re-enabling, the arrow eases from its last shown direction.
            return;
        }
        // Smooth the arrow: low-pass the displayed yaw toward the stored wind direction, shortest-arc,
        // so a wind direction jump reads as a turn rather than a snap.
        float dt = ClientFrame.dt();
        float target = be.getWindDir();
        if (!be.renderInit) { be.renderDir = target; be.renderInit = true; } // snap once on first sight
        // shortest signed angle from current to target, then ease a fraction of it this frame
        float d = (float) Math.atan2(Math.sin(target - be.renderDir), Math.cos(target - be.renderDir));
        // With dt = 0.05, one frame covers 20% of the remaining arc. The min clamps the factor at
        // 1, so a long frame lands on the target instead of overshooting. renderDir is never
        // wrapped; sin and cos make d the same for any multiple of 2π.
        be.renderDir += d * Math.min(1f, dt * 4f); // ~0.25s to slew
        // Pushed and popped as a pair so the rotation does not leak into later block entities.
        pose.pushPose();
        // pivot about the block center so the arrow spins in place, then step back to the model origin
        // the vanilla renderModel uses (corner)
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotation(-be.renderDir));
        pose.translate(-0.5, 0.0, -0.5);
        Minecraft mc = Minecraft.getInstance();
        mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(),
                buffers.getBuffer(RenderType.cutout()),
                be.getBlockState(), WeatherModels.get(WeatherModels.WEATHER_VANE_ARROW),
                1f, 1f, 1f, light, overlay);
        pose.popPose();
    }
}
