/*
 * Exercises six item features end to end by feeding launcher command lines through Game and
 * asserting on the tagged lines the game prints ("[text]", "[actionbar]", "[tab]"), on screenshots
 * written to temporary PNG files, and on server and client state. Each test starts from a fresh
 * world made by Game.newWorld. closeScreen clears any open screen afterwards so that a screen left
 * open by one test cannot take the next test's input. The static helpers onlyTornado and png are
 * also used by ItemRulesTest, while same and colours compare and sample the screenshots.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.client.probe.ProbeTabletScreen;
import com.dordazo.client.radar.RadarScreen;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.registry.ModItems;
import com.dordazo.weather.WeatherManager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The item jobs I1-I6, each run from the launcher as a player would. */
class ItemJobsTest {
    @AfterEach
    void closeScreen() {
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void i1RadarDrawsTheScopeCyclesModesTogglesWarningsAndZooms() throws Exception {
        Game.newWorld();
        // The radar is used only after the tornado has had 40 ticks, so the scope has weather to
        // show; the screen check follows one more tick.
        Game.run("/give dordazo:weather_radar", "/dordazo tornado", "tick 40", "use", "tick 1");
        assertInstanceOf(RadarScreen.class, Minecraft.getInstance().screen);
        try {
            // The two shots are taken either side of the warnings toggle, so any pixel difference
            // between them is put down to the warnings overlay.
            File on = png(), off = png();
            String out = Game.run("key key.dordazo.radar_mode", "screen " + on, "key key.dordazo.radar_warnings",
                    "screen " + off);
            // The mode key was pressed once, so the title reads Velocity rather than the first
            // mode, Reflectivity.
            assertTrue(out.contains("[text] WEATHER RADAR — Velocity") && out.contains("[text] Wind: "), out);
            // Scope: GUI 427x240 drawn at 2x, radius 80 around the centre.
            assertTrue(colours(ImageIO.read(on), 270, 84, 312) > 5, "the scope shows the weather");
            assertFalse(same(ImageIO.read(on), ImageIO.read(off)), "warnings drawn over the scope only when on");
            // Scrolling down one notch widens the range by a quarter, so a default range of 200
            // would have to print 250m.
            int zoomed = Math.round(WeatherConfig.radarDefaultRange() * 1.25f);
            out = Game.run("scroll 200 120 -1", "screen " + png());
            assertTrue(out.contains("[text] " + zoomed + "m"), out);
        } finally {
            // Undoes the scroll and the warnings toggle. The mode key is pressed three more times
            // so that, counting the press above, the mode has cycled four times; the check after
            // this block expects that to land on Reflectivity again.
            Game.run("scroll 200 120 1", "key key.dordazo.radar_warnings", "key key.dordazo.radar_mode",
                    "key key.dordazo.radar_mode", "key key.dordazo.radar_mode");
        }
        assertTrue(Game.run("screen " + png()).contains("Reflectivity"), "mode back to the first");
    }

    @Test
    void i2ProbeTabletLinksAProbeAndListsItsLiveReadings() throws Exception {
        Game.newWorld();
        String out = Game.run("/setblock 3 64 0 dordazo:tornado_probe", "/give dordazo:probe_tablet", "use 3 64 0");
        assertTrue(out.contains("[actionbar] Linked probe at 3, 64, 0 (1/3)."), out);
        out = Game.run("/dordazo tornado", "tick 40", "use", "tick 1", "screen " + png());
        assertInstanceOf(ProbeTabletScreen.class, Minecraft.getInstance().screen);
        assertTrue(out.contains("[text] Probe Tablet") && out.contains("[text] 3, 64, 0 ")
                && out.matches("(?s).*\\[text\\] peak \\d+ mph.*"), out);
    }

    @Test
    void i3WrenchReinforcesForAnIronBarAndOutlinesAreDrawnWhileHeld() {
        Game.newWorld();
        String out = Game.run("/gamemode survival", "/setblock 2 65 0 minecraft:oak_planks",
                "/give minecraft:iron_bars 2", "/give dordazo:reinforcement_wrench", "use 2 65 0");
        assertTrue(out.contains("[actionbar] Oak Planks — resists ") && out.contains("— reinforced"), out);
        // The bars sit in inventory slot 1, and two were given, so a count of one means exactly
        // one bar was spent.
        assertEquals(1, Main.player().getInventory().getItem(1).getCount());
        assertTrue(Main.player().getInventory().getItem(1).is(Items.IRON_BARS));
        // Reinforcement is checked in the server-side weather store, not only in the printed
        // message.
        assertTrue(WeatherManager.get(Main.server().overworld()).isReinforced(Main.server().overworld(), new BlockPos(2, 65, 0)));
        // verticesDrawn is a running total, so the test compares it before and after; 24 is 12 box
        // edges at two vertices each.
        long before = RenderType.lines().verticesDrawn();
        Game.run("tick 21");
        assertTrue(RenderType.lines().verticesDrawn() - before >= 24, "a box of 12 lines drawn");
        // Once the radar is given, the wrench no longer counts as held, and 21 more ticks must add
        // no line vertices at all.
        Game.run("/give dordazo:weather_radar");
        before = RenderType.lines().verticesDrawn();
        Game.run("tick 21");
        assertEquals(before, RenderType.lines().verticesDrawn(), "no outlines once the wrench is put away");
    }

    @Test
    void i4TornadoTabletSummonsTheFunnelItWasSetUpFor() throws Exception {
        Game.newWorld();
        Game.run("/gamemode creative", "/give dordazo:tornado_tablet", "use", "tick 1");
        // Width and wind sliders, lifetime box, shape/fixed/supercell buttons, the map, then Summon.
        File shot = png();
        // The clicks set, in turn, the width and wind sliders, the lifetime box (cleared by three
        // presses of 259 so that it holds only the typed 45), then the shape, fixed and supercell
        // buttons, and a point on the map. The printed labels confirm each choice.
        String out = Game.run("click 100 59", "click 40 81", "click 50 116", "press 259", "press 259", "press 259",
                "type 45", "click 50 140", "click 50 160", "click 50 184", "click 250 110", "screen " + shot);
        assertTrue(out.contains("[text] Width: 255") && out.contains("[text] Wind (mph): 95")
                && out.contains("[text] Shape: Elephant Trunk") && out.contains("[text] Fixed size/shape: ON")
                && out.contains("[text] Supercell: OFF") && out.contains("[text] Target: 23, 43"), out);
        // The shape button (GUI 20,140 at 2x) shows through the side panel.
        assertEquals(0xFF6C6C6C, ImageIO.read(shot).getRGB(40, 280));
        // Summon closes the screen and reports 95 mph as EF1 with the fixed flag.
        out = Game.run("click 80 220");
        assertTrue(out.contains("[actionbar] Spawned EF1 tornado (95 mph, ~255 wide, fixed)."), out);
        assertNull(Minecraft.getInstance().screen);
        // saveWithoutId exposes the stored fields. Lifetime is kept in ticks, so 45 seconds
        // becomes 45 * 20 = 900, and the Elephant Trunk choice is stored as style 2.
        CompoundTag t = onlyTornado().saveWithoutId(new CompoundTag());
        assertEquals(255f, t.getFloat("width"));
        assertEquals(2, t.getInt("style"));
        assertEquals(45 * 20, t.getInt("lifetime"));
        assertFalse(t.hasUUID("parent"), "no supercell");
        // The tornado stands at the centre of the targeted block (23.5, 43.5), within one block.
        assertEquals(23.5, onlyTornado().getX(), 1.0);
        assertEquals(43.5, onlyTornado().getZ(), 1.0);
    }

    @Test
    void i5HandheldAnemometerShowsTheWindOnTheActionBarEverySecond() {
        Game.newWorld();
        String out = Game.run("/give dordazo:handheld_anemometer", "tick 40");
        // Splitting with a limit of -1 keeps trailing pieces, so the piece count minus one equals
        // the number of wind messages; 40 ticks at one message per second gives exactly two.
        assertEquals(2, out.split("\\[actionbar\\] Wind: \\d+ mph", -1).length - 1, out);
        // With the radar given instead, no wind reading may appear over the same 40 ticks.
        out = Game.run("/give dordazo:weather_radar", "tick 40");
        assertFalse(out.contains("[actionbar] Wind:"), out);
    }

    @Test
    void i6CreativeTabListsTheModsItems() {
        Game.newWorld();
        String out = Game.run("creative");
        // orElseThrow fails the test if the creative output has no line for the mod's tab.
        String tab = out.lines().filter(l -> l.startsWith("[tab] DordaZo Weather: ")).findFirst().orElseThrow();
        for (Item item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            // Every registered item in the mod's namespace must appear in the tab by its display
            // name, except ids ending in sand_layer.
            if (!id.startsWith("dordazo:") || id.endsWith("sand_layer")) continue;
            assertTrue(tab.contains(item.getDefaultInstance().getHoverName().getString()), id + " in " + tab);
        }
        // The four tools must appear together and in this order, and the wrench must come last in
        // the list.
        assertTrue(tab.contains("Weather Radar, Tornado Tablet, Probe Tablet, Handheld Anemometer"), tab);
        assertTrue(tab.endsWith(ModItems.REINFORCEMENT_WRENCH.get().getDefaultInstance().getHoverName().getString()), tab);
    }

    /**
     * Fails if the overworld holds no tornado or more than one, so callers can read its saved
     * fields without choosing among several.
     */
    static TornadoEntity onlyTornado() {
        TornadoEntity found = null;
        for (var e : Main.server().overworld().getAllEntities()) {
            if (e instanceof TornadoEntity t) {
                assertNull(found, "one tornado");
                found = t;
            }
        }
        assertNotNull(found, "a tornado");
        return found;
    }

    static File png() throws Exception {
        // Only creates an empty file for the "screen" command to write into; deleteOnExit removes
        // it when the JVM exits.
        File f = Files.createTempFile("items", ".png").toFile();
        f.deleteOnExit();
        return f;
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        // Walks over a's width and height and stops at the first pixel that differs.
        for (int x = 0; x < a.getWidth(); x++) for (int y = 0; y < a.getHeight(); y++) if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
        return true;
    }

    /** Distinct colours in a square of the image. */
    private static int colours(BufferedImage img, int x0, int y0, int size) {
        // Samples every second pixel in each direction, so a size of 312 reads 156 by 156 points;
        // more than five distinct colours is taken as weather drawn on the scope.
        Set<Integer> seen = new HashSet<>();
        for (int x = x0; x < x0 + size; x += 2) for (int y = y0; y < y0 + size; y += 2) seen.add(img.getRGB(x, y));
        return seen.size();
    }
}
