/*
 * Draws a flat radar panel just above the radar block: a dark backing, a colour grid of sampled
 * weather, range squares and a centre cross, optional warning outlines, and text labels around the
 * rim. render redraws the grid only when the mode or range changes or the scan period passes;
 * otherwise it reads the cached colours stored on the block entity. A world point maps to the
 * panel as (world - radar centre) / range * HALF, so range blocks in the world reach the panel
 * edge. All panel geometry goes to one PANEL vertex buffer as quads, and triangles are sent as
 * quads with one vertex repeated.
 */
package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dordazo.block.RadarBlockEntity;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.radar.CycloneWarnings;
import com.dordazo.client.radar.RadarField;
import com.dordazo.client.radar.RadarMode;
import com.dordazo.client.radar.RadarWarnings;
import com.dordazo.config.WeatherConfig;
import com.dordazo.network.CycloneSnapshot;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.joml.Matrix4f;

/**
 * Top-down weather plate hovering over the radar block.
 *
 * <p>The colour field is sampled through {@link RadarField} and cached on the
 * block entity. Warning outlines come from {@link CycloneWarnings} and
 * {@link RadarWarnings}.
 */
public class RadarBlockEntityRenderer implements BlockEntityRenderer<RadarBlockEntity> {

    /**
     * Taken from the renderer context once and used only by label.
     */
    private final Font font;

