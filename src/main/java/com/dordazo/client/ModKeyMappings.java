package com.dordazo.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only event-bus subscriber that registers the mod's key mappings.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ModKeyMappings {
    /**
     * Holder for static mappings only.
     */
    private ModKeyMappings() {
    }

    /** Toggles the cloud mode. Bound to period by default. */
    public static final KeyMapping TOGGLE_CLOUD_MODE = new KeyMapping(
            "key.dordazo.toggle_cloud_mode", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_PERIOD, "key.categories.dordazo");

    /** Opens the settings. Bound to semicolon by default. */
    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.dordazo.open_settings", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_SEMICOLON, "key.categories.dordazo");

    /** Radar mode. Bound to tab by default. */
    public static final KeyMapping RADAR_MODE = new KeyMapping(
            "key.dordazo.radar_mode", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_TAB, "key.categories.dordazo");

    /** Radar warnings. Bound to left shift by default. */
    public static final KeyMapping RADAR_WARNINGS = new KeyMapping(
            "key.dordazo.radar_warnings", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.dordazo");

    /** Cycle backwards through the debug views. Unbound by default. */
    public static final KeyMapping DEBUG_VIEW_PREV = new KeyMapping(
            "key.dordazo.debug_view_prev", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), "key.categories.dordazo");

    /** Cycle forwards through the debug views. Unbound by default. */
    public static final KeyMapping DEBUG_VIEW_NEXT = new KeyMapping(
            "key.dordazo.debug_view_next", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), "key.categories.dordazo");

    /** Toggle the debug view on or off. Unbound by default. */
    public static final KeyMapping DEBUG_TOGGLE = new KeyMapping(
            "key.dordazo.debug_toggle", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), "key.categories.dordazo");

    /**
     * A KeyMapping field only appears in the controls screen and persists its binding if it is
     * registered here.
     */
    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_CLOUD_MODE);
        event.register(OPEN_SETTINGS);
        event.register(RADAR_MODE);
        event.register(RADAR_WARNINGS);
        // The three debug mappings default to InputConstants.UNKNOWN, so they stay inert until the
        // player binds a key.
        event.register(DEBUG_VIEW_PREV);
        event.register(DEBUG_VIEW_NEXT);
        event.register(DEBUG_TOGGLE);
    }
}
