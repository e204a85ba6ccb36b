/*
 * Builds a client-side screen where the player sets tornado parameters, picks a target on a
 * top-down terrain map that turns with their look direction, and sends the choice to the server.
 * Each frame, render first refreshes the forward/right basis from the player's yaw and then draws
 * the map. The map turns that basis into world positions in three places: clicks set the target,
 * resampling reads terrain colours into an int grid, and projection places player heads and the
 * marker. The terrain grid is rebuilt only when zoom, position or yaw drift past thresholds, then
 * uploaded to one DynamicTexture that removed frees. Confirm sends a SpawnTornadoPayload and
 * closes the screen.
 */
package com.dordazo.client.tablet;

import com.mojang.blaze3d.platform.NativeImage;
import com.dordazo.DordaZo;
import com.dordazo.config.WeatherConfig;
import com.dordazo.network.SpawnTornadoPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handheld tornado tablet — spawn controls for a tornado (width, wind,
 * lifetime, shape, fixed size/shape, supercell), with the target picked on a
 * <b>map</b> rendered from actual world data and zoomed with the
 * <b>scroll wheel</b>: terrain colours come from {@code WORLD_SURFACE}
 * heightmaps + {@link MapColor}, surrounding players show their skin face
 * icon, the player head stays centred with an N marker relative to look
 * direction. The map is a top-down view that always follows the look
 * direction. Summoning requires creative mode unless the config allows it in
 * survival.
 */
public final class TornadoTabletScreen extends Screen {

    /**
     * Largest horizontal distance in blocks from the player to the target; clicks farther out are
     * pulled back onto this circle, and the map draws a ring at this radius.
     */
    private static final double SPAWN_RANGE = 480.0;

    /**
     * The payload carries only the index into this array, so reordering it changes which shape a
     * given label requests.
     */
    private static final String[] SHAPES = {
            "Rope", "Cone", "Elephant Trunk", "Wedge", "Stovepipe"
    };

    /**
     * Left column width and map origin, both fixed in init.
     */
    private int panelW;
    private int mapX;

    private ValueSlider widthSlider;
    private ValueSlider windSlider;
    private EditBox lifeBox;

    /**
     * Only changed by the modulo in the shape button, so it stays a valid SHAPES index.
     */
    private int shapeIndex = 1; // Cone
    private boolean fixed = false;
    private boolean supercell = true;

    /** Currently selected spawn target in world coords, or null if unset. */
    private Double selWX;
    /**
     * Always assigned together with selWX, which is the only one checked for null.
     */
    private Double selWZ;

    /**
     * World blocks per screen pixel on the map. Scroll wheel zooms.
     */
    private double blocksPerPixel = 2.0;

    // Geometry
    private int mapY;
    private int mapS; // square map edge size in screen px

    // Player-front basis (top-down view, always follows look direction)
    private double fwdX;
    private double fwdZ;
    private double rgtX;
    private double rgtZ;

    // CPU-side terrain samples + DynamicTexture upload
    private int[] mapCols;
    /**
     * Side lengths of the row-major ARGB grid in mapCols, rebuilt on every resample.
     */
    private int mapCols_w;
    private int mapCols_h;
    /**
     * Created lazily on first upload, recreated only when the grid size changes, and closed in
     * removed.
     */
    private DynamicTexture mapTexture;
    private ResourceLocation mapTextureId;
    /**
     * Size the current texture was allocated with, compared against the grid to decide on
     * reallocation.
     */
    private int texW;
    private int texH;
    // Cache invalidation: regenerate when player or zoom moves enough
    private double cacheBpp;
    /**
     * Position, zoom and yaw as of the last resample, compared each frame to decide whether the
     * terrain is stale.
     */
    private double cachePX;
    private double cachePZ;
    private double cacheYaw;
    /**
     * Cleared by zooming so the next frame resamples even if the player has not moved.
     */
    private boolean sampled = false;

