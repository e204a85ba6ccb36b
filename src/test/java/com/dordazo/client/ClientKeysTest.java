/*
 * Presses the mod's key bindings through Game.run and checks the action-bar text they print and
 * the client state they leave behind. One test calls the client tick handler directly instead.
 * Tests that change client config or the static debugHud flag restore them in finally blocks,
 * because these statics outlive a single world.
 */
package com.dordazo.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.Game;
import com.dordazo.client.hud.WeatherHudOverlay;
import com.dordazo.config.WeatherConfig;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.junit.jupiter.api.Test;

/** How the client's keys and per-tick easing behave: debug view stepping and toggling, keys in a world without weather, radar keys, wetness steps. */
class ClientKeysTest {
    @Test
    void debugViewKeysWrapAndTheToggleRemembersTheView() {
        Game.newWorld();
        try {
            // From view 0, the previous key wraps around to view 100, and the next key wraps back
            // to view 0.
            assertTrue(Game.run("key key.dordazo.debug_view_prev", "tick 1").contains("[actionbar] view 100"));
            assertTrue(Game.run("key key.dordazo.debug_view_next", "tick 1").contains("[actionbar] view 0 (normal render)"));
            // One more press of next moves to view 1, which the toggle must remember when it
            // switches the debug view off and then back on.
            Game.run("key key.dordazo.debug_view_next", "tick 1");
            assertTrue(Game.run("key key.dordazo.debug_toggle", "tick 1").contains("[actionbar] Weather debug off"));
            assertEquals(0f, WeatherConfig.weatherDebugView());
            assertFalse(WeatherHudOverlay.debugHud);
            // Toggling back on restores the remembered view 1 instead of staying at 0.
            assertTrue(Game.run("key key.dordazo.debug_toggle", "tick 1").contains("[actionbar] Weather debug on (view 1)"));
            assertEquals(1f, WeatherConfig.weatherDebugView());
        } finally {
            // back to view 0 with the panel off and nothing remembered
            WeatherConfig.CLIENT.weatherDebugView.set(0);
            WeatherHudOverlay.debugHud = true;
            Game.run("key key.dordazo.debug_toggle", "tick 1");
        }
    }

    @Test
    void keysActWhereThereIsNoWeatherAndDoNotQueue() {
        Game.newWorld();
        try {
            // In the End, the cloud-mode key must still act at once and switch to Billboard.
            String end = Game.run("/tp 0 70 0 minecraft:the_end", "key key.dordazo.toggle_cloud_mode", "tick 1");
            assertTrue(end.contains("[actionbar] Cloud mode: Billboard"), end);
            // Back in the overworld, no delayed cloud-mode message may appear, which shows the
            // press was not held until weather returned.
            String back = Game.run("/tp 0 66 0 minecraft:overworld", "tick 1");
            assertFalse(back.contains("Cloud mode"), back);
        } finally {
            WeatherConfig.CLIENT.cloudRenderMode.set(WeatherConfig.CloudRenderMode.RAYMARCHED);
        }
    }

    @Test
    void radarModeKeyCyclesTheProductInTheRadarScreen() throws Exception {
        Game.newWorld();
        // Using the given handheld radar opens the radar screen.
        Game.run("/give dordazo:weather_radar", "use");
        // The screen command renders the open screen to a temporary PNG, and its returned text is
        // searched for the radar title.
        String png = "screen " + Files.createTempFile("radar", ".png");
        try {
            assertTrue(Game.run(png).contains("WEATHER RADAR — Reflectivity"));
            assertTrue(Game.run("key key.dordazo.radar_mode", png).contains("WEATHER RADAR — Velocity"));
            // Two more presses step through the other products, so the fourth press in all returns
            // to Reflectivity.
            Game.run("key key.dordazo.radar_mode", "key key.dordazo.radar_mode");
            assertTrue(Game.run("key key.dordazo.radar_mode", png).contains("WEATHER RADAR — Reflectivity"), "wraps after four");
        } finally {
            Minecraft.getInstance().setScreen(null);
        }
    }

    @Test
    void wetnessStepsTowardItsTargetAndLandsOnIt() {
        Game.newWorld();
        Game.run("tick 1");
        // The real wetness fields are saved so the direct writes below can be undone.
        float w = ClientWeatherState.wetness, t = ClientWeatherState.wetnessTarget, s = ClientWeatherState.wetnessStep;
        try {
            // Each row is wetness, target, step, and the expected wetness after one tick. For
            // example, 0.9 + 0.25 would reach 1.15, so the value lands on the target of 1.0.
            float[][] cases = {
                {0.5f, 1.0f, 0.1f, 0.6f},   // one step
                {0.9f, 1.0f, 0.25f, 1.0f},  // would overshoot: lands on the target
                {0.5f, 0.2f, 0.1f, 0.2f},   // step of the wrong sign: snaps
                {0.5f, 0.2f, 0f, 0.2f},     // no step: snaps
            };
            for (float[] c : cases) {
                ClientWeatherState.wetness = c[0];
                ClientWeatherState.wetnessTarget = c[1];
                ClientWeatherState.wetnessStep = c[2];
                // The handler is called directly, with no game tick, so exactly one easing step is
                // applied per row.
                ClientWeatherTick.onClientTick(new ClientTickEvent.Post());
                assertEquals(c[3], ClientWeatherState.wetness, 1e-6f);
                assertEquals(c[3], CloudField.wetness, 1e-6f, "mirrored into the cloud field");
            }
        } finally {
            ClientWeatherState.wetness = w;
            ClientWeatherState.wetnessTarget = t;
            ClientWeatherState.wetnessStep = s;
        }
    }
}
