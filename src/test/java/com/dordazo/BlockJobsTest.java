/*
 * Each test builds a fresh world and drives the mod's blocks through the game harness with chat
 * commands, ticks, clicks and breaks, then checks them in two ways. One is the harness text
 * output, such as sound, break and "Test passed" lines. The other is the block entities read
 * straight from the server level or the client level. Where a value must survive saving, the test
 * quits and restarts from the same world folder and compares the reloaded state with the value
 * read before.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.block.AnemometerBlockEntity;
import com.dordazo.block.ObstructionLightBlockEntity;
import com.dordazo.block.RadarBlockEntity;
import com.dordazo.block.RainSensorBlockEntity;
import com.dordazo.block.TornadoProbeBlockEntity;
import com.dordazo.block.WeatherVaneBlockEntity;
import com.dordazo.block.WindSensorBlockEntity;
import com.dordazo.client.ObstructionLights;
import com.dordazo.client.radar.RadarMode;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;
import org.junit.jupiter.api.Test;

/** The block jobs B1-B9 and the placed/reinforced marks W9, each run from the launcher as a player would. */
class BlockJobsTest {
    @Test
    void b1SirenSoundsAndPowersNearAFunnelAndFallsSilentWhenRemoved() {
        // A fresh world per test keeps weather, blocks and saved marks from leaking between tests.
        Game.newWorld();
        BlockPos siren = new BlockPos(3, 65, 0);
        // The execute check prints "Test passed" only if the siren's powered state is true after
        // 45 ticks near the spawned funnel.
        String out = Game.run("/gamemode creative", "/setblock 3 65 0 dordazo:tornado_siren", "/dordazo tornado", "tick 45",
                "/execute if block 3 65 0 dordazo:tornado_siren[powered=true]");
        // The sound is placed at the block centre, so the block at 3 65 0 plays at 3.5 65.5 0.5.
        assertTrue(out.contains("[sound] play dordazo:tornado_siren (blocks) at 3.5 65.5 0.5") && out.contains("Test passed"), out);
        // Full power 15 is checked both as weak and as strong signal, so the siren powers
        // neighbours through blocks too.
        assertEquals(15, level().getSignal(siren, Direction.EAST), "weak power");
        assertEquals(15, level().getDirectSignal(siren, Direction.EAST), "strong power");
        assertTrue(Game.run("/setblock 3 65 0 minecraft:air").contains("[sound] stop dordazo:tornado_siren (blocks)"));
    }

    @Test
    void b2EasRadioSoundsTheEmergencyToneOnceTheStatusHasHeld() {
        Game.newWorld();
        Game.run("/gamemode creative", "/setblock 2 65 2 dordazo:eas_radio", "/dordazo tornado");
        // No emergency tone may play in the first 150 ticks after the tornado starts; it must come
        // within the next 100.
        assertFalse(Game.run("tick 150").contains("dordazo:eas_"), "not before easConfirmSeconds");
        assertTrue(Game.run("tick 100").contains("[sound] play dordazo:eas_emergency (blocks) at 2.5 65.5 2.5"));
    }

    @Test
    void b3ProbeRecordsWindAndKeepsItsPeakOverARestart() {
        Path dir = Game.newWorld();
        BlockPos pos = new BlockPos(3, 65, 3);
        Game.run("/gamemode creative", "/setblock 3 65 3 dordazo:tornado_probe", "/dordazo tornado", "tick 60");
        TornadoProbeBlockEntity probe = (TornadoProbeBlockEntity) level().getBlockEntity(pos);
        float peak = probe.getPeakMs();
        // The peak must be over 20 and never below the current reading, which shows the probe
        // keeps a running maximum.
        assertTrue(probe.getWindMs() > 0 && peak >= probe.getWindMs() && peak > 20, "peak " + peak);
        // Quitting saves the world; starting from the same folder reloads it, so equality shows
        // the peak was written and read back.
        Main.quit();
        Main.start(dir);
        assertEquals(peak, ((TornadoProbeBlockEntity) level().getBlockEntity(pos)).getPeakMs());
    }

