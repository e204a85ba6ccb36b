/*
 * Drives a fresh game world through text commands with Game.run and checks block behaviour through
 * the log text it returns, through redstone signal read from the server overworld, and through
 * block entity state. Most tests start with Game.newWorld. Tests that change a WeatherConfig
 * server value put its default back in a finally block, so later tests see defaults. The ranges
 * helper repeats one use command and pulls the range number out of each reply, and level gives the
 * overworld for signal and block entity reads.
 */
package com.dordazo.block;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.Game;
import com.dordazo.client.ObstructionLights;
import com.dordazo.client.radar.RadarMode;
import com.dordazo.config.WeatherConfig;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** The rules the block jobs rest on: siren triggers and signal levels, the EAS confirm delay, open sky, radar steps. */
class BlockRulesTest {
    @Test
    void sirenSoundsForStrongWindAloneAndStaysQuietWithoutAThreat() {
        Game.newWorld();
        BlockPos siren = new BlockPos(3, 65, 0);
        try {
            // With the threshold at 200 m/s, the siren must stay silent and give no signal for the
            // 45 ticks after it is placed.
            WeatherConfig.SERVER.sirenWindThreshold.set(200.0);
            assertFalse(Game.run("/setblock 3 65 0 dordazo:tornado_siren", "tick 45").contains("[sound] play dordazo:tornado_siren"));
            assertEquals(0, level().getSignal(siren, Direction.EAST));
            // Dropping the threshold to 0 makes any wind count, so within 25 more ticks the siren
            // must both sound and give the full signal of 15.
            WeatherConfig.SERVER.sirenWindThreshold.set(0.0);
            assertTrue(Game.run("tick 25").contains("[sound] play dordazo:tornado_siren"), "any wind reaches 0 m/s");
            assertEquals(15, level().getSignal(siren, Direction.EAST));
        } finally {
            WeatherConfig.SERVER.sirenWindThreshold.set(WeatherConfig.SERVER.sirenWindThreshold.getDefault());
        }
    }

    @Test
    void sirenHearsAFunnelAsFarAsItsRangeReaches() {
        Game.newWorld();
        // The same command list runs in two worlds. The siren is placed at 3 65 0, a tornado is
        // spawned while the player stands 1500 blocks away, and then the player returns, so the
        // configured siren range decides whether the siren hears it.
        String[] far = {"/gamemode creative", "/setblock 3 65 0 dordazo:tornado_siren", "/tp 1500 65 0", "/dordazo tornado",
                "tick 5", "/tp 0.5 65 0.5", "tick 45"};
        assertFalse(Game.run(far).contains("[sound] play dordazo:tornado_siren"), "1500 blocks is beyond the default 1024");
        // A second fresh world, so the tornado and siren state from the first run do not carry
        // over.
        Game.newWorld();
        try {
            WeatherConfig.SERVER.sirenRange.set(2048.0);
            assertTrue(Game.run(far).contains("[sound] play dordazo:tornado_siren"));
        } finally {
            WeatherConfig.SERVER.sirenRange.set(WeatherConfig.SERVER.sirenRange.getDefault());
        }
    }

    @Test
    void sirenStrongPowerReachesPastAConductorAndLeavesWithTheSiren() {
        Game.newWorld();
        // Each conditional execute prints "Test passed" only when its block check holds. One check
        // is for the light past the stone being powered while the siren sounds, and one is for it
        // being unpowered once the siren is replaced by air.
        String beyond = "/execute if block 3 65 2 dordazo:obstruction_light_green[powered=%s]";
        String out = Game.run("/gamemode creative", "/setblock 3 65 0 dordazo:tornado_siren", "/setblock 3 65 1 minecraft:stone",
                "/setblock 3 65 2 dordazo:obstruction_light_green", "/dordazo tornado", "tick 45", beyond.formatted("true"),
                "/setblock 3 65 0 minecraft:air", beyond.formatted("false"));
        // Split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of matches. For example, "a Test passed b Test passed" splits into three
        // pieces, giving 2.
        assertEquals(2, out.split("Test passed", -1).length - 1, out);
    }

    @Test
    void easRadioWithNoConfirmDelayOrOneCheckSoundsAtTheFirstCheckAndOnlyOncePerStatus() {
        try {
            // Each confirm delay, 0 and 1 second, gets its own world, and both must sound at the
            // first check after the tornado appears.
            for (int confirm : new int[] {0, 1}) {
                Game.newWorld();
                Game.run("/gamemode creative", "/setblock 2 65 2 dordazo:eas_radio", "tick 21");
                WeatherConfig.SERVER.easConfirmSeconds.set(confirm);
                assertTrue(Game.run("/dordazo tornado", "tick 20").contains("[sound] play dordazo:eas_emergency"), "confirm " + confirm);
            }
            // This runs in the world left by the last loop pass, where the tornado status is
            // unchanged, so no eas sound of any kind may appear in 200 ticks.
            assertFalse(Game.run("tick 200").contains("dordazo:eas_"), "a held status is announced once");
        } finally {
            WeatherConfig.SERVER.easConfirmSeconds.set(WeatherConfig.SERVER.easConfirmSeconds.getDefault());
        }
    }

