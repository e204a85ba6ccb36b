package com.dordazo.client;

import com.dordazo.client.hud.WeatherHudOverlay;
import com.dordazo.client.probe.ClientProbeData;
import com.dordazo.client.radar.RadarField;
import com.dordazo.client.render.CloudBillboardRenderer;
import com.dordazo.client.render.CloudRayRenderer;
import com.dordazo.client.render.RainStreakRenderer;
import com.dordazo.client.render.ReinforcedOutlineRenderer;
import com.dordazo.client.render.StormBodyTilt;
import com.dordazo.client.sound.AlertSoundInstance;
import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModItems;
import com.dordazo.registry.ModSounds;
import com.dordazo.weather.GroundStorm;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

/**
 * Client-side weather driver: handles the weather key bindings, alert sound volume, ground-storm
 * grains, cloud scroll drift and the local precipitation streaks spawned around the player.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class ClientWeatherTick {
    private ClientWeatherTick() {}

    // table of selectable debug views, 0..100
    private static final int[] DEBUG_VIEWS = new int[101];
    // debug view restored when the debug overlay is switched back on
    private static int rememberedView;

    static {
        for (int i = 0; i <= 100; i++) {
            DEBUG_VIEWS[i] = i;
        }
    }

    /** Step the debug view through {@link #DEBUG_VIEWS} (wrapping at both ends). */
    private static void stepDebugView(LocalPlayer player, int dir) {
        int cur = (int) WeatherConfig.weatherDebugView();
        int idx = 0;
        for (int i = 0; i < DEBUG_VIEWS.length; i++) {
            // DEBUG_VIEWS is ascending, so this keeps the last index whose value does not exceed
            // the current view. A negative view leaves idx at 0, and a view above 100 lands on
            // index 100.
            if (DEBUG_VIEWS[i] <= cur) idx = i;
        }
        // floorMod wraps at both ends. From 100, stepping +1 gives index 0; from 0, stepping -1
        // gives index 100.
        idx = Math.floorMod(idx + dir, DEBUG_VIEWS.length);
        int next = DEBUG_VIEWS[idx];
        WeatherConfig.CLIENT.weatherDebugView.set(next);
        WeatherHudOverlay.debugHud = true; // a view implies the overlay
        player.displayClientMessage(
                Component.literal(next == 0 ? "view 0 (normal render)" : "view " + next), true);
    }

    /**
     * Reset all client weather state to neutral so a newly joined world never inherits the
     * previous world's storms or rain.
     */
    private static void resetClientWeather() {
        ClientWeatherState.synced = false; // holds the sync-driven updates until the first sync arrives
        ClientWeatherState.cloudScrollX = 0.0;
        ClientWeatherState.cloudScrollZ = 0.0;
        ClientWeatherState.cloudScrollPrevX = 0.0;
        ClientWeatherState.cloudScrollPrevZ = 0.0;
        ClientWeatherState.syncScrollX = 0.0;
        ClientWeatherState.syncScrollZ = 0.0;
        ClientWeatherState.ticksSinceSync = 0;
        ClientWeatherState.surfaceStorm = GroundStorm.Kind.NONE;
        ClientWeatherState.surfaceStormStrength = 0f;
        ClientWeatherState.wetness = 0.5f;
        ClientWeatherState.wetnessTarget = 0.5f;
        ClientProbeData.resetForNewWorld();
        ReinforcedOutlineRenderer.resetForNewWorld();
        CloudRayRenderer.resetForNewWorld();
        CloudBillboardRenderer.resetForNewWorld();
        RainStreakRenderer.resetForNewWorld();
        StormBodyTilt.resetForNewWorld();
        TornadoSmoother.resetForNewWorld();
        ClientLightning.resetForNewWorld();
        ClientTerrainWindow.clear();
        TerrainGrid.reset();
    }

    /** The player entity was replaced (respawn, dimension change): drop the cached terrain. */
    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone event) {
        // Only the terrain caches are dropped here; weather state carries over a respawn or
        // dimension change.
        ClientTerrainWindow.clear();
        TerrainGrid.reset();
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        resetClientWeather();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // also reset on disconnect so nothing from the last server lingers
        resetClientWeather();
    }


    /**
     * Surface dust/sand/snow grains for an active ground storm, driven along the wind and
     * scaled by the client-particle budget.
     */
    private static void spawnSurfaceStormGrains(
            Minecraft mc, LocalPlayer player, GroundStorm.Kind kind, float strength) {
        // Strength at or below 0.02 counts as no visible storm.
        if (kind == GroundStorm.Kind.NONE || strength <= 0.02f) return;
        RandomSource rng = player.getRandom();
        // density scales with the storm strength; blizzard grains jitter over a 16-block
        // vertical band, dust/sand over a lower one
        float dens = WeatherConfig.maxClientParticles() / 256f;
        // The count grows with the square of the strength. Example: strength 0.5 with a budget of
        // 256 gives 0.25 * 260 = 65 grains per tick.
        int count = (int) (strength * strength * 260 * dens);
        if (count <= 0) return;
        float lx = ClientWeatherState.precipLeanX(3.2f), lz = ClientWeatherState.precipLeanZ(3.2f);
        // anchored 6-32 blocks upwind so the grains travel toward the player along the wind
        double ux = -lx, uz = -lz, un = Math.sqrt(ux * ux + uz * uz);
        // With no wind the lean is near zero, so normalising is skipped and the grains just
        // scatter around the player.
        if (un > 1e-4) {
            ux /= un;
            uz /= un;
        }
        float[] c = GroundStorm.rgb(kind);
        boolean snow = kind == GroundStorm.Kind.BLIZZARD;
        Vec3 p = player.position();
        for (int i = 0; i < count; i++) {
            // The upwind offset is 6 to 32 blocks, plus up to 17 blocks of jitter either way, so
            // some grains still start beside or slightly past the player.
            double sx = p.x
                    + ux * (6 + rng.nextDouble() * 26)
                    + (rng.nextDouble() - 0.5) * 34;
            double sz = p.z
                    + uz * (6 + rng.nextDouble() * 26)
                    + (rng.nextDouble() - 0.5) * 34;
            // ground dust / snow loft
            double sy = p.y + (snow ? (rng.nextDouble() - 0.3) * 16 : (rng.nextDouble() - 0.55) * 7);
            double vx = lx * (0.55 + rng.nextDouble() * 0.5);
            double vz = lz * (0.55 + rng.nextDouble() * 0.5);
            if (snow) {
                RainStreakRenderer.spawnSnow(sx, sy, sz, vx, -0.06 - rng.nextDouble() * 0.06, vz, rng);
            } else {
                RainStreakRenderer.spawnSand(
                        sx, sy, sz, vx, (rng.nextDouble() - 0.45) * 0.03, vz, rng, c[0], c[1], c[2]);
            }
        }
    }


    /** Find the EAS tone SoundEvent matching a playing sound, or null. */
    private static SoundEvent easEvent(ResourceLocation loc) {
        // This is a linear scan over the tones; it returns null when the sound is not an EAS tone.
        for (var tone : ModSounds.EAS_TONES) {
            SoundEvent ev = tone.get();
            if (loc.equals(ev.getLocation())) return ev;
        }
        return null;
    }

    /** Stop every EAS tone that's currently playing (on the BLOCKS channel). */
    private static void stopPlayingEas(Minecraft mc) {
        SoundManager sm = mc.getSoundManager();
        SoundSource src = SoundSource.BLOCKS;
        for (var tone : ModSounds.EAS_TONES) {
            sm.stop(tone.get().getLocation(), src);
        }
    }

    /**
     * Applies the configured siren / EAS volume: an alert played at a non-unity multiplier is
     * replaced by an {@link AlertSoundInstance} carrying that volume. At 1.0 nothing is touched.
     */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance s = event.getSound();
        if (s == null) return;
        ResourceLocation loc = s.getLocation();
        boolean siren = loc.equals(ModSounds.TORNADO_SIREN.get().getLocation());
        SoundEvent easEv = easEvent(loc);
        if (!siren && easEv == null) return;
        // a new EAS tone stops any tone already playing, so only one plays at a time
        if (easEv != null) stopPlayingEas(Minecraft.getInstance());
        float mul = siren ? WeatherConfig.sirenVolume() : WeatherConfig.easVolume();
        // The volume is compared with a tolerance, since the configured float may not be exactly
        // 1.0.
        if (Math.abs(mul - 1f) < 0.001) return; // 1.0: vanilla play unchanged
        event.setSound(new AlertSoundInstance(
                siren ? ModSounds.TORNADO_SIREN.get() : easEv, SoundSource.BLOCKS,
                mul, 256f, s.getX(), s.getY(), s.getZ()));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Lightning ticks before the null and pause checks, so it runs even with no world loaded
        // or while paused.
        ClientLightning.tick();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Nothing past here runs without a player and level, or while the game is paused.
        if (player == null || mc.level == null || mc.isPaused()) return;
        // Cycle the cloud renderer: ray-marched → billboard → off → ...
        while (ModKeyMappings.TOGGLE_CLOUD_MODE.consumeClick()) {
            WeatherConfig.CloudRenderMode[] modes = WeatherConfig.CloudRenderMode.values();
            WeatherConfig.CloudRenderMode cur = WeatherConfig.cloudRenderMode();
            // Wrapping on the ordinal means the cycle order follows the enum's declaration order.
            WeatherConfig.CloudRenderMode next = modes[(cur.ordinal() + 1) % modes.length];
            WeatherConfig.CLIENT.cloudRenderMode.set(next);
            // This switch expression must cover every CloudRenderMode. A new constant needs a case
            // here or the code will not compile.
            String s =
                    switch (next) {
                        case RAYMARCHED -> "Ray-marched";
                        case BILLBOARD -> "Billboard";
                        case OFF -> "Off";
                    };
            player.displayClientMessage(Component.literal("Cloud mode: " + s), true);
        }
        while (ModKeyMappings.DEBUG_VIEW_NEXT.consumeClick()) {
            stepDebugView(player, 1);
        }
        while (ModKeyMappings.DEBUG_VIEW_PREV.consumeClick()) {
            stepDebugView(player, -1);
        }
        // Debug overlay toggle: off remembers the current view and sets it to 0, on restores it.
        while (ModKeyMappings.DEBUG_TOGGLE.consumeClick()) {
            boolean on = !WeatherHudOverlay.debugHud;
            WeatherHudOverlay.debugHud = on;
            if (on) {
                // A remembered view of 0 restores nothing, so the debug view stays at 0.
                if (rememberedView > 0) WeatherConfig.CLIENT.weatherDebugView.set(rememberedView);
            } else {
                rememberedView = (int) WeatherConfig.weatherDebugView();
                WeatherConfig.CLIENT.weatherDebugView.set(0);
            }
            player.displayClientMessage(
                    Component.literal("Weather debug " + (on ? "on" : "off")
                            + (on && rememberedView > 0 ? " (view " + rememberedView + ")" : "")),
                    true);
        }
        while (ModKeyMappings.OPEN_SETTINGS.consumeClick()) {
            ModList.get().getModContainerById("dordazo").ifPresent(mod ->
                    mc.setScreen(new ConfigurationScreen(mod, mc.screen)));
        }
        // Weather disabled in this world: zero the wind and skip everything else. The keys above
        // act in every world.
        if (!WeatherConfig.weatherIn(mc.level)) {
            // The chained assignment sets all four wind values to 0.
            ClientWeatherState.windX = ClientWeatherState.windZ
                    = ClientWeatherState.windSpeed = ClientWeatherState.windDir = 0f;
            // Obstruction lights still pulse here; their clock runs only in this tick.
            ObstructionLights.tick(mc);
            return;
        }

        // Handheld anemometer: once per second, show the wind at the player's position on the
        // action bar while either hand holds one.
        if (mc.level.getGameTime() % 20 == 0
                && (player.getMainHandItem().is(ModItems.HANDHELD_ANEMOMETER.get())
                        || player.getOffhandItem().is(ModItems.HANDHELD_ANEMOMETER.get()))) {
            float windMs = RadarField.windSpeed(
                    ClientWeatherState.clouds(), ClientWeatherState.tornadoes, player.getX(), player.getZ(),
                    ClientWeatherState.windDir, ClientWeatherState.windSpeed, mc.level.getGameTime());
            player.displayClientMessage(Component.literal(
                    "Wind: " + WeatherConfig.formatSpeed(windMs)), true);
        }

        // Ground storm at the player: GroundStorm.at picks the kind from local wind (mph),
        // temperature and precipitation; the shown storm's strength eases toward its target and
        // only swaps to a new kind once the old one has faded out.
        float locMs = RadarField.windSpeed(
                ClientWeatherState.clouds(), ClientWeatherState.tornadoes, player.getX(), player.getZ(),
                ClientWeatherState.windDir, ClientWeatherState.windSpeed, mc.level.getGameTime());
        // Converts metres per second to miles per hour; GroundStorm.at takes mph.
        float locMph = locMs * 2.23694f;
        // cycloneEyeFactor damps precipitation inside a cyclone's eye
        float pAt = Math.max(CloudField.precip(player.getX(), player.getZ()),
                RadarField.stormPrecip(
                        ClientWeatherState.clouds(), player.getX(), player.getZ()))
                * RadarField.cycloneEyeFactor(player.getX(), player.getZ());

        GroundStorm.Kind kind = GroundStorm.at(mc.level, player.blockPosition(), locMph,
                ClientWeatherState.temperatureC, pAt);
        float target = GroundStorm.strength(kind, locMph, pAt);
        // A different kind is never swapped in while the old one is visible. The shown storm first
        // fades to zero, so dust never turns straight into snow.
        if (kind != ClientWeatherState.surfaceStorm) target = 0f; // zone left: ramp down before swapping
        float cur = ClientWeatherState.surfaceStormStrength;
        // Each tick closes 3.5% of the remaining gap. From 0 toward 1 this gives 0.035, then about
        // 0.069, and the strength only approaches the target without reaching it.
        cur += (target - cur) * 0.035f; // ease toward the target (ramp up or down)
        // The kind is only swapped once the strength drops below 0.004. Strength is then reset to
        // exactly 0, so the new kind ramps up from nothing.
        if (kind != ClientWeatherState.surfaceStorm && cur < 0.004f) {
            ClientWeatherState.surfaceStorm = kind;
            cur = 0f;
        }
        ClientWeatherState.surfaceStormStrength = cur;
        spawnSurfaceStormGrains(mc, player, ClientWeatherState.surfaceStorm, cur);

        BlockLightGrid.tick(mc);
        BeaconBeams.tick(mc);
        ObstructionLights.tick(mc);
        FarLightVolume.tick(mc);

        // Step wetness toward its target by wetnessStep, landing exactly on the target.
        float wv = ClientWeatherState.wetness;
        float wt = ClientWeatherState.wetnessTarget;
        if (wv != wt) {
            float step = ClientWeatherState.wetnessStep;
            float nv = wv + step;
            // A step that would overshoot lands exactly on the target. A step with the wrong sign
            // snaps at once, and so does a zero step, so wetness can never stall. Example: 0.9
            // toward 1.0 with step 0.25 gives 1.15, which is clamped to 1.0.
            if ((step > 0f && nv > wt) || (step < 0f && nv < wt) || step == 0f) nv = wt;
            ClientWeatherState.wetness = nv;
        }

        // Mirror world time, cloud scroll, wind and wetness into CloudField.
        CloudField.worldTime = mc.level.getGameTime();
        CloudField.scrollX = ClientWeatherState.cloudScrollX;
        CloudField.scrollZ = ClientWeatherState.cloudScrollZ;
        CloudField.windAngle = ClientWeatherState.windDir;
        CloudField.windSpeed = ClientWeatherState.windSpeed;
        CloudField.wetness = ClientWeatherState.wetness;
        // This counts every tick, including before the first sync. The drift below multiplies by
        // it, so an unreset count pushes the clouds far ahead.
        ClientWeatherState.ticksSinceSync++; // feeds the cloud drift below

        TornadoSmoother.tick(mc);
        RainStreakRenderer.tick(mc);

        // Turn vanilla clouds off when configured to hide them.
        if (WeatherConfig.hideVanillaClouds() && WeatherConfig.passiveClouds()
                && mc.options.cloudStatus().get() != CloudStatus.OFF) {
            // This overwrites the player's cloud option on every tick while the condition holds,
            // so setting it back in the options has no lasting effect.
            mc.options.cloudStatus().set(CloudStatus.OFF);
        }

        // Everything below depends on synced scroll and wind, so it waits for the first sync.
        if (!ClientWeatherState.synced) return; // wait for the server's first sync

        // Cloud drift: the scroll target is the last synced scroll plus the drift along windDir
        // since that sync (speed clamped to 0.2..0.5). The prev copy keeps last tick for frame
        // interpolation.
        double dir = ClientWeatherState.windDir;
        // Example: windSpeed 0.3 and drift factor 1 give perTick 0.75, so 40 ticks after a sync
        // the clouds are 30 blocks downwind.
        double speed = Math.max(0.2, Math.min(ClientWeatherState.windSpeed, 0.5));
        double perTick = speed * 2.5 * ClientWeatherState.cloudDriftFactor;
        double ahead = perTick * ClientWeatherState.ticksSinceSync;
        double targetX = ClientWeatherState.syncScrollX + Math.cos(dir) * ahead;
        double targetZ = ClientWeatherState.syncScrollZ + Math.sin(dir) * ahead;
        // More than 64 blocks off: jump there without interpolating.
        boolean snap = Math.abs(targetX - ClientWeatherState.cloudScrollX) > 64.0
                || Math.abs(targetZ - ClientWeatherState.cloudScrollZ) > 64.0;
        ClientWeatherState.cloudScrollPrevX = snap ? targetX : ClientWeatherState.cloudScrollX;
        ClientWeatherState.cloudScrollPrevZ = snap ? targetZ : ClientWeatherState.cloudScrollZ;
        ClientWeatherState.cloudScrollX = targetX;
        ClientWeatherState.cloudScrollZ = targetZ;

        Vec3 p = player.position();
        // Local precipitation: the stronger of the cloud field and the storms, damped in a cyclone eye.
        float precip = Math.max(CloudField.precip(p.x, p.z),
                RadarField.stormPrecip(ClientWeatherState.clouds(), p.x, p.z))
                * RadarField.cycloneEyeFactor(p.x, p.z);

        if (precip < 0.05f) return; // no precipitation here
        float cloudBase = CloudField.baseAltitude(p.x, p.z);
        if (p.y > cloudBase + 8f) return; // above the cloud deck

        BlockPos pos = player.blockPosition();
        if (!mc.level.getBiome(pos).value().hasPrecipitation()) return;

        // Precipitation falls as snow at or below 0 °C.
        boolean snow = ClientWeatherState.temperatureC <= 0f;
        RandomSource rng = player.getRandom();

        float rainLeanX = ClientWeatherState.precipLeanX(2.4f);
        float rainLeanZ = ClientWeatherState.precipLeanZ(2.4f);
        float snowLeanX = ClientWeatherState.precipLeanX(1.2f);
        float snowLeanZ = ClientWeatherState.precipLeanZ(1.2f);

        int count;
        // Example: precip 0.5 gives 0.25 * 340 + 24 = 109 rain streaks, or 43 snowflakes, before
        // the budget scaling.
        if (snow) count = (int) (precip * precip * 130 + precip * 22);
        else count = (int) (precip * precip * 340 + precip * 48);
        // scale by the client-particle budget (256 = 1.0)
        count = Math.round(count * (WeatherConfig.maxClientParticles() / 256f));
        for (int i = 0; i < count; i++) {
            double ox = (rng.nextDouble() - 0.5) * 30;
            double oz = (rng.nextDouble() - 0.5) * 30;
            double oy = 6 + rng.nextDouble() * 12;
            int spawnSurf = RainStreakRenderer.surfaceAt(mc, p.x + ox, p.z + oz);
            // Columns whose surface is above the spawn height are skipped, so nothing spawns
            // inside terrain or under an overhang.
            if (p.y + oy < spawnSurf) continue;
            if (snow) {
                // snow: wind tilt with a slow fall
                double vx = snowLeanX + (rng.nextDouble() - 0.5) * 0.12;
                double vz = snowLeanZ + (rng.nextDouble() - 0.5) * 0.12;
                RainStreakRenderer.spawnSnow(p.x + ox, p.y + oy, p.z + oz, vx, -0.25 - rng.nextDouble() * 0.12, vz, rng);
            } else {
                // rain: wind lean with a fast fall
                double vx = rainLeanX + (rng.nextDouble() - 0.5) * 0.16;
                double vz = rainLeanZ + (rng.nextDouble() - 0.5) * 0.16;
                RainStreakRenderer.spawnRain(
                        p.x + ox, p.y + oy, p.z + oz, vx, -1.5 - rng.nextDouble() * 0.5, vz, rng);
            }
        }

        // Hail: sparse fast streaks over the rain in heavy precipitation (precip >= 0.8),
        // spawned from a higher band.
        if (!snow && precip >= 0.80f) {
            // Example: precip 0.9 gives dens 0.5, so 16 hail streaks at a budget of 256. At precip
            // 1.0 there are 29.
            float dens = Mth.clamp((precip - 0.80f) / 0.20f, 0f, 1f);
            int hailCount = Math.round((3 + dens * 26) * (WeatherConfig.maxClientParticles() / 256f));
            for (int i = 0; i < hailCount; i++) {
                double ox = (rng.nextDouble() - 0.5) * 30;
                double oz = (rng.nextDouble() - 0.5) * 30;
                // Hail starts 16 to 32 blocks up, above the 6 to 18 block rain band.
                double oy = 16 + rng.nextDouble() * 16;
                int spawnSurf = RainStreakRenderer.surfaceAt(mc, p.x + ox, p.z + oz);
                if (p.y + oy < spawnSurf) continue;
                double vx = rainLeanX * 0.6 + (rng.nextDouble() - 0.5) * 0.10;
                double vz = rainLeanZ * 0.6 + (rng.nextDouble() - 0.5) * 0.10;
                RainStreakRenderer.spawnHail(
                        p.x + ox, p.y + oy, p.z + oz, vx, -2.6 - rng.nextDouble() * 0.8, vz, rng);
            }
        }
    }
}
