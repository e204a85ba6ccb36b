/*
 * Starts fresh worlds through the Game helper and checks the mod from outside: the config file on
 * disk, which dimensions tick, the read-only and reload commands, refusal of non-operators, and
 * weather surviving a restart. Each test begins with Game.newWorld and drives the world with
 * Game.run command strings, whose joined output the assertions search. Weather state is read by
 * state(), which serialises the level's WeatherManager so that two snapshots can be compared as
 * plain strings.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.config.WeatherConfig;
import com.dordazo.weather.WeatherManager;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** The start (S1, S2) and the operator commands that only read or reload (C1, C10, C11, C12), and W11. */
class StartTest {
    @Test
    void modLoadsAndTheWorldTicksOnlyWhereThereIsWeather() throws Exception {
        Path dir = Game.newWorld();
        assertTrue(Files.exists(dir.resolve("config/dordazo-server.toml")), "server config written with defaults");
        ServerLevel end = Main.server().getLevel(Level.END);
        // Both snapshots are taken before any tick, so the comparison after 40 ticks shows whether
        // each level's manager changed at all.
        String endBefore = state(end), overBefore = state(Main.server().overworld());
        Game.run("tick 40");
        assertNotEquals(overBefore, state(Main.server().overworld()), "overworld weather ticked");
        // The End's snapshot must come back character for character the same.
        assertEquals(endBefore, state(end), "nothing runs in the End");
    }

    @Test
    void debugAndReadoutAnswerFromTheWorld() {
        Game.newWorld();
        String out = Game.run("tick 20", "/dordazo debug", "/wf readout");
        assertTrue(out.contains("DordaZo state") && out.contains("wetness"), out);
        // (?s) lets .* span the multi-line output; the readout needs a signed one-decimal
        // temperature, a whole-number humidity and a one-decimal pressure, e.g. "Temp -3.5°C
        // Humidity 72%  Pressure 1012.4 hPa".
        assertTrue(out.matches("(?s).*Temp -?\\d+\\.\\d°C\\s+Humidity \\d+%\\s+Pressure \\d+\\.\\d hPa.*"), out);
    }

    @Test
    void reloadConfigReadsTheEditedFileAndReportsABrokenOne() throws Exception {
        Path dir = Game.newWorld();
        Path toml = dir.resolve("config/dordazo-server.toml");
        String text = Files.readString(toml);
        assertTrue(text.contains("tornadoMergeDistance = 16"), "default on disk");
        Files.writeString(toml, text.replace("tornadoMergeDistance = 16", "tornadoMergeDistance = 40"));
        assertTrue(Game.run("/dordazo reloadconfig").contains("reloaded from disk"));
        assertEquals(40, WeatherConfig.tornadoMergeDistance(), 0.001);
        // A malformed file and a deleted one must each be reported as a failed reload.
        Files.writeString(toml, "this is = = not toml [");
        assertTrue(Game.run("/dordazo reloadconfig").contains("Config reload failed"));
        Files.delete(toml);
        assertTrue(Game.run("/dordazo reloadconfig").contains("Config reload failed"));
    }

    @Test
    void nonOperatorIsRefusedBothTrees() {
        Game.newWorld();
        Main.player().setPermissionLevel(0);
        String out = Game.run("/dordazo debug", "/wf debug");
        assertFalse(out.contains("DordaZo state"), out);
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is exactly the
        // number of "[command error]" markers: one for each refused command, two here.
        assertEquals(2, out.split("\\[command error\\]", -1).length - 1, out);
    }

    @Test
    void weatherStateIsRestoredAfterARestart() {
        Path dir = Game.newWorld();
        Game.run("/dordazo weather 0.9", "/dordazo supercell", "tick 60");
        WeatherManager before = WeatherManager.get(Main.server().overworld());
        assertTrue(before.cells().size() > 0);
        // The snapshot is taken before quitting, so the restarted world must load exactly this
        // state back.
        String saved = state(Main.server().overworld());
        Main.quit();
        Main.start(dir);
        assertEquals(saved, state(Main.server().overworld()));
    }

    /**
     * Removes the tornadoChunks entry before turning the tag into text, so only the rest of the
     * saved weather takes part in the comparison.
     */
    private static String state(ServerLevel level) {
        CompoundTag tag = WeatherManager.get(level).save(new CompoundTag(), level.registryAccess());
        tag.remove("tornadoChunks");
        return tag.toString();
    }
}
