/*
 * Checks the limits behind the item features through the same launcher lines: how many probes a
 * tablet links and in what order, that links are cleared when the world is reloaded, what the
 * wrench charges in iron bars, and how a Tornado Tablet summon request is refused or clamped. Two
 * tests skip the screen and send SpawnTornadoPayload directly from the client through the local
 * run helper, which captures what is printed while the send is handled. restore closes any open
 * screen and turns survival summoning back off, because one test turns it on and another relies on
 * it being off.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.item.ProbeTabletItem;
import com.dordazo.network.SpawnTornadoPayload;
import com.dordazo.weather.WeatherManager;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the item jobs rest on: probe link limit and logout wipe, the wrench's iron-bar cost, the tablet's survival refusal and input clamps. */
class ItemRulesTest {
    @AfterEach
    void restore() {
        Minecraft.getInstance().setScreen(null);
        WeatherConfig.SERVER.tabletSurvivalSummon.set(false);
    }

    @Test
    void probeTabletHoldsThreeLinksUnlinksWhenFullAndEmptiesItsListAfterTheLastUnlink() throws Exception {
        Game.newWorld();
        // Four probes are placed but only three are linked, so using the fourth one hits the
        // limit.
        Game.run("/setblock 3 64 0 dordazo:tornado_probe", "/setblock 5 64 0 dordazo:tornado_probe",
                "/setblock 7 64 0 dordazo:tornado_probe", "/setblock 9 64 0 dordazo:tornado_probe",
                "/give dordazo:probe_tablet", "use 3 64 0", "use 5 64 0", "use 7 64 0");
        String out = Game.run("use 9 64 0");
        assertTrue(out.contains("[actionbar] Tablet is full (3 probes)."), out);
        assertEquals(3, links());
        // Using a probe that is already linked unlinks it, which frees the slot that the fourth
        // probe then takes.
        out = Game.run("use 5 64 0", "use 9 64 0");
        assertTrue(out.contains("Unlinked probe at 5, 64, 0 (2/3).") && out.contains("Linked probe at 9, 64, 0 (3/3)."), out);
        // linked returns packed BlockPos longs in link order. Removing 5 keeps 3 and 7 where they
        // were, and 9 is appended at the end.
        assertArrayEquals(new long[] {new BlockPos(3, 64, 0).asLong(), new BlockPos(7, 64, 0).asLong(),
                new BlockPos(9, 64, 0).asLong()}, ProbeTabletItem.linked(Main.player().getMainHandItem()));
        // Using each of the three linked probes unlinks all of them; the final use in the air
        // opens the tablet's screen.
        Game.run("tick 21", "use 3 64 0", "use 7 64 0", "use 9 64 0", "tick 21", "use");
        out = Game.run("screen " + ItemJobsTest.png());
        assertTrue(out.contains("[text] No probes linked.") && !out.contains("[text] 3, 64, 0"), out);
    }

    @Test
    void probeLinksAreWipedOnLogout() {
        // The folder is kept so that the same world can be started again.
        Path dir = Game.newWorld();
        Game.run("/setblock 3 64 0 dordazo:tornado_probe", "/give dordazo:probe_tablet", "use 3 64 0");
        assertEquals(1, links());
        // Quitting and starting again from the same folder stands for logging out and back in. The
        // tablet stays in hand but its link list comes back empty.
        Main.quit();
        Main.start(dir);
        assertInstanceOf(ProbeTabletItem.class, Main.player().getMainHandItem().getItem(), "the tablet is kept");
        assertEquals(0, links());
    }

    @Test
    void wrenchTakesOneBarPerNewReinforcementNoneToInspectOrInCreativeAndRefusesWithout() {
        Game.newWorld();
        Game.run("/gamemode survival", "/setblock 2 65 0 minecraft:oak_planks", "/setblock 4 65 0 minecraft:oak_planks",
                "/setblock 6 65 0 minecraft:oak_planks", "/give minecraft:iron_bars 2", "/give dordazo:reinforcement_wrench");
        // Sneaking turns the use into an inspection: it prints the resistance and the
        // reinforceable status and leaves both the bars and the block unchanged.
        String out = Game.run("sneak on", "use 2 65 0", "sneak off");
        assertTrue(out.contains("Oak Planks — resists 98 mph — reinforceable"), out);
        assertEquals(2, bars());
        assertFalse(reinforced(2));
        // The first of these two uses reinforces the block and costs a bar; the second lands on a
        // block that is already reinforced.
        Game.run("use 2 65 0", "use 2 65 0");
        assertTrue(reinforced(2));
        assertEquals(1, bars(), "the second click on a reinforced block takes nothing");
        // The last bar is spent on the second block, which leaves none for the third.
        Game.run("use 4 65 0");
        assertEquals(0, bars());
        out = Game.run("use 6 65 0");
        assertTrue(out.contains("[actionbar] Need iron bars to reinforce Oak Planks"), out);
        assertFalse(reinforced(6));
        // In creative mode the same block is reinforced even though the inventory holds no bars.
        Game.run("/gamemode creative", "use 6 65 0");
        assertTrue(reinforced(6), "creative needs no bar");
    }