    @Test
    void b4ObstructionLightsFollowRedstoneAndPulseOnTheClient() {
        Game.newWorld();
        // The redstone block at 2 66 5 touches all three lights: red to the west, green to the
        // east and blue on top.
        String out = Game.run("/setblock 1 66 5 dordazo:obstruction_light_red", "/setblock 3 66 5 dordazo:obstruction_light_green",
                "/setblock 2 67 5 dordazo:obstruction_light_blue", "/setblock 2 66 5 minecraft:redstone_block", "tick 25",
                "/execute if block 1 66 5 dordazo:obstruction_light_red[powered=true]",
                "/execute if block 3 66 5 dordazo:obstruction_light_green[powered=true]",
                "/execute if block 2 67 5 dordazo:obstruction_light_blue[powered=true]");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
        // exactly how many times "Test passed" occurs; all three lights must be powered.
        assertEquals(3, out.split("Test passed", -1).length - 1, out);
        BlockPos red = new BlockPos(1, 66, 5);
        // A powered light gives block light 10 at its own position; removing the redstone below
        // drops it to 0.
        assertEquals(10, level().getBrightness(LightLayer.BLOCK, red));
        assertInstanceOf(ObstructionLightBlockEntity.class, Minecraft.getInstance().level.getBlockEntity(red));
        assertTrue(ObstructionLights.count >= 1, "the client found the lit lights");
        // The client phase at the same partial tick must change within 5 ticks, which shows the
        // glow animates.
        float before = ObstructionLights.phaseAt(red, 0f);
        Game.run("tick 5");
        assertNotEquals(before, ObstructionLights.phaseAt(red, 0f), "the glow pulses");
        Game.run("/setblock 2 66 5 minecraft:air");
        assertEquals(0, level().getBrightness(LightLayer.BLOCK, red));
    }

    @Test
    void b5b6AnemometerAndVaneReadingsReachTheClientRenderers() {
        Game.newWorld();
        BlockPos cups = new BlockPos(4, 65, 4), vane = new BlockPos(6, 65, 4);
        Game.run("/gamemode creative", "/setblock 4 65 4 dordazo:anemometer", "/setblock 6 65 4 dordazo:weather_vane",
                "/dordazo supercell", "tick 100");
        AnemometerBlockEntity a = (AnemometerBlockEntity) Minecraft.getInstance().level.getBlockEntity(cups);
        WeatherVaneBlockEntity v = (WeatherVaneBlockEntity) Minecraft.getInstance().level.getBlockEntity(vane);
        assertTrue(a.getWindMs() > 1, "wind " + a.getWindMs());
        // Equal client and server readings show the wind values were synced to the client copy of
        // each block entity.
        assertEquals(((AnemometerBlockEntity) level().getBlockEntity(cups)).getWindMs(), a.getWindMs());
        assertEquals(((WeatherVaneBlockEntity) level().getBlockEntity(vane)).getWindDir(), v.getWindDir());
        assertNotEquals(0f, v.getWindDir());
        // spin and renderInit are changed by the client renderers, so they prove each block was
        // drawn.
        assertTrue(a.spin != 0 && v.renderInit, "the renderers drew them");
    }

    @Test
    void b7WindSensorPowersRedstoneFromTheWind() {
        Game.newWorld();
        BlockPos pos = new BlockPos(8, 65, 4);
        String out = Game.run("/gamemode creative", "/setblock 8 65 4 dordazo:wind_sensor",
                "/setblock 8 65 5 dordazo:obstruction_light_red", "/dordazo supercell", "tick 101",
                "/execute if block 8 65 5 dordazo:obstruction_light_red[powered=true]");
        int power = ((WindSensorBlockEntity) level().getBlockEntity(pos)).getPower();
        // The wind is sampled at the block centre and the current game time, as the sensor would
        // read it.
        double wind = WindEngine.localWindMs(WeatherManager.get(level()), 8.5, 4.5, level().getGameTime());
        // The sensor samples every 10 ticks from its first: the 101st tick is a sample.
        assertEquals(Math.min(15, wind / 30 * 15), power, 1.0, "power " + power + " for " + wind + " m/s");
        // The signal the level reports must equal the sensor's stored power, so the block passes
        // its reading to redstone.
        assertEquals(power, level().getSignal(pos, Direction.SOUTH));
        assertTrue(power > 0 && out.contains("Test passed"), out);
    }

    @Test
    void b8RainSensorPowersRedstoneFromThePrecipitation() {
        Game.newWorld();
        BlockPos pos = new BlockPos(10, 65, 4);
        String out = Game.run("/gamemode creative", "/dordazo weather 1", "/setblock 10 65 4 dordazo:rain_sensor",
                "/setblock 10 65 5 dordazo:obstruction_light_red", "/dordazo supercell", "tick 101",
                "/execute if block 10 65 5 dordazo:obstruction_light_red[powered=true]");
        int power = ((RainSensorBlockEntity) level().getBlockEntity(pos)).getPower();
        float precip = WeatherManager.get(level()).precipAt(10.5, 4.5);
        // Precipitation of 0.999 or more gives full power 15; otherwise it is rounded, within 1:
        // for example, 0.5 gives round(7.5) = 8.
        assertEquals(precip >= 0.999f ? 15 : Math.round(precip * 15), power, 1, "power " + power + " for " + precip);
        assertEquals(power, level().getSignal(pos, Direction.SOUTH));
        assertTrue(power > 0 && out.contains("Test passed"), out);
    }

