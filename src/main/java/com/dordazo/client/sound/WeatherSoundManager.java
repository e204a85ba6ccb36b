/*
 * Drives client weather audio once per client tick. Five looping beds for wind, rain and tornado
 * roar have their targets set from the player's wind speed, precipitation, shelter and distance to
 * tornadoes. onLightning records each strike id once and queues a Pending thunderclap with a
 * distance-based delay, and onClientTick counts those delays down and plays each one when it runs
 * out. Having no player or level, or a level with weather off, clears the seen-strike set. Pausing
 * freezes both the beds and the countdown.
 */
package com.dordazo.client.sound;

import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.client.radar.RadarField;
import com.dordazo.config.WeatherConfig;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class WeatherSoundManager {

    private WeatherSoundManager() {}

    // looping beds
    private static LoopSound normalWind, highWind;
    /**
     * ensure replaces any of these when the sound manager no longer reports it active.
     */
    private static LoopSound lightRain, heavyRain;
    private static LoopSound tornadoWind;

    /** Smooth band: ramps 0→1 over [inA,inB], stays 1, then ramps 1→0 over [outA,outB]. */
    private static float band(float v, float inA, float inB, float outA, float outB) {
        // For example, take v = 22 with bounds 18, 26, 54, 62: up is 0.5 and down is 1, so the
        // result is 0.5. At v = 58, up is 1 and down is 0.5.
        float up = Mth.clamp((v - inA) / (inB - inA), 0.0f, 1.0f);
        float down = 1.0f - Mth.clamp((v - outA) / (outB - outA), 0.0f, 1.0f);
        return Math.min(up, down);
    }

    // lightning seen once each (size-limited); delayed thunder queue
    private static final Set<Integer> THUNDERED = new HashSet<>();
    /**
     * The delay is a one-element array so the tick loop can decrement it in place inside an
     * otherwise immutable record.
     */
    private record Pending(SoundEvent sound, double x, double y, double z, float vol, int[] delay) {}
    private static final List<Pending> PENDING = new ArrayList<>();
    private static final RandomSource RNG = RandomSource.create();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !WeatherConfig.weatherIn(mc.level)) {
            THUNDERED.clear();
            return;
        }
        // Returning here, before ensureLoops and the thunder loop, leaves targets and queued
        // delays untouched while paused.
        if (mc.isPaused()) return;
        ensureLoops(mc);

        Vec3 p = mc.player.position();
        float depth = (float) (mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING,
            mc.player.getBlockX(), mc.player.getBlockZ()) - p.y);
        // Depth is the top motion-blocking block minus the player's y. A depth of 8 or less gives
        // 1, a depth of 16.5 gives 0.5, and 25 or more gives 0.
        float open = 1.0f - Mth.clamp((depth - 8f) / 17f, 0f, 1f);   // 1 outdoors ↔ 0 deep indoors

        // The wind components are scaled by 20 per second and then by 2.23694 into mph. For
        // example, a magnitude of 1.0 gives 20 and about 44.7 mph, which sits fully inside the
        // normal-wind band.
        float windMs = (float) Math.sqrt(ClientWeatherState.windX * ClientWeatherState.windX
            + ClientWeatherState.windZ * ClientWeatherState.windZ) * 20f;
        float mph = windMs * 2.23694f;
        // normal wind fades out as high wind fades in; above that the tornado roar takes over
        normalWind.target = band(mph, 18f, 26f, 54f, 62f) * open;
        highWind.target = band(mph, 54f, 66f, 112f, 122f) * open;
        // The roar ramps in from 112 to 130 mph, beyond where highWind has faded out.
        float windRoar = Mth.clamp((mph - 112f) / 18f, 0f, 1f) * open;

        float precip = Math.max(CloudField.precip(p.x, p.z),
                RadarField.stormPrecip(ClientWeatherState.clouds(), p.x, p.z))
            * RadarField.cycloneEyeFactor(p.x, p.z);
        boolean snowing = ClientWeatherState.temperatureC <= 0f;
        boolean dry = !mc.level.getBiome(mc.player.blockPosition()).value().hasPrecipitation();
        boolean above = p.y > CloudField.baseAltitude(p.x, p.z) + 8f;
        boolean noRain = snowing || dry || above;
        // Heavy rain ramps over precip 0.45 to 0.85, and light rain ramps over 0.05 to 0.35
        // reduced by (1 − heavy). At precip 0.65 outdoors, both come out at 0.5.
        float heavy = noRain ? 0f : Mth.clamp((precip - 0.45f) / 0.40f, 0f, 1f) * open;
        float light = noRain ? 0f : Mth.clamp((precip - 0.05f) / 0.30f, 0f, 1f) * (1f - heavy) * open;
        heavyRain.target = heavy;
        lightRain.target = light;

        float tornado = 0f;
        for (TornadoSnapshot t : ClientWeatherState.tornadoes) {
            // The horizontal distance gives a proximity that drops to 0 at 140 blocks, scaled by
            // intensity + 0.3 and then clamped. For example, d = 70 with intensity 0.5 gives 0.4.
            // The loudest tornado wins.
            double d = Math.sqrt((t.x() - p.x) * (t.x() - p.x) + (t.z() - p.z) * (t.z() - p.z));
            tornado = Math.max(tornado, Mth.clamp(1f - (float) (d / 140.0), 0f, 1f)
                * Mth.clamp(t.intensity() + 0.3f, 0f, 1f));
        }
        tornadoWind.target = Math.max(tornado, windRoar);

        // fire delayed thunder
        var it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pd = it.next();
            // Because the decrement comes first, an entry queued with delay 0 plays on the next
            // tick.
            if (--pd.delay[0] <= 0) {
                // This gives a random pitch within ±1 semitone, roughly 0.944 to 1.059.
                float semi = (float) Math.pow(2.0, ((RNG.nextDouble() * 2.0 - 1.0)) / 12.0);
                // place the sound 4 blocks from the player in the direction of the strike
                LocalPlayer lp = mc.player;
                double ox = pd.x, oy = pd.y, oz = pd.z;
                if (lp != null) {
                    double vx = pd.x - lp.getX(), vy = pd.y - lp.getEyeY(), vz = pd.z - lp.getZ();
                    double len = Math.sqrt(vx * vx + vy * vy + vz * vz);
                    // A strike at the player's eyes keeps its own position instead of dividing by
                    // a near-zero length.
                    if (len > 1.0e-3) {
                        double k = 4.0 / len;
                        ox = lp.getX() + vx * k;
                        oy = lp.getEyeY() + vy * k;
                        oz = lp.getZ() + vz * k;
                    }
                }
                float tv = WeatherConfig.thunderVolume();
                // A thunder volume of 0 skips playback, but the entry is still removed below.
                if (tv > 0f) {
                    mc.getSoundManager().play(new SimpleSoundInstance(pd.sound, SoundSource.WEATHER,
                        Math.min(pd.vol * tv, 1f), semi, RNG, ox, oy, oz));
                }
                it.remove();
            }
        }
    }

    private static void ensureLoops(Minecraft mc) {
        normalWind = ensure(mc, normalWind, ModSounds.NORMAL_WIND.get());
        highWind = ensure(mc, highWind, ModSounds.HIGH_WIND.get());
        lightRain = ensure(mc, lightRain, ModSounds.LIGHT_RAIN.get());
        heavyRain = ensure(mc, heavyRain, ModSounds.HEAVY_RAIN.get());
        tornadoWind = ensure(mc, tornadoWind, ModSounds.TORNADO_WIND.get());
    }

    /**
     * A new loop starts near silent and glides to the target that onClientTick sets later in the
     * same tick.
     */
    private static LoopSound ensure(Minecraft mc, LoopSound cur, SoundEvent sound) {
        if (cur != null && mc.getSoundManager().isActive(cur)) return cur;
        LoopSound s = new LoopSound(sound);
        mc.getSoundManager().play(s);
        return s;
    }

    /** Schedule a distance-delayed thunderclap for a lightning strike. */
    public static void onLightning(int entityId, Vec3 pos) {
        // A strike id that is already in the set is ignored, so each strike schedules at most one
        // clap.
        if (!THUNDERED.add(entityId)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        double dist = mc.player.position().distanceTo(pos);
        boolean close = dist < 256.0;
        SoundEvent sound = close ? ModSounds.THUNDER_CLOSE.get() : ModSounds.THUNDER_FAR.get();
        // The volume is 1 at the strike and 0.5 at 700 blocks. The 0.012 cutoff drops strikes
        // beyond roughly 13,200 blocks.
        float vol = (float) (1.0 / (1.0 + Math.pow(dist / 700.0, 1.5)));
        if (vol < 0.012f) return;
        double blocksPerTick = Math.max(0.5, WeatherConfig.soundSpeedMps() / 20.0);  // speed-of-sound delay
        // For example, at 343 m/s one tick covers 17.15 blocks, so a strike 343 blocks away plays
        // after 20 ticks. The delay is capped at 1200 ticks.
        int delay = (int) Mth.clamp(dist / blocksPerTick, 0.0, 1200.0);
        PENDING.add(new Pending(sound, pos.x, pos.y, pos.z, vol, new int[]{delay}));
        // This keeps the set bounded, but once it is cleared an id that was seen before would be
        // accepted again.
        if (THUNDERED.size() > 256) THUNDERED.clear();
    }
}