    @Test
    void tabletSummonsInSurvivalOnlyWhenTheConfigAllowsAndOnlyWhileHeld() throws Exception {
        Game.newWorld();
        Game.run("/gamemode survival", "/give dordazo:tornado_tablet", "use", "tick 1");
        // In survival with the config off, the map and summon clicks show Creative Mode Only and
        // spawn nothing.
        String out = Game.run("click 250 110", "click 80 220", "screen " + ItemJobsTest.png());
        assertTrue(out.contains("[text] Creative Mode Only") && !out.contains("Spawned"), out);
        // A request the screen would not send is refused by the server too.
        Game.run("press 256");
        out = run(payload(10, 10, 60, 150, 60, 1));
        assertTrue(out.contains("[actionbar] The Tornado Tablet only summons in creative mode."), out);
        assertEquals(0, tornadoes());
        WeatherConfig.SERVER.tabletSurvivalSummon.set(true);
        // The iron bars take the tablet's place in hand, so even with the config on the direct
        // request produces no output at all.
        Game.run("/give minecraft:iron_bars");
        assertEquals("", run(payload(10, 10, 60, 150, 60, 1)), "ignored without the tablet in hand");
        assertEquals(0, tornadoes());
        Game.run("/give dordazo:tornado_tablet", "use", "tick 1");
        out = Game.run("click 250 110", "click 80 220");
        // The screen as opened sends 150 mph and a width of 60, which is reported as EF3.
        assertTrue(out.contains("[actionbar] Spawned EF3 tornado (150 mph, ~60 wide)."), out);
        assertEquals(1, tornadoes());
    }

    @Test
    void tabletRequestsAreClampedAndRefusedOutOfRange() throws Exception {
        Game.newWorld();
        Game.run("/gamemode creative", "/give dordazo:tornado_tablet", "tick 1");
        // An offset of 600 blocks on x is outside the tablet's reach, so the request is refused
        // and nothing spawns.
        String out = run(payload(600, 0, 60, 150, 60, 1));
        assertTrue(out.contains("[actionbar] Target is out of range."), out);
        assertEquals(0, tornadoes());
        // Oversized values are clamped rather than refused: width 9999 becomes 400, 1000 mph
        // becomes 320, 99999 s becomes 1200 s, and shape 9 becomes style 4.
        out = run(payload(10, 10, 9999, 1000, 99999, 9));
        assertTrue(out.contains("(320 mph, ~400 wide)"), out);
        CompoundTag t = ItemJobsTest.onlyTornado().saveWithoutId(new CompoundTag());
        assertEquals(400f, t.getFloat("width"));
        // The peak is stored in metres per second: 320 mph / 2.23694 is about 143.05.
        assertEquals(320f / 2.23694f, t.getFloat("peak"), 1e-3);
        // 1200 seconds at 20 ticks each is 24000 ticks.
        assertEquals(1200 * 20, t.getInt("lifetime"));
        assertEquals(4, t.getInt("style"));
        // Removing it means onlyTornado will find only the tornado spawned next.
        ItemJobsTest.onlyTornado().discard();
        // The screen's lifetime box takes digits only, at most four; an empty box sends 120 s.
        Game.run("use", "tick 1");
        // The result 1209 shows the box started at 120: the x is dropped and the 9 appended, and
        // then 12345 is refused because four digits already fill the box.
        out = Game.run("click 50 116", "type x9", "type 12345", "screen " + ItemJobsTest.png());
        assertTrue(out.contains("[text] 1209"), out);
        // Four presses of 259 empty the box before the map and summon clicks, so the default
        // lifetime is sent.
        Game.run("press 259", "press 259", "press 259", "press 259", "click 250 110", "click 80 220");
        assertEquals(120 * 20, ItemJobsTest.onlyTornado().saveWithoutId(new CompoundTag()).getInt("lifetime"));
    }

    /**
     * Builds a request at an offset from the player's current position, with both trailing flags
     * false.
     */
    private static SpawnTornadoPayload payload(double dx, double dz, float width, float mph, int life, int shape) {
        return new SpawnTornadoPayload(Main.player().getX() + dx, Main.player().getZ() + dz, width, mph, life, shape,
                false, false);
    }

    /** Sends a request from the client, as the screen does, and returns the printed output. */
    private static String run(SpawnTornadoPayload p) {
        // Stdout is captured only around sendToServer, so the assertions depend on the server's
        // reply being printed before that call returns; if nothing is printed, the result is an
        // empty string.
        java.io.PrintStream old = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(buf, true, java.nio.charset.StandardCharsets.UTF_8));
        try {
            PacketDistributor.sendToServer(p);
        } finally {
            System.setOut(old);
        }
        return buf.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static int links() {
        // Counts the links on whatever is in the main hand, so the tablet must be held.
        return ProbeTabletItem.linked(Main.player().getMainHandItem()).length;
    }

    private static int bars() {
        // Reads slot 1, where these tests' bars land, and reports zero once that stack is no
        // longer iron bars.
        ItemStack s = Main.player().getInventory().getItem(1);
        return s.is(Items.IRON_BARS) ? s.getCount() : 0;
    }

    private static boolean reinforced(int x) {
        ServerLevel level = Main.server().overworld();
        // Looks up the block at height 65 on z 0 in the server-side reinforcement store.
        return WeatherManager.get(level).isReinforced(level, new BlockPos(x, 65, 0));
    }

    private static int tornadoes() {
        // Counts every tornado in the overworld, so zero means nothing spawned.
        int n = 0;
        for (var e : Main.server().overworld().getAllEntities()) if (e instanceof TornadoEntity) n++;
        return n;
    }
}
