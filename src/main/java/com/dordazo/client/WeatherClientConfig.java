package com.dordazo.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Registers NeoForge's built-in configuration screen as this mod's config screen. */
public final class WeatherClientConfig {
    private WeatherClientConfig() {}

    public static void register(ModContainer container) {
        // ConfigurationScreen's (container, parent screen) constructor matches the factory method,
        // so no lambda is needed.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
