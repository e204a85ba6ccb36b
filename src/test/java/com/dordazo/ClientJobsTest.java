/*
 * Runs client-side features as a player would: key bindings, the mod-list configuration screen,
 * the HUD debug overlay, weather sound loops and the per-tick mirroring of synced weather state.
 * The cloud render mode is saved config that outlives a world, so each test ends by resetting it
 * to RAYMARCHED and closing any screen. This lets each test expect the same cycle from the same
 * start.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.client.ObstructionLights;
import com.dordazo.config.WeatherConfig;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client jobs K1-K5, each run from the launcher as a player would. */
class ClientJobsTest {
    @AfterEach
    void restore() {
        // Closes any configuration screen left open, so the next test starts in the world view.
        Minecraft.getInstance().setScreen(null);
        WeatherConfig.CLIENT.cloudRenderMode.set(WeatherConfig.CloudRenderMode.RAYMARCHED);
        // Saving matters because the mode is read from saved config; otherwise the cycled value
        // would carry into the next test.
        WeatherConfig.CLIENT.cloudRenderMode.save();
    }

    @Test
    void k1CloudModeKeyCyclesAndSaysSo() {
        Game.newWorld();
        String out = Game.run("tick 1", "key key.dordazo.toggle_cloud_mode", "tick 1");
        // Starting from RAYMARCHED, one key press moves the mode on to BILLBOARD and reports it on
        // the action bar.
        assertTrue(out.contains("[actionbar] Cloud mode: Billboard"), out);
        assertEquals(WeatherConfig.CloudRenderMode.BILLBOARD, WeatherConfig.cloudRenderMode());
    }

    @Test
    void k2ConfigScreenFromModListAndSettingsKeyChangesASettingTheModUses() throws Exception {
        Game.newWorld();
        Game.run("tick 1", "mods");
        assertInstanceOf(ConfigurationScreen.class, Minecraft.getInstance().screen);
        // Row 1 is cloudRenderMode (the first client setting): a click moves it on and saves it.
        String shown = Game.run("click 300 30", "screen " + Files.createTempFile("cfg", ".png"));
        assertTrue(shown.contains("[text] cloudRenderMode") && shown.contains("Saved cloudRenderMode = BILLBOARD"), shown);
        // 256 is the GLFW Escape key code, which closes the screen before the settings key reopens
        // the same configuration screen.
        Game.run("press 256", "key key.dordazo.open_settings", "tick 1");
        assertInstanceOf(ConfigurationScreen.class, Minecraft.getInstance().screen);
        // The key cycles on from the value set in the screen.
        String out = Game.run("press 256", "key key.dordazo.toggle_cloud_mode", "tick 1");
        // BILLBOARD, set by the screen click, moves on to Off, so the key and the screen share one
        // saved value.
        assertTrue(out.contains("[actionbar] Cloud mode: Off"), out);
    }

    @Test
    void k3HudDrawsTheViewLabelAndDebugPanel() throws Exception {
        Game.newWorld();
        try {
            String out = Game.run("tick 1", "key key.dordazo.debug_view_next", "tick 1",
                    "screen " + Files.createTempFile("hud", ".png"));
            // Stepping to debug view 1 must draw both the view label and the panel's march line.
            assertTrue(out.contains("[text] view 1") && out.contains("[text] march "), out);
        } finally {
            // view 0, panel off
            Game.run("key key.dordazo.debug_view_prev", "tick 1", "key key.dordazo.debug_toggle", "tick 1");
        }
        assertEquals(0f, WeatherConfig.weatherDebugView());
        // After the cleanup, a fresh screenshot must show no view label, so the panel really was
        // turned off.
        assertFalse(Game.run("screen " + Files.createTempFile("hud", ".png")).contains("[text] view"));
    }

    @Test
    void k4WeatherLoopsStartAndFollowATornado() {
        Game.newWorld();
        String out = Game.run("tick 2");
        // The tornado wind loop starts at volume 0 at the listener even with no storm.
        assertTrue(out.contains("[sound] play dordazo:tornadowind (weather) at listener volume 0.00"), out);
        out = Game.run("/dordazo tornado", "tick 60");
        // The (?s) flag lets .* span lines, so any volume line from 0.3 up to 0.9x anywhere in the
        // output matches.
        assertTrue(out.matches("(?s).*\\[sound\\] volume dordazo:tornadowind \\(weather\\) 0\\.[3-9].*"), out);
    }

    @Test
    void k5ClientTickMirrorsTheSyncedStateAndScansLights() {
        Game.newWorld();
        Game.run("/setblock 3 65 0 dordazo:obstruction_light_red", "/setblock 2 65 0 minecraft:redstone_block",
                "/dordazo weather 1", "tick 45");
        assertTrue(ClientWeatherState.synced);
        // CloudField copies wetness and the game time from the synced client state each client
        // tick.
        assertEquals(ClientWeatherState.wetness, CloudField.wetness);
        assertEquals(Minecraft.getInstance().level.getGameTime(), CloudField.worldTime);
        assertTrue(ObstructionLights.count >= 1, "the powered light was found");
    }
}