    @Test
    void obstructionLightPulsesAlsoWhereThereIsNoWeather() {
        Game.newWorld();
        BlockPos light = new BlockPos(2, 70, 5);
        // The End serves as a dimension with no weather, and the redstone block set above the
        // light powers it.
        Game.run("/tp 0 70 0 minecraft:the_end", "/setblock 2 70 5 dordazo:obstruction_light_green",
                "/setblock 2 71 5 minecraft:redstone_block", "tick 25");
        // The phase at partial tick 0 is sampled before and after five ticks, and a change shows
        // that the pulse advanced.
        float before = ObstructionLights.phaseAt(light, 0f);
        Game.run("tick 5");
        assertNotEquals(before, ObstructionLights.phaseAt(light, 0f));
    }

    @Test
    void coveredInstrumentsReadNothingWhileACoveredVaneKeepsItsDirection() {
        Game.newWorld();
        BlockPos cups = new BlockPos(4, 65, 4), vane = new BlockPos(6, 65, 4), sensor = new BlockPos(8, 65, 4);
        // A supercell and 60 ticks give the instruments wind to read before they are covered.
        Game.run("/gamemode creative", "/setblock 4 65 4 dordazo:anemometer", "/setblock 6 65 4 dordazo:weather_vane",
                "/setblock 8 65 4 dordazo:wind_sensor", "/dordazo supercell", "tick 60");
        // The vane direction is captured while it is still open, for comparison after it is
        // covered.
        float dir = ((WeatherVaneBlockEntity) level().getBlockEntity(vane)).getWindDir();
        assertTrue(((WindSensorBlockEntity) level().getBlockEntity(sensor)).getPower() > 0);
        // Stone two blocks above each instrument covers it, and 200 ticks let the readings settle.
        Game.run("/setblock 4 67 4 minecraft:stone", "/setblock 6 67 4 minecraft:stone", "/setblock 8 67 4 minecraft:stone",
                "tick 200");
        // The anemometer speed is read from the client level's block entity, while the vane and
        // the sensor are read on the server.
        assertEquals(0f, ((AnemometerBlockEntity) Minecraft.getInstance().level.getBlockEntity(cups)).getWindMs());
        assertEquals(0, level().getSignal(sensor, Direction.UP));
        assertEquals(dir, ((WeatherVaneBlockEntity) level().getBlockEntity(vane)).getWindDir());
    }

    @Test
    void radarRangeStepsThroughItsPresetsAndWraps() {
        Game.newWorld();
        Game.run("/setblock 3 65 -3 dordazo:weather_radar_station", "/setblock 10 65 -10 dordazo:weather_radar_station_large");
        // The ranges reported after successive uses show that the small station's presets wrap
        // from 2048 to 128 and the large station's presets wrap from 8192 to 512.
        assertEquals(List.of(1024, 2048, 128), ranges("use 3 65 -3 north", 3));
        assertEquals(List.of(1024, 2048, 3072, 4096, 8192, 512), ranges("use 10 65 -10 east", 6));
    }

    @Test
    void radarSavedWithoutTheWarningsKeyKeepsWarningsOn() {
        Game.newWorld();
        Game.run("/setblock 3 65 -3 dordazo:weather_radar_station");
        RadarBlockEntity radar = (RadarBlockEntity) level().getBlockEntity(new BlockPos(3, 65, -3));
        // The tag holds only mode 2, with no range and no warnings key. Loading it must give the
        // configured default range, the WIND_SPEED mode, and warnings turned on.
        CompoundTag old = new CompoundTag();
        old.putInt("mode", 2);
        radar.loadWithComponents(old, level().registryAccess());
        assertEquals(WeatherConfig.radarDefaultRange(), radar.getRange());
        assertEquals(RadarMode.WIND_SPEED, radar.getMode());
        assertTrue(radar.showWarnings());
    }

    /**
     * Runs the same use command n times and parses "Radar range: N m" out of each reply. The (?s)
     * flag lets .* span newlines, so the number is found anywhere in multi-line output.
     */
    private static List<Integer> ranges(String use, int n) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String line = Game.run(use);
            out.add(Integer.parseInt(line.replaceAll("(?s).*Radar range: (\\d+) m.*", "$1")));
        }
        return out;
    }

    private static ServerLevel level() {
        return Main.server().overworld();
    }
}