    /**
     * The screen is only made through open.
     */
    private TornadoTabletScreen() {
        super(Component.translatable("screen.dordazo.tablet"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new TornadoTabletScreen());
    }

    @Override
    protected void init() {
        // Lays out a 140 px control column and the largest square map that fits beside it, never
        // smaller than 80 px. For example, on a 480x270 screen: mapX = 164, areaW = 304, areaH =
        // 224, so mapS = 224.
        int px = 12;
        panelW = 140;
        mapX = px + panelW + 12;
        mapY = 34;
        int areaW = width - mapX - 12;
        int areaH = height - mapY - 12;
        mapS = Math.max(80, Math.min(areaW, areaH));

        int y = 50;
        widthSlider = addRenderableWidget(new ValueSlider(px, y, panelW, 18, "Width", 2, 400, 60));
        y += 22;
        windSlider = addRenderableWidget(new ValueSlider(px, y, panelW, 18, "Wind (mph)", 45, 320, 150));
        // The larger 36 px gap leaves room for the "Lifetime (sec)" label drawn at y 98 in render,
        // above the box at y 108.
        y += 36;

        lifeBox = new EditBox(font, px, y, panelW, 16, Component.literal("life"));
        lifeBox.setValue("120");
        // Accepts up to four digits, including none, so an empty box still reaches confirm and
        // falls back to the default there.
        lifeBox.setFilter(s -> s.matches("\\d{0,4}"));
        addRenderableWidget(lifeBox);
        y += 24;

        addRenderableWidget(Button.builder(shapeLabel(), b -> {
            // Cycles 0..4 and wraps back to 0 after "Stovepipe".
            shapeIndex = (shapeIndex + 1) % SHAPES.length;
            b.setMessage(shapeLabel());
        }).bounds(px, y, panelW, 18).build());
        y += 22;

        addRenderableWidget(Button.builder(fixedLabel(), b -> {
            fixed = !fixed;
            b.setMessage(fixedLabel());
        }).bounds(px, y, panelW, 18).build());
        y += 22;

        addRenderableWidget(Button.builder(supercellLabel(), b -> {
            supercell = !supercell;
            b.setMessage(supercellLabel());
        }).bounds(px, y, panelW, 18).build());

        // Checked once here for the button state; confirm checks again because creative mode can
        // change while the screen is open.
        boolean canSummon = canSummon();
        Button confirm = Button.builder(
                Component.literal(canSummon ? "Summon Tornado" : "Creative Mode Only"),
                b -> confirm()
        ).bounds(px, height - 28, panelW, 20).build();
        confirm.active = canSummon;
        addRenderableWidget(confirm);
    }

    private boolean canSummon() {
        if (minecraft == null || minecraft.player == null) return false;
        return minecraft.player.isCreative() || WeatherConfig.tabletSurvivalSummon();
    }

    private Component shapeLabel() {
        return Component.literal("Shape: " + SHAPES[shapeIndex]);
    }

    private Component fixedLabel() {
        return Component.literal("Fixed size/shape: " + (fixed ? "ON" : "OFF"));
    }

    private Component supercellLabel() {
        return Component.literal("Supercell: " + (supercell ? "ON" : "OFF"));
    }

    /**
     * Player-front basis. Forward (+forward in screen) is -sin(yaw), +cos(yaw)
     * in world X/Z. Right (+right in screen) is 90° to the right of forward.
     * These are mutually perpendicular and stay aligned to the player's look
     * direction every frame, so the top of the map is always where the player
     * is looking.
     */
    private void updateBasis() {
        // Without a player, the basis is the yaw-0 one: forward +Z, right -X.
        if (minecraft == null || minecraft.player == null) {
            fwdX = 0;
            fwdZ = 1;
            rgtX = -1;
            rgtZ = 0;
            return;
        }
        double yawRad = Math.toRadians(minecraft.player.getYRot());
        fwdX = -Math.sin(yawRad);
        fwdZ = Math.cos(yawRad);
        // Right is forward turned a quarter turn. At yaw 90, forward is (-1, 0) and right is (0,
        // -1).
        rgtX = -fwdZ;
        rgtZ = fwdX;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling up zooms in by 0.8 per notch and scrolling down zooms out by 1.25, clamped to
        // 0.5..12 blocks per pixel, e.g. 2.0 -> 1.6 -> 1.28. The cache is marked stale so the
        // terrain is resampled at the new scale.
        if (inMap(mx, my) && sy != 0) {
            blocksPerPixel *= (sy > 0) ? 0.8 : 1.25;
            blocksPerPixel = Mth.clamp(blocksPerPixel, 0.5, 12.0);
            sampled = false;
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Refreshes the basis itself so the click uses the current yaw even before the next frame.
        if (button == 0 && inMap(mx, my) && minecraft != null && minecraft.player != null) {
            updateBasis();
            double px = minecraft.player.getX();
            double pz = minecraft.player.getZ();
            double cx = mapX + mapS / 2.0;
            double cy = mapY + mapS / 2.0;
            double sX = (mx - cx) * blocksPerPixel;
            // Screen y grows downward, so it is negated to make up on the map mean forward.
            double sF = -(my - cy) * blocksPerPixel;
            // Screen offset to world offset. Example at yaw 0 and 2 blocks per pixel, clicking 10
            // px right and 20 px above centre: sX = 20, sF = 40, so dx = -20 and dz = 40.
            double dx = sX * rgtX + sF * fwdX;
            double dz = sX * rgtZ + sF * fwdZ;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Keeps the direction but shortens the offset to SPAWN_RANGE, e.g. a 600-block offset
            // is scaled by 0.8.
            if (d > SPAWN_RANGE) {
                dx = dx / d * SPAWN_RANGE;
                dz = dz / d * SPAWN_RANGE;
            }
            selWX = px + dx;
            selWZ = pz + dz;
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    private boolean inMap(double mx, double my) {
        // Half-open bounds, so the pixel at mapX + mapS is outside the map.
        return mx >= mapX && mx < mapX + mapS && my >= mapY && my < mapY + mapS;
    }

    private void confirm() {
        // Does nothing until a target has been picked.
        if (selWX == null || minecraft == null || minecraft.player == null) return;
        if (!canSummon()) return;
        int w = widthSlider.getIntValue();
        int wind = windSlider.getIntValue();
        int life;
        try {
            // Lifetime is clamped to 5..1200 seconds; a blank entry falls back to 120.
            life = Mth.clamp(Integer.parseInt(lifeBox.getValue()), 5, 1200);
        } catch (NumberFormatException e) {
            life = 120;
        }
        PacketDistributor.sendToServer(new SpawnTornadoPayload(
                selWX, selWZ, w, wind, life, shapeIndex, fixed, supercell));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.renderBackground(g, mouseX, mouseY, partial);
        // The panel goes under the widgets, which super.render draws after the background.
        int pad = 4;
        // The panel reaches 4 px past the widget column on both sides.
        g.fill(12 - pad, 30, 12 + panelW + pad, height - 8, 0xC0101820);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Background and widgets are drawn first, so the title, label and map that follow appear
        // on top of them.
        super.render(g, mouseX, mouseY, partial);
        // Must run before renderMap so resampling and projection use this frame's yaw.
        updateBasis();

        g.drawCenteredString(font, "Tornado Tablet", width / 2, 14, 0xFF80DEEA);

        g.drawString(font, "Lifetime (sec)", 12, 98, 0xFFB0BEC5, false);

        renderMap(g);

        // Status text sits just under the map square.
        int coordY = mapY + mapS + 1;
        if (selWX != null) {
            g.drawString(font,
                    String.format("Target: %.0f, %.0f", selWX, selWZ),
                    mapX, coordY, 0xFF9EE6C0, false);
        } else {
            g.drawString(font, "Click the map to pick a spot",
                    mapX, coordY, 0xFF8899AA, false);
        }
    }

    private void renderMap(GuiGraphics g) {
        Minecraft mc = minecraft;
        if (mc == null || mc.player == null) return;
        ClientLevel level = mc.level;
        if (level == null) return;

        double px = mc.player.getX();
        double pz = mc.player.getZ();
        double cx = mapX + mapS / 2.0;
        double cy = mapY + mapS / 2.0;
        double yaw = mc.player.getYRot();

        // Map background
        g.fill(mapX, mapY, mapX + mapS, mapY + mapS, 0xFF06121A);
        // Clips the terrain, ring, heads and marker to the map square; it has to be disabled again
        // before drawing outside it.
        g.enableScissor(mapX, mapY, mapX + mapS, mapY + mapS);

        // Resample terrain on zoom change, player move, or yaw change
        boolean needs = !sampled || cacheBpp != blocksPerPixel
                || Math.abs(px - cachePX) > blocksPerPixel * 2
                || Math.abs(pz - cachePZ) > blocksPerPixel * 2
                || Math.abs(yaw - cacheYaw) > 2.0;
        if (needs) {
            resampleMap(level, px, pz);
        }

        // Draw map via GPU texture
        if (mapTextureId != null) {
            // Stretches the grid over the map square, so each texel covers about 4x4 screen
            // pixels.
            g.blit(mapTextureId, mapX, mapY, mapS, mapS,
                    0, 0, mapCols_w, mapCols_h, mapCols_w, mapCols_h);
        }

        // Spawn-range ring
        drawRing(g, (int) cx, (int) cy, (int) (SPAWN_RANGE / blocksPerPixel), 0x553BE6C0);

        // Surrounding players
        for (AbstractClientPlayer p : level.players()) {
            // The local player is drawn separately at the centre, after the others, so it stays on
            // top.
            if (p == mc.player) continue;
            // Players beyond the map edge get coordinates outside the square and are hidden by the
            // scissor.
            int[] s = worldToScreen(p.getX() - px, p.getZ() - pz, cx, cy);
            drawHead(g, p, s[0], s[1], 8);
        }

        // Selection marker
        if (selWX != null) {
            int[] s = worldToScreen(selWX - px, selWZ - pz, cx, cy);
            // A red cross, 2 px thick and 10 px long, centred on the target.
            g.fill(s[0] - 1, s[1] - 5, s[0] + 1, s[1] + 5, 0xFFFF3B3B);
            g.fill(s[0] - 5, s[1] - 1, s[0] + 5, s[1] + 1, 0xFFFF3B3B);
        }

        // Player head at centre
        drawHead(g, mc.player, (int) cx, (int) cy, 9);

        // Facing indicator
        g.fill((int) cx - 1, (int) cy - 10, (int) cx + 1, (int) cy - 6, 0xFF00E5FF);

        g.disableScissor();

        // Border
        g.renderOutline(mapX, mapY, mapS, mapS, 0xFF335566);

        // N marker — the direction of world -Z relative to look direction
        double nDirX = -rgtZ;
        double nDirY = fwdZ;
        double nlen = Math.sqrt(nDirX * nDirX + nDirY * nDirY);
        if (nlen > 1e-6) {
            int nR = mapS / 2 - 9;
            int nx = (int) (cx + (nDirX / nlen) * nR);
            int ny = (int) (cy + (nDirY / nlen) * nR);
            g.drawCenteredString(font, "N", nx, ny - 4, 0xFFFF5555);
        }
    }

    /**
     * Inverts the click mapping: the offset is projected onto the right and forward axes, divided
     * by the zoom, and forward is flipped to screen-up. The result is truncated to whole pixels.
     */
    private int[] worldToScreen(double dx, double dz, double cx, double cy) {
        double sx = dx * rgtX + dz * rgtZ;
        double sf = dx * fwdX + dz * fwdZ;
        return new int[]{
                (int) (cx + sx / blocksPerPixel),
                (int) (cy - sf / blocksPerPixel)
        };
    }

    private void resampleMap(ClientLevel level, double px, double pz) {
        // Texture grid: each texel covers a 4x4 screen-px area.
        mapCols_w = mapS / 4 + 1;
        mapCols_h = mapS / 4 + 1;
        mapCols = new int[mapCols_w * mapCols_h];
        double half = mapS / 2.0;

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int ty = 0; ty < mapCols_h; ty++) {
            for (int tx = 0; tx < mapCols_w; tx++) {
                // Screen offset of this texel from the map centre
                double offXpx = tx * 4 - half;
                // Uses the same screen-to-world transform as mouseClicked, so terrain lines up
                // with clicks and markers.
                double offYpx = ty * 4 - half;
                double sX = offXpx * blocksPerPixel;
                double sF = -offYpx * blocksPerPixel;
                double dx = sX * rgtX + sF * fwdX;
                double dz = sX * rgtZ + sF * fwdZ;
                // Flooring rather than casting keeps negative coordinates in the right block.
                int wx = Mth.floor(px + dx);
                int wz = Mth.floor(pz + dz);

                mapCols[ty * mapCols_w + tx] = sampleColor(level, wx, wz, mp);
            }
        }
        cacheBpp = blocksPerPixel;
        cachePX = px;
        cachePZ = pz;
        cacheYaw = (minecraft != null && minecraft.player != null)
                ? minecraft.player.getYRot() : 0.0;
        sampled = true;
        // The cache fields are updated first, then the new grid goes to the GPU.
        uploadMapTexture();
    }

    /** Upload the CPU-side terrain samples to the GPU. */
    private void uploadMapTexture() {
        if (minecraft == null) return;
        // A new texture is only allocated when the grid size changes, and it is registered under
        // the same id so the blit in renderMap keeps working.
        if (mapTexture == null || texW != mapCols_w || texH != mapCols_h) {
            if (mapTexture != null) mapTexture.close();
            mapTexture = new DynamicTexture(mapCols_w, mapCols_h, false);
            if (mapTextureId == null) {
                mapTextureId = DordaZo.id("tablet_map");
            }
            minecraft.getTextureManager().register(mapTextureId, mapTexture);
            texW = mapCols_w;
            texH = mapCols_h;
        }
        NativeImage img = mapTexture.getPixels();
        if (img == null) return;
        for (int ty = 0; ty < mapCols_h; ty++) {
            for (int tx = 0; tx < mapCols_w; tx++) {
                int argb = mapCols[ty * mapCols_w + tx];
                int a = (argb >>> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // NativeImage packs pixels with red in the low byte, so the ARGB samples are
                // reordered, e.g. 0xFF112233 becomes 0xFF332211.
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                img.setPixelRGBA(tx, ty, abgr);
            }
        }
        // Pushes the edited pixels to the GPU texture that the blit reads.
        mapTexture.upload();
    }

    @Override
    public void removed() {
        // Frees the GPU texture and its registration when the screen closes; open always builds a
        // fresh screen.
        if (mapTexture != null) {
            mapTexture.close();
            mapTexture = null;
        }
        if (mapTextureId != null && minecraft != null) {
            minecraft.getTextureManager().release(mapTextureId);
        }
        super.removed();
    }

    private int sampleColor(ClientLevel level, int wx, int wz,
                            BlockPos.MutableBlockPos mp) {
        // Shifting by 4 turns block coordinates into chunk coordinates, flooring negatives, e.g.
        // -1 becomes chunk -1.
        if (!level.hasChunk(wx >> 4, wz >> 4)) {
            return 0xFF0A1016; // unloaded chunk: dark blue
        }
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
        // The WORLD_SURFACE height is one above the top block, so y - 1 reads the surface block
        // itself.
        mp.set(wx, y - 1, wz);
        MapColor col = level.getBlockState(mp).getMapColor(level, mp);
        // Blocks with no map colour are drawn the same as unloaded chunks.
        if (col == MapColor.NONE) return 0xFF0A1016;
        int abgr = col.calculateRGBColor(MapColor.Brightness.NORMAL);
        // The colour is unpacked with red in the low byte and repacked as ARGB below.
        int r = abgr & 0xFF;
        int g = (abgr >> 8) & 0xFF;
        int b = (abgr >> 16) & 0xFF;
        // Simple height shading so peaks/valleys read
        float shade = Mth.clamp(0.65f + (y - 63) / 160.0f, 0.45f, 1.15f);
        r = Mth.clamp((int) (r * shade), 0, 255);
        g = Mth.clamp((int) (g * shade), 0, 255);
        b = Mth.clamp((int) (b * shade), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private void drawHead(GuiGraphics g, Player player, int x, int y, int size) {
        // The head is centred on (x, y), e.g. size 8 spans x-4 to x+3, with a 1 px dark outline
        // around it.
        int h = size / 2;
        ResourceLocation skin = null;
        if (player instanceof AbstractClientPlayer acp) {
            try {
                // Any failure while fetching the skin leaves skin null, which draws a grey square
                // instead.
                skin = acp.getSkin().texture();
            } catch (Throwable ignored) {
                // No skin available: fall back to a plain square
            }
        }
        if (skin != null) {
            // Face from the 64x64 skin's first layer at (8,8..16)
            g.blit(skin, x - h, y - h, size, size, 8f, 8f, 8, 8, 64, 64);
            // Hat overlay at (40,8..16)
            g.blit(skin, x - h, y - h, size, size, 40f, 8f, 8, 8, 64, 64);
        } else {
            g.fill(x - h, y - h, x - h + size, y - h + size, 0xFFE0E0E0);
        }
        g.renderOutline(x - h - 1, y - h - 1, size + 2, size + 2, 0xFF10202A);
    }

    private void drawRing(GuiGraphics g, int cx, int cy, int radius, int color) {
        // Skipped when the ring would be under 2 px or wider than the map; at 0.5 blocks per pixel
        // its 960 px radius is never drawn.
        if (radius < 2 || radius > mapS) return;
        // 64 single-pixel dots approximate the circle.
        int seg = 64;
        for (int i = 0; i < seg; i++) {
            double a = (i / (double) seg) * Math.PI * 2.0;
            int rx = cx + (int) (Math.cos(a) * radius);
            int ry = cy + (int) (Math.sin(a) * radius);
            g.fill(rx, ry, rx + 1, ry + 1, color);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen so positions and terrain on the map stay live.
        return false;
    }

    /**
     * Slider that maps its 0..1 position linearly onto an integer range and shows "label: value"
     * as its text.
     */
    private static final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;

        ValueSlider(int x, int y, int w, int h, String label, int min, int max, int initial) {
            // The start position is derived from the initial value, e.g. width 60 in 2..400 gives
            // 58/398, about 0.146, which rounds back to 60.
            super(x, y, w, h, Component.empty(), (double) (initial - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            updateMessage();
        }

        int getIntValue() {
            // Rounded, not truncated, so both ends of the range can be reached exactly.
            return (int) Math.round(min + value * (max - min));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label + ": " + getIntValue()));
        }

        @Override
        protected void applyValue() {
        }
    }
}
