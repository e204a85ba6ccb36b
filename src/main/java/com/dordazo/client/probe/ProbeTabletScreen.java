/*
 * Shows an in-game panel listing the probe readings held in ClientProbeData, rebuilt on every
 * render call. The panel is centred and grows by one row per reading. An empty list shows a hint
 * on linking a probe. Each row gives the probe's block position and its distance from the player.
 * Below that it shows either colour-banded current and peak wind, or a status text when the
 * reading is not live.
 */
package com.dordazo.client.probe;

import com.dordazo.config.WeatherConfig;
import com.dordazo.network.ProbeDataPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Probe Tablet GUI: lists every linked probe with its position, distance and live and peak wind readings.
 */
public class ProbeTabletScreen extends Screen {

    private static final int PANEL_W = 260;
    private static final int ROW_H = 40;

    public ProbeTabletScreen() {
        super(Component.translatable("screen.dordazo.probe_tablet"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new ProbeTabletScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the tablet is open.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);

        List<ProbeDataPayload.Reading> rows = ClientProbeData.readings();
        // A 34 px header plus ROW_H per reading, with at least one row so the empty-list text
        // fits; e.g. 3 readings give 34 + 120 = 154 px.
        int h = 34 + Math.max(1, rows.size()) * ROW_H;
        int x = (width - PANEL_W) / 2;
        int y = (height - h) / 2;
        g.fill(x, y, x + PANEL_W, y + h, 0xE0101418);
        // One-pixel border lines along the top and bottom edges of the panel.
        g.fill(x, y, x + PANEL_W, y + 1, 0xFF3C4650);
        g.fill(x, y + h - 1, x + PANEL_W, y + h, 0xFF3C4650);

        g.drawString(font, Component.translatable("screen.dordazo.probe_tablet"), x + 10, y + 10, 0xFFE8F0FF, false);

        if (rows.isEmpty()) {
            g.drawString(font, Component.literal("No probes linked."), x + 10, y + 30, 0xFF9AA6B4, false);
            g.drawString(font, Component.literal("Right-click a Tornado Probe to link it."), x + 10, y + 42, 0xFF6E7A88, false);
            return;
        }

        LocalPlayer pl = Minecraft.getInstance().player;
        int row = y + 28;
        for (ProbeDataPayload.Reading r : rows) {
            // The position comes as a packed long, unpacked with BlockPos.of.
            BlockPos p = BlockPos.of(r.pos());
            // A reading counts as live only if the server marks the probe online and a payload
            // arrived within the last five seconds.
            boolean live = r.online() && ClientProbeData.fresh();
            String head = String.format("%d, %d, %d", p.getX(), p.getY(), p.getZ());
            if (pl != null) {
                // Distance is measured to the block's centre and printed rounded to whole metres.
                double d = Math.sqrt(pl.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5));
                head += String.format("   (%.0f m away)", d);
            }
            g.drawString(font, Component.literal(head), x + 10, row, 0xFF9AA6B4, false);
            if (live) {
                // Converts m/s to mph for the colour bands at 40, 70 and 110 mph; e.g. 20 m/s is
                // about 44.7 mph and falls in the 40 band.
                float mph = r.windMs() * 2.23694f;
                int col = mph >= 110f ? 0xFFFF4FD0 : mph >= 70f ? 0xFFFF5555 : mph >= 40f ? 0xFFFFD24A : 0xFF7FE08A;
                g.drawString(font, Component.literal(WeatherConfig.formatSpeed(r.windMs())), x + 10, row + 12, col, false);
                g.drawString(font, Component.literal("peak " + WeatherConfig.formatSpeed(r.peakMs())),
                        x + 120, row + 12, 0xFF8892A0, false);
            } else {
                // An online probe with stale data reads "no signal"; a probe reported offline
                // reads as an unloaded chunk.
                g.drawString(font, Component.literal(r.online() ? "no signal" : "offline (chunk not loaded)"),
                        x + 10, row + 12, 0xFF6E7A88, false);
            }
            row += ROW_H;
        }
    }
}
