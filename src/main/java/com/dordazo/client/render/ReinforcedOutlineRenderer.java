package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordazo.network.ReinforcedHighlightPayload;
import com.dordazo.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Visual for the reinforcement wrench: draws a red wireframe box around every
 * reinforced block position sent by the server.
 *
 * Position set comes from {@link ReinforcedHighlightPayload}. Red lines only while
 * a wrench is held; the set expires 5s after the last packet, so the outline
 * simply stops drawing when updates stop.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class ReinforcedOutlineRenderer {

    private ReinforcedOutlineRenderer() {}

    /**
     * Volatile, so values written in accept are seen by the render-stage reader.
     */
    private static volatile long[] positions = new long[0];
    private static volatile long lastUpdate = Long.MIN_VALUE;

    /** How long the last received set stays visible without a new packet. */
    private static final long EXPIRY_MS = 5_000L;

    public static void accept(ReinforcedHighlightPayload payload) {
        positions = payload.positions();
        lastUpdate = System.currentTimeMillis();
    }

    /** Drop the cached position set (when a new world loads). */
    public static void resetForNewWorld() {
        positions = new long[0];
        lastUpdate = Long.MIN_VALUE;
    }

    /**
     * A wrench in either hand counts.
     */
    private static boolean holdingWrench(Player p) {
        return p.getMainHandItem().is(ModItems.REINFORCEMENT_WRENCH.get())
                || p.getOffhandItem().is(ModItems.REINFORCEMENT_WRENCH.get());
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !holdingWrench(mc.player)) return;

        // Read the volatile field once, so the whole loop uses one array even if accept swaps in a
        // new one mid-frame.
        long[] set = positions;
        // Expiry hides stale outlines once packets stop arriving.
        if (set.length == 0 || System.currentTimeMillis() - lastUpdate > EXPIRY_MS) return;

        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffer.getBuffer(RenderType.lines());

        pose.pushPose();
        // Shifting by the camera lets boxes be built directly from world block positions.
        pose.translate(-camera.x, -camera.y, -camera.z);
        for (long packed : set) {
            BlockPos pos = BlockPos.of(packed);
            if (mc.level.getBlockState(pos).isAir()) continue; // block mined out — no ghost outline
            // The slight inflate keeps lines just outside the block faces so they do not fight the
            // faces for depth.
            AABB box = new AABB(pos).inflate(0.003);
            LevelRenderer.renderLineBox(pose, lines, box, 1f, 0.16f, 0.16f, 0.85f);
        }
        pose.popPose();
        // Flushes the shared lines batch now, within this stage.
        buffer.endBatch(RenderType.lines());
    }
}
