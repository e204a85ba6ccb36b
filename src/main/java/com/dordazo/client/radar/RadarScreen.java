package com.dordazo.client.radar;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.ModKeyMappings;
import com.dordazo.config.WeatherConfig;
import com.dordazo.network.CycloneSnapshot;
import com.dordazo.weather.Atmosphere;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * The top-down radar map: RadarField samples are cached and re-scanned when
 * the mode, size or zoom changes or the refresh interval elapses, then range
 * rings, warnings and a readout panel are drawn over them.
 */
public class RadarScreen extends Screen {
    /** Remembered across openings so the player doesn't re-pick a product. */
    private static RadarMode mode = RadarMode.REFLECTIVITY;
    /** Remembered across openings. */
    private static boolean showWarnings = true;
    /** Field-sample cache, so a redraw doesn't re-sample the whole field. */
    private int[] cache;
    private int cacheRadius;
    private int cacheCols;
    private int cacheRange;
    private long lastScan = Long.MIN_VALUE;
    private RadarMode cacheMode;
    /** Multiplier on the configured range; smaller is closer in. Survives re-opening. */
    private static float zoom = 1f;

    /** Range ring and crosshair color. */
    private static final int RING = 0x2233FFAA;
    /** Screen pixels covered by one sampled cell. */
    private static final int STEP = 4;

    public RadarScreen() {
        super(Component.translatable("screen.dordazo.radar"));
    }

