/*
 * Feeds lightning strikes and wind values straight into WeatherSoundManager and steps its tick
 * handler by hand. It then searches the client sound manager's playing sounds to check which sound
 * plays, when it plays, and how loud it is. The thunderAfter and loopTargets helpers wrap this.
 * The alert test instead plays sounds directly and checks how they are replaced. Config values
 * changed in a test are set back in finally blocks.
 */
package com.dordazo.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.Game;
import com.dordazo.client.sound.AlertSoundInstance;
import com.dordazo.client.sound.LoopSound;
import com.dordazo.client.sound.WeatherSoundManager;
import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.junit.jupiter.api.Test;

/** The rules the client sounds rest on: thunder delay and loudness, the wind loop bands, alert volume and EAS replacement. */
class ClientSoundRulesTest {
    /**
     * Strike ids start high and increase with each use, so each strike is new to the manager.
     * Reusing one id is how the duplicate case is tested.
     */
    private static int nextId = 1_900_000;

    /** Client ticks (the sound manager's own tick handler only) until the thunder of a strike this far east plays. */
    private static SoundInstance thunderAfter(double east, int[] ticks) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 p = mc.player.position();
        // The strike is placed due east of the player, so its thunder is matched at x + 4 on the
        // player's z.
        WeatherSoundManager.onLightning(nextId++, p.add(east, 0, 0));
        // The helper gives up after 60 ticks and returns null, which the silencing check relies
        // on.
        for (int t = 1; t <= 60; t++) {
            WeatherSoundManager.onClientTick(new ClientTickEvent.Post());
            for (SoundInstance s : mc.getSoundManager().playingSounds()) {
                // Thunder plays 4 blocks from the player, toward the strike.
                if (s.getLocation().getPath().startsWith("thunder") && Math.abs(s.getX() - (p.x + 4)) < 0.01
                        && Math.abs(s.getZ() - p.z) < 0.01) {
                    // The matched sound is stopped so that a later search cannot find it again.
                    mc.getSoundManager().stop(s);
                    ticks[0] = t;
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    void thunderComesLaterAndSofterWithDistance() {
        Game.newWorld();
        Game.run("tick 1");
        int[] t = new int[1];
        SoundInstance near = thunderAfter(100, t);
        // The delay in ticks is 100 / 343 × 20 ≈ 5.8, and the sound is found at tick 5. At 400
        // blocks the delay is ≈ 23.3 ticks, and the sound is found at tick 23.
        assertEquals(5, t[0], "100 blocks at 343 m/s");
        assertEquals("thunder_close", near.getLocation().getPath());
        // The volume follows 1 / (1 + (d / 700)^1.5). At d = 100, (1/7)^1.5 ≈ 0.054, which gives
        // about 0.949.
        assertEquals(1 / (1 + Math.pow(100 / 700.0, 1.5)), near.getVolume(), 1e-4);
        SoundInstance far = thunderAfter(400, t);
        assertEquals(23, t[0], "400 blocks at 343 m/s");
        // At 400 blocks the far thunder sound is chosen instead of the close one.
        assertEquals("thunder_far", far.getLocation().getPath());
        assertTrue(far.getVolume() < near.getVolume());
    }

    @Test
    void thunderVolumeSettingScalesOrSilencesAndAStrikeThundersOnce() {
        Game.newWorld();
        Game.run("tick 1");
        int[] t = new int[1];
        try {
            WeatherConfig.CLIENT.thunderVolume.set(50);
            // At 50 % the same formula is halved. At 0 % no thunder plays within the 60 ticks, so
            // the helper returns null.
            assertEquals(0.5 / (1 + Math.pow(100 / 700.0, 1.5)), thunderAfter(100, t).getVolume(), 1e-4);
            WeatherConfig.CLIENT.thunderVolume.set(0);
            assertNull(thunderAfter(100, t));
        } finally {
            // The setting is set back to 100 rather than to a read default.
            WeatherConfig.CLIENT.thunderVolume.set(100);
        }
        // A strike seen twice (same id) thunders once.
        Minecraft mc = Minecraft.getInstance();
        // Both calls use the same id, because nextId++ only advances after the second call reads
        // it. The strike lies 100 blocks south, so the thunder is matched at z + 4.
        WeatherSoundManager.onLightning(nextId, mc.player.position().add(0, 0, 100));
        WeatherSoundManager.onLightning(nextId++, mc.player.position().add(0, 0, 100));
        int heard = 0;
        for (int i = 0; i < 10; i++) {
            WeatherSoundManager.onClientTick(new ClientTickEvent.Post());
            for (SoundInstance s : mc.getSoundManager().playingSounds()) {
                if (s.getLocation().getPath().startsWith("thunder") && Math.abs(s.getZ() - (mc.player.getZ() + 4)) < 0.01) {
                    heard++;
                    mc.getSoundManager().stop(s);
                }
            }
        }
        assertEquals(1, heard);
    }

    /** The loop targets after one sound tick with this steady wind (mph) and no tornado. */
    private static float[] loopTargets(float mph) {
        // The real wind is saved and restored around the single sound tick.
        float wx = ClientWeatherState.windX, wz = ClientWeatherState.windZ;
        // The mph value is turned into m/s by dividing by 2.23694 and then divided by 20. For
        // example, 22 mph gives about 0.49.
        ClientWeatherState.windX = mph / 20f / 2.23694f;
        ClientWeatherState.windZ = 0f;
        try {
            WeatherSoundManager.onClientTick(new ClientTickEvent.Post());
        } finally {
            ClientWeatherState.windX = wx;
            ClientWeatherState.windZ = wz;
        }
        float[] out = new float[3];
        // Only LoopSound instances are read, and the targets of the three named loops fill slots
        // 0, 1 and 2. A loop that is not playing leaves its slot at 0.
        for (SoundInstance s : Minecraft.getInstance().getSoundManager().playingSounds()) {
            if (!(s instanceof LoopSound l)) continue;
            switch (s.getLocation().getPath()) {
                case "normalwind" -> out[0] = l.target;
                case "highwind" -> out[1] = l.target;
                case "tornadowind" -> out[2] = l.target;
                default -> { }
            }
        }
        return out;
    }

    @Test
    void windLoopsCrossFadeInTheirBands() {
        Game.newWorld();
        Game.run("tick 1");
        // Tornadoes are cleared so that the wind alone decides the loop targets.
        ClientWeatherState.tornadoes.clear();
        // The normal loop holds 0.5 at 22 mph and fades to 0.25 at 60 mph while the high loop is
        // at 0.5. At 121 mph the normal loop is 0, the high loop 0.1, and the tornado loop 0.5.
        assertArrayEquals(new float[] {0.5f, 0f, 0f}, loopTargets(22f), 1e-3f);
        assertArrayEquals(new float[] {0.25f, 0.5f, 0f}, loopTargets(60f), 1e-3f);
        assertArrayEquals(new float[] {0f, 0.1f, 0.5f}, loopTargets(121f), 1e-3f);
    }

    @Test
    void alertVolumeReplacesTheSoundAndANewEasToneStopsTheOld() {
        Game.newWorld();
        Game.run("tick 1");
        Minecraft mc = Minecraft.getInstance();
        Vec3 p = mc.player.position();
        RandomSource rng = RandomSource.create();
        // With easVolume at 100, the siren at volume 4 must reach the manager unchanged as a
        // SimpleSoundInstance.
        mc.getSoundManager().play(new SimpleSoundInstance(ModSounds.TORNADO_SIREN.get(), SoundSource.BLOCKS, 4f, 1f, rng, p.x, p.y, p.z));
        SoundInstance siren = last(mc);
        assertInstanceOf(SimpleSoundInstance.class, siren, "at 100 % the sound plays unchanged");
        assertEquals(4f, siren.getVolume());
        try {
            WeatherConfig.CLIENT.easVolume.set(40);
            // At 40 %, an EAS warning played 64 blocks east is replaced by an AlertSoundInstance.
            mc.getSoundManager().play(new SimpleSoundInstance(ModSounds.EAS_WARNING.get(), SoundSource.BLOCKS, 4f, 1f, rng, p.x + 64, p.y, p.z));
            SoundInstance first = last(mc);
            assertInstanceOf(AlertSoundInstance.class, first);
            double dy = p.y - mc.player.getEyeY();
            // The expected volume is 40 % times a linear falloff over 256 blocks, measured to the
            // player's eyes. At a flat distance of 64 that is 0.4 × 0.75 = 0.3, slightly less once
            // dy is included.
            assertEquals(0.4f * (1f - (float) Math.sqrt(64 * 64 + dy * dy) / 256f), first.getVolume(), 1e-3f);
            // Playing the clear tone must stop the warning tone that is still active.
            mc.getSoundManager().play(new SimpleSoundInstance(ModSounds.EAS_CLEAR.get(), SoundSource.BLOCKS, 4f, 1f, rng, p.x, p.y, p.z));
            assertFalse(mc.getSoundManager().isActive(first), "the new tone stopped the old one");
            assertTrue(mc.getSoundManager().isActive(last(mc)));
        } finally {
            WeatherConfig.CLIENT.easVolume.set(100);
        }
    }

    /**
     * The most recently started sound is read as the last entry of playingSounds.
     */
    private static SoundInstance last(Minecraft mc) {
        var all = mc.getSoundManager().playingSounds();
        return all.get(all.size() - 1);
    }
}
