/*
 * Draws a debug HUD layer of cloud-raymarch and terrain statistics, read each frame from static
 * fields of CloudRayRenderer, TerrainGrid and ClientTerrainWindow. render draws nothing without a
 * player or level, with the GUI hidden, or when weather is off for the level. A positive debug
 * view value or the debugHud flag adds a small "view N" label in the bottom-right corner. Above
 * 47.5, or with debugHud set, a taller panel of stats is stacked just above that label. Both are
 * right-aligned 8 px from the screen edge.
 */
package com.dordazo.client.hud;

import com.dordazo.client.ClientTerrainWindow;
import com.dordazo.client.TerrainGrid;
import com.dordazo.client.render.CloudRayRenderer;
import com.dordazo.config.WeatherConfig;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;

/**
 * Debug weather HUD (view-model stats).
 */
public final class WeatherHudOverlay implements LayeredDraw.Layer {

    /**
     * Single shared layer object; render keeps no per-instance state, so this one instance is all
     * that is needed.
     */
    public static final WeatherHudOverlay INSTANCE = new WeatherHudOverlay();

    /** Show the debug panel regardless of the view slider. */
    public static boolean debugHud = false;

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // hideGui is the player's GUI-hidden toggle, which this layer respects like the rest of
        // the HUD.
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        if (mc.level == null || !WeatherConfig.weatherIn(mc.level)) {
            return;
        }

        float dbgView = WeatherConfig.weatherDebugView();
        if (dbgView > 0f || debugHud) {
            // The cast truncates, so a view value of 47.9 shows as "view 47".
            String label = "view " + (int) dbgView;
            int lw = mc.font.width(label);
            // Right-aligns the label, so its left edge moves as the text width changes.
            int bx = g.guiWidth() - lw - 8;
            int by = g.guiHeight() - mc.font.lineHeight - 8;
            // Backing box padded 3 px around the text, in translucent black (alpha 0x88).
            g.fill(bx - 3, by - 3, bx + lw + 3, by + mc.font.lineHeight + 2, 0x88000000);
            g.drawString(mc.font, Component.literal(label), bx, by, 0xFFFF55, false);
        }
        // Raymarch timings, reprojection state and terrain coverage, stacked in the bottom-right corner.
        if (dbgView > 47.5f || debugHud) {
            // These are the values the renderer last stored; the HUD only reads them.
            int cap = CloudRayRenderer.dbgCap;
            float guard = CloudRayRenderer.dbgGuard, guardY = CloudRayRenderer.dbgGuardY;
            float mms = CloudRayRenderer.dbgMarchMs;
            int want = CloudRayRenderer.dbgCapWanted;
            // The implied turn rate divides dbgDYaw by the issue age in seconds, e.g. 9 over 30 ms
            // gives 300 deg/s; an age of 0 or less yields 0 rather than dividing by zero.
            String[] lines = {
                String.format("march %.2f ms", mms),
                String.format("rate %d / %d", cap, want),
                String.format("guard %.2f x %.2f", guard, guardY),
                String.format("scale %d%% / %d%%", Math.round(CloudRayRenderer.dbgScale * 100f),
                        Math.round(WeatherConfig.weatherRenderScale() * 100f)),
                String.format("slices %d", CloudRayRenderer.dbgSlices),
                String.format("d yaw %.1f  pitch %.1f", CloudRayRenderer.dbgDYaw, CloudRayRenderer.dbgDPitch),
                String.format("turn %.0f  implied %.0f deg/s  pred %.1f ms", CloudRayRenderer.dbgYawRate,
                        CloudRayRenderer.dbgCacheIssueAge > 0
                                ? CloudRayRenderer.dbgDYaw / (CloudRayRenderer.dbgCacheIssueAge / 1000f) : 0f,
                        CloudRayRenderer.dbgPredictMs),
                String.format("age %d / issued %d ms", CloudRayRenderer.dbgCacheAge, CloudRayRenderer.dbgCacheIssueAge),
                String.format("ruv u %.2f..%.2f  v %.2f..%.2f", CloudRayRenderer.dbgRuvMinU, CloudRayRenderer.dbgRuvMaxU,
                        CloudRayRenderer.dbgRuvMinV, CloudRayRenderer.dbgRuvMaxV),
                String.format("border out %d / 48", CloudRayRenderer.dbgCornersOut),
                String.format("worst %.3f at %.2f", CloudRayRenderer.dbgWorstOver, CloudRayRenderer.dbgWorstAt),
                terrainWindowLine(),
                terrainGridLine(),
            };
            // The widest line sets the panel width, so every line shares one left edge.
            int w = 0;
            for (String s : lines) {
                w = Math.max(w, mc.font.width(s));
            }
            int tx = g.guiWidth() - w - 8;
            // Reserving lines.length + 1 line heights plus 12 px places the panel's last line just
            // above the "view" label row.
            int ty = g.guiHeight() - mc.font.lineHeight * (lines.length + 1) - 12;
            g.fill(tx - 3, ty - 3, tx + w + 3, ty + mc.font.lineHeight * lines.length + 2, 0x88000000);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(mc.font, Component.literal(lines[i]), tx, ty + i * mc.font.lineHeight, 0x9BE8FF, false);
            }
        }
    }

    /** Client terrain window summary: size, origin, share of filled cells and height range. */
    private static String terrainWindowLine() {
        // Null means no terrain packet has been received yet.
        var win = ClientTerrainWindow.get();
        if (win == null) {
            return "terrain: NONE (no packet)";
        }
        int filled = 0;
        for (byte b : win.cells()) {
            // Masking reads the byte as unsigned, so a cell counts as filled for any nonzero
            // value, negative bytes included.
            if ((b & 0xFF) != 0) {
                filled++;
            }
        }
        int total = win.size() * win.size();
        // The percentage uses integer division, e.g. 300 filled of a 32^2 window gives 29%. The
        // total == 0 check avoids dividing by zero on an empty window. The range tops out at baseY
        // plus 254 steps of scaleY.
        return String.format("terrain: %d^2 @ %d,%d  %d%% filled  y %.0f..%.0f", win.size(),
                win.originCellX(), win.originCellZ(), total == 0 ? 0 : filled * 100 / total,
                win.baseY(), win.baseY() + win.scaleY() * 254f);
    }

    /** Terrain grid summary: height range, origin, cell size and readiness. */
    private static String terrainGridLine() {
        // Reads TerrainGrid's static fields directly, so the line shows the grid as it stands at
        // this frame.
        return String.format("grid: y %.0f..%.0f @ %.0f,%.0f cell %.0f ready %b",
                TerrainGrid.minY(), TerrainGrid.minY() + TerrainGrid.rangeY(),
                TerrainGrid.originX, TerrainGrid.originZ, TerrainGrid.cellSize, TerrainGrid.ready);
    }
}