    public RadarBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
    }

    @Override
    public void render(RadarBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (!ClientFrame.allowRadar()) return;

        VertexConsumer vc = buffers.getBuffer(WeatherRenderTypes.PANEL);
        // GRID is the number of cells per side, SPAN is the panel width in block units, and range
        // is the world distance from the centre to the panel edge.
        int GRID = be.gridSize();
        float SPAN = be.spanBlocks();
        float HALF = SPAN / 2f;
        int range = be.getRange();
        double rx = be.getBlockPos().getX() + 0.5;
        double rz = be.getBlockPos().getZ() + 0.5;
        RadarMode mode = be.getMode();
        // Without a level, now is 0, so the scan period test below compares 0 against the last
        // scan tick.
        long now = be.getLevel() != null ? be.getLevel().getGameTime() : 0L;

        // Cache the GRID*GRID precipitation field. Re-scanned when the mode/
        // range changes or the update period elapses — not every render frame.
        if (be.radarCache == null || be.radarCacheMode != mode || be.radarCacheRange != range
                || now - be.radarLastScan >= WeatherConfig.radarUpdateTicks()) {
            // rescan stamps mode, range and now on the block entity, so this test stays false
            // until one of them changes or the period passes.
            rescan(be, mode, range, rx, rz, now);
        }

        pose.pushPose();
        // Moves the origin to the block's centre just above its top face, so panel coordinates run
        // from -HALF to HALF around the block.
        pose.translate(0.5, 1.02, 0.5);
        Matrix4f m = pose.last().pose();

        // dark backing plate
        flatQuad(m, vc, -HALF, HALF, -HALF, HALF, 0.001f, 0x300A1119);

        // color-mapped precipitation grid from the cache
        float cell = SPAN / GRID;
        // Indexing gx * GRID + gz matches the layout rescan writes. For example, SPAN 3 with GRID
        // 32 gives cells 0.09375 wide.
        for (int gx = 0; gx < GRID; gx++) {
            for (int gz = 0; gz < GRID; gz++) {
                int color = be.radarCache[gx * GRID + gz];
                // Cells with alpha below 8 of 255 are skipped, which saves four vertices for each
                // nearly invisible cell.
                if ((color >>> 24) < 8) continue;
                float lx = -HALF + gx * cell;
                float lz = -HALF + gz * cell;
                // The layer heights go 0.001 backing, 0.002 grid, 0.003 rings, 0.021 warning fill
                // and 0.0225 warning lines, so each later layer sits above the earlier ones
                // instead of sharing a depth.
                flatQuad(m, vc, lx, lx + cell, lz, lz + cell, 0.002f, color);
            }
        }

        // range rings + centre cross
        for (int i = 1; i <= 3; i++) {
            // Square rings at one third, two thirds and the full HALF, which stand for range/3
            // steps in the world.
            float r = HALF * i / 3f;
            outline(m, vc, -r, -r, r, r, 0.003f, 0x3350FFC0);
        }
        thin(m, vc, -HALF, HALF, 0.003f, 0x2250FFC0, true);
        thin(m, vc, -HALF, HALF, 0.003f, 0x2250FFC0, false);

        if (be.showWarnings()) {
            drawWarnings(m, vc, rx, rz, range, now, HALF);
        }
        // The pose is popped before the labels because label pushes from the block origin and adds
        // the 0.5 centring itself.
        pose.popPose();

        // cardinal labels around the rim
        label(pose, buffers, "N", 0f, -HALF - 0.18f, 0xFFE0E0E0);
        label(pose, buffers, "S", 0f, HALF + 0.18f, 0xFFB0B0B0);
        label(pose, buffers, "E", HALF + 0.18f, 0f, 0xFFB0B0B0);
        label(pose, buffers, "W", -HALF - 0.18f, 0f, 0xFFB0B0B0);
        label(pose, buffers, range + "m", HALF - 0.4f, 0.16f, 0x88C0E0D0);
    }

    /** Sample the precipitation field into {@link RadarBlockEntity#radarCache}. */
    private void rescan(RadarBlockEntity be, RadarMode mode, int range, double rx, double rz, long now) {
        int GRID = be.gridSize();
        float HALF = be.spanBlocks() / 2f;
        float step = (float) be.spanBlocks() / GRID;
        int[] out = new int[GRID * GRID];
        for (int gx = 0; gx < GRID; gx++) {
            for (int gz = 0; gz < GRID; gz++) {
                // Each sample is taken at the cell's low corner, not its centre. With HALF 2, step
                // 1 and GRID 4, gx 0 maps to rx - range and gx 3 maps to rx + range/2.
                double wx = rx + (-HALF + gx * step) / HALF * range;
                double wz = rz + (-HALF + gz * step) / HALF * range;
                out[gx * GRID + gz] = RadarField.sampleColor(mode, rx, rz, wx, wz, now);
            }
        }
        // These four fields are written together so that render's cache test sees the state that
        // matches the array.
        be.radarCache = out;
        be.radarCacheMode = mode;
        be.radarCacheRange = range;
        be.radarLastScan = now;
    }

    private void label(PoseStack pose, MultiBufferSource buffers, String text, float ox, float oz, int color) {
        pose.pushPose();
        pose.translate(0.5 + ox, 1.03, 0.5 + oz);
        // Rotating -90 degrees about X lays the text flat and facing up. The negative Y scale
        // keeps glyph rows reading the right way, with each font pixel 0.018 blocks.
        pose.mulPose(Axis.XP.rotationDegrees(-90f));
        pose.scale(0.018f, -0.018f, 0.018f);
        float w = font.width(text);
        // Centred across by -w/2 and roughly centred down by -4 font pixels. It is drawn without
        // shadow and at full brightness, so the light argument of render has no effect here.
        font.drawInBatch(text, -w / 2f, -4f, color, false, pose.last().pose(),
                buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        pose.popPose();
    }

    private static void flatQuad(Matrix4f m, VertexConsumer vc, float x0, float x1, float z0, float z1, float y, int argb) {
        // Alpha uses >>> so that a set sign bit still gives 0 to 255.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Corners go in the order (x0,z0), (x0,z1), (x1,z1), (x1,z0), one winding around the
        // rectangle.
        vc.addVertex(m, x0, y, z0).setColor(r, g, b, a);
        vc.addVertex(m, x0, y, z1).setColor(r, g, b, a);
        vc.addVertex(m, x1, y, z1).setColor(r, g, b, a);
        vc.addVertex(m, x1, y, z0).setColor(r, g, b, a);
    }

    private static void thin(Matrix4f m, VertexConsumer vc, float a0, float a1, float y, int argb, boolean alongX) {
        // This gives a strip 0.02 wide through the panel centre, spanning a0 to a1 along the
        // chosen axis.
        float w = 0.01f;
        if (alongX) flatQuad(m, vc, a0, a1, -w, w, y, argb);
        else flatQuad(m, vc, -w, w, a0, a1, y, argb);
    }

    /** Warning highlights: cyclone warning cells first, then storm warning polygons. */
    private void drawWarnings(Matrix4f m, VertexConsumer vc, double rx, double rz, int range, long now, float HALF) {
        drawCycloneWarnings(m, vc, rx, rz, range, now, HALF);
        java.util.List<RadarWarnings.WarnPoly> polys =
                RadarWarnings.get(ClientWeatherState.cells(), ClientWeatherState.tornadoes,
                        ClientWeatherState.windDir, now);
        for (RadarWarnings.WarnPoly wp : polys) {
            float[] lx = new float[4], lz = new float[4];
            for (int k = 0; k < 4; k++) {
                // Each warning has exactly four corners, mapped into panel units the same way as
                // the radar grid.
                lx[k] = (float) ((wp.xs()[k] - rx) / range) * HALF;
                lz[k] = (float) ((wp.zs()[k] - rz) / range) * HALF;
            }
            for (int k = 0; k < 4; k++) {
                // The modulo makes corner 3 connect back to corner 0, which closes the outline.
                // clip returns null for edges wholly outside the square.
                int n = (k + 1) % 4;
                float[] c = RadarWarnings.clip(lx[k], lz[k], lx[n], lz[n], -HALF, HALF);
                if (c != null) line3d(m, vc, c[0], c[1], c[2], c[3], 0.022f, 0.0225f, wp.argb());
            }
        }
    }

    /**
     * Fill each cyclone warning cell, clipped to the panel, and stroke its
     * edges; strong edges use the full colour, others a faint one.
     */
    private void drawCycloneWarnings(Matrix4f m, VertexConsumer vc, double rx, double rz, int range,
                                     long now, float HALF) {
        java.util.List<CycloneSnapshot> cyclones = ClientWeatherState.cyclones();
        if (cyclones.isEmpty()) return;
        for (CycloneWarnings.Cell cell : CycloneWarnings.cells(cyclones, now)) {
            float x0 = (float) ((cell.x0() - rx) / range) * HALF;
            float z0 = (float) ((cell.z0() - rz) / range) * HALF;
            float x1 = (float) ((cell.x1() - rx) / range) * HALF;
            float z1 = (float) ((cell.z1() - rz) / range) * HALF;
            // Cells wholly outside the panel are skipped. The fill below is clamped to the panel,
            // while the edges keep their unclamped ends and are clipped in gridEdge.
            if (x1 <= -HALF || x0 >= HALF || z1 <= -HALF || z0 >= HALF) continue;
            float fx0 = Math.max(x0, -HALF);
            float fz0 = Math.max(z0, -HALF);
            float fx1 = Math.min(x1, HALF);
            float fz1 = Math.min(z1, HALF);
            fillPolyPanel(m, vc, new float[][] {
                    {fx0, fx1, fx1, fx0},
                    {fz0, fz0, fz1, fz1},
            }, 0.021f, (cell.argb() & 0x00FFFFFF) | 0x38000000);
            // The bits are 1 west, 2 east, 4 north and 8 south.
            int e = cell.strongEdges();
            // Only west and north pass true for ownsFaint. A faint edge shared by neighbours is
            // therefore drawn once, by the cell east of it or south of it.
            gridEdge(m, vc, HALF, x0, z0, x0, z1, cell.argb(), (e & 1) != 0, true); // west
            gridEdge(m, vc, HALF, x0, z0, x1, z0, cell.argb(), (e & 4) != 0, true); // north
            gridEdge(m, vc, HALF, x1, z0, x1, z1, cell.argb(), (e & 2) != 0, false); // east
            gridEdge(m, vc, HALF, x0, z1, x1, z1, cell.argb(), (e & 8) != 0, false); // south
        }
    }

    private static void gridEdge(Matrix4f m, VertexConsumer vc, float HALF,
                                 float ax, float az, float bx, float bz,
                                 int argb, boolean strong, boolean ownsFaint) {
        // Faint edges are only drawn by the cell that owns them.
        if (!strong && !ownsFaint) return;
        float[] c = RadarWarnings.clip(ax, az, bx, bz, -HALF, HALF);
        if (c == null) return;
        // Faint edges get alpha 0x60 and half the strong width, 0.011 against 0.022.
        int color = strong ? argb : (argb & 0x00FFFFFF) | 0x60000000;
        line3d(m, vc, c[0], c[1], c[2], c[3], strong ? 0.022f : 0.011f, 0.0225f, color);
    }

    /** Convex polygon as a fan; each triangle is sent as a quad with its last vertex repeated. */
    private static void fillPolyPanel(Matrix4f m, VertexConsumer vc, float[][] poly,
                                      float y, int argb) {
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        float[] xs = poly[0], zs = poly[1];
        // poly[0] holds the x values and poly[1] the z values. For four corners this draws (0,1,2)
        // and (0,2,3), and fewer than three corners draw nothing.
        for (int i = 1; i + 1 < xs.length; i++) {
            vc.addVertex(m, xs[0], y, zs[0]).setColor(r, g, b, a);
            vc.addVertex(m, xs[i], y, zs[i]).setColor(r, g, b, a);
            vc.addVertex(m, xs[i + 1], y, zs[i + 1]).setColor(r, g, b, a);
            vc.addVertex(m, xs[i + 1], y, zs[i + 1]).setColor(r, g, b, a);
        }
    }

    /** Oriented quad of width w for a segment, at board-local height y. */
    private static void line3d(Matrix4f m, VertexConsumer vc, float ax, float az,
                               float bx, float bz, float w, float y, int argb) {
        float dx = bx - ax, dz = bz - az;
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // Near-zero-length segments are dropped, which also avoids dividing by len below.
        if (len < 1.0e-5f) return;
        // (-dz, dx)/len is the unit perpendicular, scaled to half the width. A segment along +x
        // with w 0.022 gives px 0 and pz 0.011.
        float px = -dz / len * (w * 0.5f), pz = dx / len * (w * 0.5f);
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        vc.addVertex(m, ax + px, y, az + pz).setColor(r, g, b, a);
        vc.addVertex(m, bx + px, y, bz + pz).setColor(r, g, b, a);
        vc.addVertex(m, bx - px, y, bz - pz).setColor(r, g, b, a);
        vc.addVertex(m, ax - px, y, az - pz).setColor(r, g, b, a);
    }

    private static void outline(Matrix4f m, VertexConsumer vc, float x0, float z0, float x1, float z1, float y, int argb) {
        // Four strips 0.012 wide, each lying inside the rectangle's bounds.
        float w = 0.012f;
        flatQuad(m, vc, x0, x1, z1 - w, z1, y, argb);
        flatQuad(m, vc, x0, x1, z0, z0 + w, y, argb);
        flatQuad(m, vc, x0, x0 + w, z0, z1, y, argb);
        flatQuad(m, vc, x1 - w, x1, z0, z1, y, argb);
    }

    @Override
    public boolean shouldRenderOffScreen(RadarBlockEntity be) {
        // Returning false keeps the default culling for this block entity.
        return false;
    }
}
