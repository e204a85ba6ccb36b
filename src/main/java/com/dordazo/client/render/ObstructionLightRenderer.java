/*
 * Draws a coloured glow shell just outside each powered obstruction light. render returns early
 * unless the block is an obstruction light, it is powered, it has a level, the feature is on, glow
 * is positive and the pulse is above 0.02. It then emits six faces through quad, all in the
 * light's hue with alpha pulse times glow, into the lightning render type.
 */
package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordazo.block.ObstructionLightBlock;
import com.dordazo.block.ObstructionLightBlockEntity;
import com.dordazo.client.ObstructionLights;
import com.dordazo.config.WeatherConfig;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Draws a pulsing coloured glow shell just outside a powered obstruction light.
 */
public class ObstructionLightRenderer implements BlockEntityRenderer<ObstructionLightBlockEntity> {

    /**
     * Keeps nothing from the context, so the renderer holds no state of its own.
     */
    public ObstructionLightRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(ObstructionLightBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buf, int light, int overlay) {
        BlockState st = be.getBlockState();
        if (!(st.getBlock() instanceof ObstructionLightBlock ob)) return;
        if (!st.getValue(ObstructionLightBlock.POWERED)) return;
        var level = be.getLevel();
        if (level == null) return;
        if (!com.dordazo.config.WeatherConfig.obstructionLight()) return;
        float glow = com.dordazo.config.WeatherConfig.obstructionLightGlow();
        // A glow of zero or below would make every vertex alpha zero or negative, so nothing is
        // drawn.
        if (glow <= 0f) return;

        // Pulse brightness at this position; skip when it is nearly dark.
        float pulse = ObstructionLights.phaseAt(be.getBlockPos(), partialTick);
        if (pulse <= 0.02f) return;

        ObstructionLightBlock.Hue hue = ob.hue();
        // Alpha scales with both factors, e.g. pulse 0.5 and glow 0.8 give 0.4.
        float a = pulse * glow;

        // The bounds reach 0.002 past each block edge, so the shell sits just outside the block's
        // own faces rather than exactly on them.
        float lo = -0.002f;
        float hi = 1.002f;
        VertexConsumer vc = buf.getBuffer(RenderType.lightning());

        pose.pushPose();
        Matrix4f m = pose.last().pose();

        // One quad per face; flip reverses the winding on opposite faces.
        quad(vc, m, lo, lo, lo, hi, hi, lo, hue, a, 0, true);   // north
        // For axis 0 only z0 sets the face plane, so the south face passes hi as z0 and its z1 is
        // unused.
        quad(vc, m, lo, lo, hi, hi, hi, hi, hue, a, 0, false);   // south
        quad(vc, m, lo, lo, lo, lo, hi, hi, hue, a, 1, false);   // west
        // For axis 1 only x0 sets the plane, so the east face passes hi as its first x.
        quad(vc, m, hi, lo, lo, hi, hi, hi, hue, a, 1, true);   // east
        quad(vc, m, lo, lo, lo, hi, lo, hi, hue, a, 2, true);   // bottom
        // For axis 2 only y0 sets the plane, so the top face passes hi as its first y.
        quad(vc, m, lo, hi, lo, hi, hi, hi, hue, a, 2, false);   // top

        pose.popPose();
    }

    /** One axis-aligned face, {@code axis} 0 = constant z, 1 = constant x, 2 = constant y. */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             ObstructionLightBlock.Hue h, float a, int axis, boolean flip) {
        // Corners in order around the face's perimeter.
        float ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz;
        if (axis == 0) {
            ax = x0; ay = y0; az = z0; bx = x1; by = y0; bz = z0; cx = x1; cy = y1; cz = z0; dx = x0; dy = y1; dz = z0;
        } else if (axis == 1) {
            ax = x0; ay = y0; az = z0; bx = x0; by = y0; bz = z1; cx = x0; cy = y1; cz = z1; dx = x0; dy = y1; dz = z0;
        } else {
            // Constant y at y0; the corners walk (x0,z0), (x0,z1), (x1,z1), (x1,z0).
            ax = x0; ay = y0; az = z0; bx = x0; by = y0; bz = z1; cx = x1; cy = y0; cz = z1; dx = x1; dy = y0; dz = z0;
        }

        // Flip emits the same four corners in reverse order, reversing the winding and so which
        // side of the face is the front.
        if (flip) {
            vc.addVertex(m, dx, dy, dz).setColor(h.r, h.g, h.b, a);
            vc.addVertex(m, cx, cy, cz).setColor(h.r, h.g, h.b, a);
            vc.addVertex(m, bx, by, bz).setColor(h.r, h.g, h.b, a);
            vc.addVertex(m, ax, ay, az).setColor(h.r, h.g, h.b, a);
        } else {
            vc.addVertex(m, ax, ay, az).setColor(h.r, h.g, h.b, a);
            vc.addVertex(m, bx, by, bz).setColor(h.r, h.g, h.b, a);
            vc.addVertex(m, cx, cy, cz).setColor(h.r, h.g, h.b, a);
            vc.addVertex(m, dx, dy, dz).setColor(h.r, h.g, h.b, a);
        }
    }
}