    /** Opens the radar only when weather is active in the current level. */
    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !WeatherConfig.weatherIn(mc.level)) return;
        mc.setScreen(new RadarScreen());
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (ModKeyMappings.RADAR_MODE.matches(key, scan)) {
            mode = mode.next();
            return true;
        }
        if (ModKeyMappings.RADAR_WARNINGS.matches(key, scan)) {
            showWarnings = !showWarnings;
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (scrollY == 0) return false;
        // Up = zoom in.
        zoom *= scrollY > 0 ? 0.8f : 1.25f;
        // Caps the zoom so the scanned range stays within 8192 blocks. With a configured range of
        // 512 the cap is 16. A range of 8192 or more pins it at 1.
        float max = Math.max(1f, 8192f / WeatherConfig.radarDefaultRange());
        // The lower bound 0.125 shows 64 blocks at a configured range of 512.
        zoom = Mth.clamp(zoom, 0.125f, max);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the radar is open.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int cx = width / 2;
        int cy = height / 2;
        // Leaves a 40 px margin outside the scope for the compass letters.
        int radius = Math.min(width, height) / 2 - 40;
        // One conversion for everything: screen px per world block at the
        // current zoom. The disc, the rings and the warnings must all agree
        // or the overlays detach as you zoom.
        int worldRange = Math.round(WeatherConfig.radarDefaultRange() * zoom);
        // With a radius of 200 px and a range of 512 blocks, one block is about 0.39 px.
        float scale = radius / (float) worldRange;

        // The scope background.
        g.fill(cx - radius, cy - radius, cx + radius, cy + radius, 0xCC061218);

        Minecraft mc = Minecraft.getInstance();
        // Without a player the scope centres on the world origin.
        double px = mc.player != null ? mc.player.getX() : 0;
        double pz = mc.player != null ? mc.player.getZ() : 0;

        // Re-scan only when something about the picture actually changed:
        // mode, geometry, zoom (range), or the refresh interval elapsing.
        long now = mc.level != null ? mc.level.getGameTime() : 0L;
        // Player movement is not a trigger, so the picture stays at the old position until the
        // refresh interval elapses. A null cache forces the first scan.
        if (cache == null || cacheRadius != radius || cacheMode != mode
                || cacheRange != worldRange
                || now - lastScan >= WeatherConfig.radarUpdateTicks()) {
            rescan(radius, scale, worldRange, px, pz, now);
        }
        int cols = cacheCols;
        // Must step exactly as rescan does, or i and j would read cells that were never written.
        for (int sx = -radius; sx < radius; sx += STEP) {
            for (int sy = -radius; sy < radius; sy += STEP) {
                // The same cell the step index points at.
                int i = (sx + radius) / STEP;
                int j = (sy + radius) / STEP;
                int color = cache[i * cols + j];
                // Cells with an alpha below 8 count as empty and are skipped rather than filled.
                if (color >>> 24 >= 8) g.fill(cx + sx, cy + sy, cx + sx + STEP, cy + sy + STEP, color);
            }
        }

        // Rings and labels are hidden in cloud-coverage mode.
        if (mode != RadarMode.CLOUD_COVERAGE) drawRings(g, cx, cy, radius, worldRange);
        if (showWarnings) drawWarnings(g, cx, cy, radius, scale, px, pz, now);

        // Compass letters on the bezel. Z grows southward, so +Z prints bottom.
        g.drawCenteredString(mc.font, "N", cx, cy - radius - 12, 0xFFB0BEC5);
        g.drawCenteredString(mc.font, "S", cx, cy + radius + 3, 0xFFB0BEC5);
        g.drawCenteredString(mc.font, "W", cx - radius - 8, cy - 4, 0xFFB0BEC5);
        g.drawCenteredString(mc.font, "E", cx + radius + 8, cy - 4, 0xFFB0BEC5);

        drawReadoutPanel(g, mc);

        // The help line shows the currently bound keys.
        g.drawCenteredString(mc.font, Component.literal(String.format(
                "WEATHER RADAR \u2014 %s  (%s: mode \u00b7 Scroll: zoom \u00b7 %s: warnings)",
                mode.label,
                ModKeyMappings.RADAR_MODE.getTranslatedKeyMessage().getString(),
                ModKeyMappings.RADAR_WARNINGS.getTranslatedKeyMessage().getString())),
                cx, 12, 0xFF80DEEA);
    }

    /** One full field scan into the cache. */
    private void rescan(int radius, float scale, int worldRange, double px, double pz, long now) {
        // One cell per 4 px across the full width, plus slack. At radius 200 this gives 102
        // columns, and the largest index reached is 99.
        int cols = 2 * radius / STEP + 2;
        cache = new int[cols * cols];
        cacheCols = cols;
        cacheRadius = radius;
        cacheMode = mode;
        cacheRange = worldRange;
        lastScan = now;
        // Blocks per screen pixel: the inverse of the mapping the overlays use.
        float invScale = 1f / scale;
        for (int sx = -radius; sx < radius; sx += STEP) {
            for (int sy = -radius; sy < radius; sy += STEP) {
                // Invert: the world point this screen position covers.
                double wx = px + sx * invScale;
                double wz = pz + sy * invScale;
                int i = (sx + radius) / STEP;
                int j = (sy + radius) / STEP;
                // Stored column-major by x. The index must match render's cache[i * cols + j].
                cache[i * cols + j] = RadarField.sampleColor(mode, px, pz, wx, wz, now);
            }
        }
    }

    /** Range rings + crosshair, with a distance label per ring. */
    private void drawRings(GuiGraphics g, int cx, int cy, int radius, int worldRange) {
        // Square outlines at quarter steps of the radius.
        for (int i = 1; i <= 4; i++) {
            int r = radius * i / 4;
            g.renderOutline(cx - r, cy - r, r * 2, r * 2, RING);
        }
        g.fill(cx - radius, cy - 1, cx + radius, cy, RING);
        g.fill(cx - 1, cy - radius, cx, cy + radius, RING);
        for (int i = 1; i <= 4; i++) {
            int r = radius * i / 4;
            // Labels use integer quarters of the range, e.g. 512 gives 128, 256, 384 and 512.
            g.drawString(Minecraft.getInstance().font, (worldRange * i / 4) + "m",
                    cx + r - 10, cy + 2, 0x66AACCBB, false);
        }
    }

    /**
     * The storm warnings, clipped at the disc edge so nothing paints over the
     * bezel. The set is recomputed on its own throttle (see RadarWarnings) and
     * re-projected every frame, so the polygons move smoothly between recomputes.
     */
    private void drawWarnings(GuiGraphics g, int cx, int cy, int radius, float scale,
                              double px, double pz, long now) {
        // Cyclone cells first, so the warning polygons draw over them.
        drawCycloneWarnings(g, cx, cy, radius, scale, px, pz, now);

        List<RadarWarnings.WarnPoly> polys = RadarWarnings.get(ClientWeatherState.cells(),
                ClientWeatherState.tornadoes, ClientWeatherState.windDir, now);
        for (RadarWarnings.WarnPoly wp : polys) {
            // World corners → disc-centred screen space.
            float[] sx = new float[4], sy = new float[4];
            for (int i = 0; i < 4; i++) {
                // Uses the same scale as the disc, so polygons stay attached to the returns at any
                // zoom.
                sx[i] = (float) ((wp.xs()[i] - px) * scale);
                sy[i] = (float) ((wp.zs()[i] - pz) * scale);
            }
            // Outline only, so the returns underneath stay legible.
            for (int i = 0; i < 4; i++) {
                // The edge from corner 3 wraps back to corner 0 to close the outline.
                int n = (i + 1) % 4;
                // Clips to the square scope window; a null result means the edge lies wholly
                // outside.
                float[] c = RadarWarnings.clip(sx[i], sy[i], sx[n], sy[n], -radius, radius);
                if (c != null) drawLine(g, cx + c[0], cy + c[1], cx + c[2], cy + c[3], 2f, wp.argb());
            }
        }
    }

    /**
     * Cyclone warning cells: a faint fill clipped to the disc, plus each
     * cell's edges, drawn strong where the cell marks them so.
     */
    private void drawCycloneWarnings(GuiGraphics g, int cx, int cy, int radius, float scale,
                                     double px, double pz, long now) {
        List<CycloneSnapshot> cyclones = ClientWeatherState.cyclones();
        // No cyclones means nothing to draw.
        if (cyclones.isEmpty()) return;
        for (CycloneWarnings.Cell cell : CycloneWarnings.cells(cyclones, now)) {
            float x0 = (float) ((cell.x0() - px) * scale);
            float z0 = (float) ((cell.z0() - pz) * scale);
            float x1 = (float) ((cell.x1() - px) * scale);
            float z1 = (float) ((cell.z1() - pz) * scale);
            // Cells wholly outside the window, or only touching its border, are skipped.
            if (x1 <= -radius || x0 >= radius || z1 <= -radius || z0 >= radius) continue;

            // Faint fill, clipped to the disc.
            float fx0 = Math.max(x0, -radius), fz0 = Math.max(z0, -radius);
            float fx1 = Math.min(x1, radius), fz1 = Math.min(z1, radius);
            // Keeps the cell's RGB but forces the fill alpha to 0x38.
            fillPoly(g, new float[][]{
                    {fx0, fx1, fx1, fx0},
                    {fz0, fz0, fz1, fz1}}, cx, cy, (cell.argb() & 0x00FFFFFF) | 0x38000000);

            // Edge bits: 1 = west, 4 = north, 2 = east, 8 = south. The west and
            // north edges always draw (faint unless strong); east and south
            // draw only when strong.
            int e = cell.strongEdges();
            // West and north edges pass bank = true, so they always draw; east and south edges
            // draw only when strong.
            gridEdge(g, cx, cy, radius, x0, z0, x0, z1, cell.argb(), (e & 1) != 0, true);
            gridEdge(g, cx, cy, radius, x0, z0, x1, z0, cell.argb(), (e & 4) != 0, true);
            gridEdge(g, cx, cy, radius, x1, z0, x1, z1, cell.argb(), (e & 2) != 0, false);
            gridEdge(g, cx, cy, radius, x0, z1, x1, z1, cell.argb(), (e & 8) != 0, false);
        }
    }

    /**
     * One cell edge, clipped to the disc: drawn thick in full color when
     * {@code own} is set, otherwise thin and translucent, and only when
     * {@code bank} allows the faint form.
     */
    private void gridEdge(GuiGraphics g, int cx, int cy, int radius, float ax, float ay, float bx, float by,
                          int argb, boolean own, boolean bank) {
        boolean draw = own || bank;
        // With neither strong nor faint drawing allowed, nothing is clipped or drawn.
        if (!draw) return;
        float[] c = RadarWarnings.clip(ax, ay, bx, by, -radius, radius);
        if (c == null) return;
        // Faint edges keep the RGB at alpha 0x60.
        int color = own ? argb : (argb & 0x00FFFFFF) | 0x60000000;
        drawLine(g, cx + c[0], cy + c[1], cx + c[2], cy + c[3], own ? 2f : 1f, color);
    }

    /**
     * Fill a convex polygon as a fan of degenerate quads, offset by an origin.
     * Winding is normalized by the shoelace signed area.
     */
    private static void fillPoly(GuiGraphics g, float[][] poly, float ox, float oy, int argb) {
        VertexConsumer vc = Minecraft.getInstance().renderBuffers().bufferSource()
                .getBuffer(RenderType.gui());
        Matrix4f m = g.pose().last().pose();
        // The unsigned shift keeps alpha in the 0–255 range for colors whose top bit is set.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int gr = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        float[] xs = poly[0], ys = poly[1];
        int n = xs.length;
        float area2 = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area2 += xs[i] * ys[j] - xs[j] * ys[i];
        }
        // A positive shoelace sum swaps corners b and c, so every triangle gets the same winding
        // whatever order the corners came in.
        boolean flip = area2 > 0;
        // A quad gives two triangles: (0,1,2) and (0,2,3).
        for (int i = 1; i + 1 < n; i++) { // fan from corner 0
            int ib = flip ? i + 1 : i, ic = flip ? i : i + 1;
            vc.addVertex(m, ox + xs[0], oy + ys[0], 0).setColor(r, gr, b, a);
            vc.addVertex(m, ox + xs[ib], oy + ys[ib], 0).setColor(r, gr, b, a);
            vc.addVertex(m, ox + xs[ic], oy + ys[ic], 0).setColor(r, gr, b, a);
            // The third corner is repeated to turn each triangle into the quad the GUI buffer
            // expects.
            vc.addVertex(m, ox + xs[ic], oy + ys[ic], 0).setColor(r, gr, b, a);
        }
    }

    /** A crude thick line: a rotated filled rect, since GuiGraphics has no line primitive. */
    private void drawLine(GuiGraphics g, float x0, float y0, float x1, float y1, float thick, int color) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A near-zero length has no direction to rotate to, so it draws nothing.
        if (len < 1e-4f) return;
        int t = Math.max(1, Math.round(thick));
        g.pose().pushPose();
        g.pose().translate(x0, y0, 0);
        // Rotates so the rectangle's x axis runs along the segment.
        g.pose().mulPose(Axis.ZP.rotation((float) Math.atan2(dy, dx)));
        // For t = 2 the rect spans y from -1 to 2, i.e. 3 px; for t = 1 it spans 0 to 1.
        g.fill(0, -t / 2, Math.round(len), t / 2 + 1, color);
        g.pose().popPose();
    }

    /** At-your-feet readings: temperature, pressure and wind. */
    private void drawReadoutPanel(GuiGraphics g, Minecraft mc) {
        int x = 10;
        int y = height - 46;
        g.fill(x - 4, y - 4, x + 178, y + 34, 0xAA000000);
        float tempC = ClientWeatherState.temperatureC;
        // Converts to Fahrenheit, e.g. 20 °C prints as 68 °F.
        g.drawString(mc.font, String.format("Temperature: %.1f°C / %.0f°F", tempC, tempC * 9f / 5f + 32f),
                x, y, 0xFFFFFFFF, false);
        if (mc.player != null && mc.level != null) {
            float low = 0f;
            for (CycloneSnapshot c : ClientWeatherState.cyclones()) {
                // Deficits from every synced cyclone add up.
                low += c.lowPressureAt(mc.player.getX(), mc.player.getZ());
            }
            // Local pressure minus the synced cyclone deficits.
            float hpa = Atmosphere
                    .sample(mc.level, mc.player.blockPosition(), 0f, 0f).pressureHpa() - low;
            // Low pressure is tinted as a warning.
            int pColor = hpa < 950 ? 0xFFFF5544 : hpa < 990 ? 0xFFFFB74D : 0xFFFFFFFF;
            g.drawString(mc.font, String.format("Pressure: %.1f hPa", hpa), x, y + 12, pColor, false);
        }
        // The ×20 treats windX/windZ as per-tick speeds at 20 ticks a second, e.g. 0.5 becomes 10
        // m/s.
        float windMs = (float) Math.sqrt(
                ClientWeatherState.windX * ClientWeatherState.windX
                        + ClientWeatherState.windZ * ClientWeatherState.windZ) * 20f;
        g.drawString(mc.font, "Wind: " + WeatherConfig.formatSpeed(windMs),
                x, y + 24, 0xFF9EE6C0, false);
    }
}
