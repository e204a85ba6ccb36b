// Stand-in for Minecraft's LevelRenderer (net.minecraft.client.renderer): draws the client's block entities and entities through their renderers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Stand-in: every client block entity with a registered renderer, camera-relative. */
    public void renderBlockEntities(PoseStack pose, float partialTick) {
        Vec3 cam = minecraft.gameRenderer.getMainCamera().getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (BlockEntity be : minecraft.level.clientBlockEntities()) {
            BlockEntityRenderer<BlockEntity> r = BlockEntityRenderers.getRenderer(be);
            if (r == null || !(r.shouldRenderOffScreen(be) || r.shouldRender(be, cam))) continue;
            pose.pushPose();
            pose.translate(be.getBlockPos().getX() - cam.x, be.getBlockPos().getY() - cam.y, be.getBlockPos().getZ() - cam.z);
            // Light is always full brightness here, where Minecraft passes the packed light at the
            // block entity's position.
            r.render(be, partialTick, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        buffers.endBatch();
    }

    /** Stand-in: every client entity with a registered renderer (the player only in third person), camera-relative and
     *  interpolated; living ones between RenderLivingEvent.Pre and Post, as their renderer posts them. */
    public void renderEntities(PoseStack pose, float partialTick) {
        Vec3 cam = minecraft.gameRenderer.getMainCamera().getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (Entity e : minecraft.level.entitiesForRendering()) {
            if (e == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) continue;
            pose.pushPose();
            pose.translate(e.xo + (e.getX() - e.xo) * partialTick - cam.x, e.yo + (e.getY() - e.yo) * partialTick - cam.y,
                    e.zo + (e.getZ() - e.zo) * partialTick - cam.z);
            if (e instanceof LivingEntity living) {
                if (!NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living, partialTick, pose)).isCanceled()) {
                    // Also always full brightness, where Minecraft uses the packed light at the
                    // entity's position.
                    EntityRenderers.render(e, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
                    NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, partialTick, pose));
                }
            } else {
                EntityRenderers.render(e, partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
            }
            pose.popPose();
        }
        buffers.endBatch();
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer vc, AABB box, float r, float g, float b, float a) {
        renderLineBox(pose, vc, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, r, g, b, a);
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer vc, double x0, double y0, double z0, double x1, double y1, double z1,
                                     float r, float g, float b, float a) {
        double[][] c = {{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}, {x0, y1, z0}, {x1, y1, z0}, {x1, y1, z1}, {x0, y1, z1}};
        int[] edges = {0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 5, 6, 6, 7, 7, 4, 0, 4, 1, 5, 2, 6, 3, 7};
        for (int i : edges) {
            // Every vertex gets the up normal here; Minecraft gives each edge a normal along its
            // own axis.
            vc.addVertex(pose.last(), (float) c[i][0], (float) c[i][1], (float) c[i][2]).setColor(r, g, b, a).setNormal(pose.last(), 0f, 1f, 0f);
        }
    }
}