    @Test
    void b9RadarSettingsAreSavedAndSyncedAndThePlateIsScanned() {
        Path dir = Game.newWorld();
        BlockPos small = new BlockPos(3, 65, -3), large = new BlockPos(10, 65, -10);
        // The small station gets three uses, one while sneaking, and the large one gets one. The
        // output lines below show the settings they produce.
        String out = Game.run("/setblock 3 65 -3 dordazo:weather_radar_station",
                "/setblock 10 65 -10 dordazo:weather_radar_station_large", "/dordazo supercell", "tick 5",
                "use 3 65 -3 north", "use 3 65 -3 up", "sneak on", "use 3 65 -3 up", "sneak off", "use 10 65 -10 east",
                "tick 80");
        assertTrue(out.contains("Radar range: 1024 m") && out.contains("Radar mode: Velocity")
                && out.contains("Radar warnings: off"), out);
        RadarBlockEntity c = (RadarBlockEntity) Minecraft.getInstance().level.getBlockEntity(small);
        assertEquals(1024, c.getRange());
        assertEquals(RadarMode.VELOCITY, c.getMode());
        assertFalse(c.showWarnings());
        for (BlockPos p : new BlockPos[] {small, large}) {
            RadarBlockEntity r = (RadarBlockEntity) Minecraft.getInstance().level.getBlockEntity(p);
            // The scan cache holds one value per grid cell, for example a grid of 64 needs 4096
            // entries, and some cell must be non-zero while the supercell is near.
            assertEquals(r.gridSize() * r.gridSize(), r.radarCache.length);
            assertTrue(Arrays.stream(r.radarCache).anyMatch(v -> v != 0), "the plate shows the storm");
        }
        Main.quit();
        Main.start(dir);
        RadarBlockEntity s = (RadarBlockEntity) level().getBlockEntity(small);
        // After a restart, the small station keeps range, mode and warnings, and the large one
        // reports range 1024, all read from the server level.
        assertEquals("1024 VELOCITY false 1024", s.getRange() + " " + s.getMode() + " " + s.showWarnings() + " "
                + ((RadarBlockEntity) level().getBlockEntity(large)).getRange());
    }

    @Test
    void w9PlacedMarkFollowsThePlayerAndAReinforcedBlockDropsItsBars() {
        Game.newWorld();
        BlockPos placed = new BlockPos(2, 65, 0), reinforced = new BlockPos(3, 65, 0);
        WeatherManager mgr = WeatherManager.get(level());
        // Using the top face of the block at 2 64 0 places the stone one block up, at 2 65 0,
        // which is then marked as player-placed.
        Game.run("/give minecraft:stone", "use 2 64 0 up");
        assertTrue(mgr.isPlayerPlaced(level(), placed));
        // Breaking the block must also clear its player-placed mark.
        assertTrue(Game.run("break 2 65 0").contains("[break] minecraft:stone at 2, 65, 0, no drops"));
        assertFalse(mgr.isPlayerPlaced(level(), placed));
        Game.run("/setblock 3 65 0 minecraft:stone", "/gamemode creative", "/give dordazo:reinforcement_wrench",
                "use 3 65 0 up", "/gamemode survival");
        assertTrue(mgr.isReinforced(level(), reinforced));
        // A reinforced block drops one iron bars on breaking and loses its reinforced mark.
        assertTrue(Game.run("break 3 65 0").contains("dropped 1 minecraft:iron_bars"));
        assertFalse(mgr.isReinforced(level(), reinforced));
    }

    @Test
    void brokenBlocksDropTheirItemByTheirLootTableAndOnlyToThePickaxeWhereTheyNeedIt() {
        Game.newWorld();
        Game.run("/give minecraft:iron_pickaxe", "/setblock 2 65 0 dordazo:weather_radar_station");
        assertTrue(Game.run("break 2 65 0").contains("dropped 1 dordazo:weather_radar_station"));
        // Once the stone is given, breaking the radar yields nothing, while the sand layer still
        // drops itself, so only the radar needs the pickaxe.
        Game.run("/give minecraft:stone", "/setblock 2 65 0 dordazo:weather_radar_station", "/setblock 3 65 0 dordazo:sand_layer");
        assertTrue(Game.run("break 2 65 0").contains("no drops"));
        assertTrue(Game.run("break 3 65 0").contains("dropped 1 dordazo:sand_layer"));
    }

    /**
     * Returns the server overworld, as opposed to Minecraft.getInstance().level, which is the
     * client's synced copy.
     */
    private static ServerLevel level() {
        return Main.server().overworld();
    }
}
