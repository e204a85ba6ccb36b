package com.dordazo.client.render;

import com.dordazo.config.WeatherConfig;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Read-only frame data shared by all of our renderers (delta time and instrument-density caps).
 *  The delta time derives from Util.getMillis() because block-entity and entity renderers do not
 *  receive DeltaTracker. */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class ClientFrame {
    private ClientFrame() {}

    private static long lastMillis = Util.getMillis();
    private static float dt = 0f;

    // Per-frame render budgets for the small instruments, reset after each level render.
    private static int radars;
    private static int anemometers;
    private static int vanes;

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // The event fires for every stage; acting only at AFTER_LEVEL updates dt and the budgets
        // exactly once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        long now = Util.getMillis();
        // For example, a 250 ms hitch becomes 0.1 s, so spinning parts don't jump. The first frame
        // measures from class load.
        dt = Math.min(0.1f, (now - lastMillis) / 1000f); // clamp hitches
        lastMillis = now;
        // Reset at the end of the frame, so the next frame's renders start counting from zero.
        radars = anemometers = vanes = 0;
    }

    public static float dt() {
        return dt;
    }

    /** Weather only renders in dimensions the config enables it for. Shared by the instrument
     *  checks below so the dimension policy stays in one place. */
    private static boolean weatherHere() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && WeatherConfig.weatherIn(mc.level);
    }

    /**
     * weatherHere() short-circuits first, so no counter moves outside enabled dimensions. The
     * post-increment lets exactly the first max calls through; a max of 0 renders none.
     */
    public static boolean allowRadar() { return weatherHere() && radars++ < WeatherConfig.maxRenderedRadars(); }
    public static boolean allowAnemometer() { return weatherHere() && anemometers++ < WeatherConfig.maxRenderedInstruments(); }
    public static boolean allowWeatherVane() { return weatherHere() && vanes++ < WeatherConfig.maxRenderedInstruments(); }
}
