/*
 * Registers the mod's client-side visuals on the mod event bus: entity and block-entity renderers,
 * the weather shaders and a HUD layer. The annotation confines the subscription to the physical
 * client, so none of these render classes are touched on a dedicated server. NeoForge calls each
 * static handler once, during its matching registration event, and the class is never
 * instantiated.
 */
package com.dordazo.client;

import com.dordazo.DordaZo;
import com.dordazo.client.hud.WeatherHudOverlay;
import com.dordazo.client.render.AnemometerBlockEntityRenderer;
import com.dordazo.client.render.DebrisRenderer;
import com.dordazo.client.render.ObstructionLightRenderer;
import com.dordazo.client.render.RadarBlockEntityRenderer;
import com.dordazo.client.render.TornadoRenderer;
import com.dordazo.client.render.TumbleweedRenderer;
import com.dordazo.client.render.WeatherShaders;
import com.dordazo.client.render.WeatherVaneBlockEntityRenderer;
import com.dordazo.registry.ModBlockEntities;
import com.dordazo.registry.ModEntities;

import java.io.IOException;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/** Client-only wiring: renderers, shaders, HUD overlay. Registered only on the physical client. */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class DordaZoClient {
    /**
     * Private so the class serves only as a holder for the static event handlers.
     */
    private DordaZoClient() {}

    /**
     * The constructor references are renderer factories that the game calls later, when it builds
     * its renderers, not at registration time.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The get() calls resolve registered types, which only works once registration has
        // finished; this event fires after that.
        event.registerEntityRenderer(ModEntities.TORNADO.get(), TornadoRenderer::new);
        event.registerEntityRenderer(ModEntities.DEBRIS.get(), DebrisRenderer::new);
        event.registerEntityRenderer(ModEntities.TUMBLEWEED.get(), TumbleweedRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RADAR.get(), RadarBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.OBSTRUCTION_LIGHT.get(), ObstructionLightRenderer::new);
        // The 5x5 radar reuses the standard radar's renderer class, so changes to
        // RadarBlockEntityRenderer affect both block entity types.
        event.registerBlockEntityRenderer(ModBlockEntities.RADAR_5X5.get(), RadarBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ANEMOMETER.get(), AnemometerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WEATHER_VANE.get(), WeatherVaneBlockEntityRenderer::new);
    }

    /** Registers the mod's shaders. */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // Shader loading is delegated wholesale, and an IOException from it propagates out of this
        // handler to the event bus.
        WeatherShaders.onRegisterShaders(event);
    }

    /** Renders the storm HUD above all other layers. */
    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registering above all means this layer draws after every other GUI layer, so the weather
        // HUD is never covered by vanilla elements.
        event.registerAboveAll(DordaZo.id("weather_hud"), WeatherHudOverlay.INSTANCE);
    }
}
