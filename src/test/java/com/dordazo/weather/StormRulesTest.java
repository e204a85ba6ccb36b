/*
 * Runs the storm rules in fresh worlds. The level, the manager, the config setter and the block
 * helpers are shared from StormJobsTest, and its resetConfig runs after each test. Most tests set
 * config values, issue weather commands and advance ticks. They then count blocks, read player
 * health or freezing, or inspect the manager's cyclones and cells. Pure functions such as
 * GroundStorm.at and strength are called directly with chosen numbers.
 */
package com.dordazo.weather;

import static com.dordazo.StormJobsTest.carpet;
import static com.dordazo.StormJobsTest.count;
import static com.dordazo.StormJobsTest.level;
import static com.dordazo.StormJobsTest.mgr;
import static com.dordazo.StormJobsTest.set;
import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.Game;
import com.dordazo.block.SandLayerBlock;
import com.dordazo.StormJobsTest;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.TumbleweedEntity;
import com.dordazo.registry.ModBlocks;
import com.dordazo.registry.ModEntities;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the storm jobs rest on: ground storms and layers, snow melt, storm wind on blocks, shelter, cyclone placement, the daily quota, terrain heights over the sea. */
class StormRulesTest {
    @AfterEach
    void resetConfig() {
        // A throwaway StormJobsTest instance is used only to reach its reset logic.
        new StormJobsTest().resetConfig();
    }

    @Test
    void groundStormKindFollowsColdRainWindAndADryHotBiome() {
        Game.newWorld();
        // In the new world, x 512 lies in the dry hot desert and the origin in rainy plains.
        BlockPos desert = new BlockPos(512, 65, 0), plains = new BlockPos(0, 65, 0);
        assertEquals(GroundStorm.Kind.SAND, GroundStorm.at(level(), desert, 50f, 30f, 0f));
        // The 0.7 downpour alone raises sand at a wind of 5, while the next line's 30 with 0.3
        // does not.
        assertEquals(GroundStorm.Kind.SAND, GroundStorm.at(level(), desert, 5f, 30f, 0.7f), "a downpour raises sand without wind");
        assertEquals(GroundStorm.Kind.NONE, GroundStorm.at(level(), desert, 30f, 30f, 0.3f));
        assertEquals(GroundStorm.Kind.NONE, GroundStorm.at(level(), plains, 80f, 20f, 0f), "no sand where it rains");
        // Cold wins over the desert: -5 gives a blizzard where 30 gave sand.
        assertEquals(GroundStorm.Kind.BLIZZARD, GroundStorm.at(level(), desert, 50f, -5f, 0.2f), "cold comes first");
        assertEquals(GroundStorm.Kind.BLIZZARD, GroundStorm.at(level(), plains, 0f, -5f, 0.65f));
        assertEquals(GroundStorm.Kind.NONE, GroundStorm.at(level(), plains, 80f, -5f, 0.1f), "a blizzard needs snow falling");
        // Sand strength is 0 at 40 and 1 at 64. Blizzard strength at 0.7 with no wind is 0.5.
        assertEquals(0f, GroundStorm.strength(GroundStorm.Kind.SAND, 40f, 0f));
        assertEquals(1f, GroundStorm.strength(GroundStorm.Kind.SAND, 64f, 0f));
        assertEquals(0.5f, GroundStorm.strength(GroundStorm.Kind.BLIZZARD, 0f, 0.7f), 1e-5f);
        assertEquals(0f, GroundStorm.strength(GroundStorm.Kind.NONE, 200f, 1f));
    }

    @Test
    void sandLayersStopAtTheCapKeepOffCactusAndCrumbleWithTheirGround() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.surfaceLayerRate, 200);
        set(WeatherConfig.SERVER.surfaceLayerRadius, 16);
        set(WeatherConfig.SERVER.maxSurfaceLayers, 3);
        // Cacti go at x 506, 510, 514 and 518 on z 0.
        for (int x = 506; x <= 518; x += 4) level().setBlock(new BlockPos(x, 65, 0), Blocks.CACTUS.defaultBlockState(), 3);
        // Tornadoes are off, so only the supercell's sand storm lays layers during the 300 ticks.
        Game.run("/tp 512 65 0", "/dordazo weather 1", "/dordazo supercell", "tick 300");
        int layers = 0;
        BlockPos drift = null;
        // Scans a 33 × 33 square around x 512 at y 65 and remembers the last drift for the crumble
        // check.
        for (int x = 496; x <= 528; x++) for (int z = -16; z <= 16; z++) {
            BlockState s = level().getBlockState(new BlockPos(x, 65, z));
            if (!s.is(ModBlocks.SAND_LAYER.get())) continue;
            layers++;
            drift = new BlockPos(x, 65, z);
            assertTrue(s.getValue(SandLayerBlock.LAYERS) <= 3, "capped");
        }
        assertTrue(layers > 100, "piled: " + layers);
        // Each odd column from 505 to 519 is beside a cactus, so each must stay air.
        for (int x = 505; x <= 519; x += 2) assertTrue(level().getBlockState(new BlockPos(x, 65, 0)).isAir(), "not against a cactus");
        // Removing the ground under a drift must also remove the drift.
        level().setBlock(drift.below(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level().getBlockState(drift).isAir(), "no ground, no drift");
    }

    @Test
    void warmRainMeltsSnowLayersAndBlocksButTheColdDoesNot() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.rainMeltRate, 100);
        set(WeatherConfig.SERVER.surfaceLayerRadius, 4);
        Game.run("/tp 2000 65 2000", "/dordazo clear");
        // A snow carpet around 2000, 2000 plus one full snow block, counted before the warm storm.
        carpet(Blocks.SNOW, 2000, 2000, 4);
        level().setBlock(new BlockPos(2001, 65, 2001), Blocks.SNOW_BLOCK.defaultBlockState(), 3);
        int snow = count(Blocks.SNOW, 2000, 2000, 4);
        Game.run("/dordazo weather 1", "/dordazo supercell natural", "tick 200");
        // Fewer than half the layers may remain after 200 ticks at melt rate 100.
        assertTrue(count(Blocks.SNOW, 2000, 2000, 4) < snow / 2, "layers melt in warm rain");
        assertFalse(level().getBlockState(new BlockPos(2001, 65, 2001)).is(Blocks.SNOW_BLOCK), "the snow block slumps");
        // The snowy plains are too cold to melt.
        Game.run("/tp -512 66 0", "/dordazo clear", "/dordazo supercell natural");
        // The snow count in the snowy plains may only stay the same or grow.
        int cold = count(Blocks.SNOW, -512, 0, 16);
        Game.run("tick 200");
        assertTrue(count(Blocks.SNOW, -512, 0, 16) >= cold);
    }

    @Test
    void stormWindStripsPlantsAndRipsWhatItBeatsButNeverWildGround() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.cycloneSpawnDistance, 2000);
        set(WeatherConfig.SERVER.stormBlockDamage, false);
        // Leaves and short grass cover a radius-40 square. Grass blocks are counted too, to show
        // the ground is left alone.
        carpet(Blocks.OAK_LEAVES, 0, 0, 40);
        carpet(Blocks.SHORT_GRASS, 1, 1, 40);
        int leaves = count(Blocks.OAK_LEAVES, 0, 0, 40), grass = count(Blocks.SHORT_GRASS, 0, 0, 40);
        int ground = count(Blocks.GRASS_BLOCK, 0, 0, 40);
        Game.run("/gamemode creative", "/dordazo cyclone 5 instant", "tick 100");
        // With storm block damage off, 100 ticks must leave the leaf count unchanged.
        assertEquals(leaves, count(Blocks.OAK_LEAVES, 0, 0, 40), "storm damage off");
        set(WeatherConfig.SERVER.stormBlockDamage, true);
        Game.run("tick 300");
        assertTrue(count(Blocks.OAK_LEAVES, 0, 0, 40) < leaves, "leaves ripped");
        // More than 20 plants must go, not just a few.
        assertTrue(count(Blocks.SHORT_GRASS, 0, 0, 40) < grass - 20, "plants stripped");
        assertEquals(ground, count(Blocks.GRASS_BLOCK, 0, 0, 40), "the wild ground stays");
    }

    @Test
    void shelterTakesMostOfTheSkyAndBlizzardFreezeStopsAtTheCap() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.windDamageThresholdMph, 5.0);
        set(WeatherConfig.SERVER.hailDamage, 0.0);
        ServerPlayer p = Main.player();
        // A 3x3 roof leaves 16 of the 25 columns open: still exposed.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level().setBlock(new BlockPos(x, 68, z), Blocks.STONE.defaultBlockState(), 3);
        // At a 5 mph threshold the supercell's wind hurts the player under the small roof.
        Game.run("/dordazo weather 1", "/dordazo supercell", "tick 100");
        assertTrue(p.getHealth() < 20f, "a small roof does not shelter");
        set(WeatherConfig.SERVER.windDamageThresholdMph, 0.0);
        // Health is reset to full before the player moves away from the roof.
        p.setHealth(20f);
        Game.run("/tp 20 65 20", "tick 100");
        assertEquals(20f, p.getHealth(), "threshold 0 turns wind damage off");
        // In a blizzard the cold builds up to the full freeze and no further; creative players stay warm.
        Game.run("/tp -512 66 0", "/dordazo clear", "/dordazo supercell");
        int most = 0;
        // Sampling every 10 ticks for 600 ticks records the peak frozen ticks. The peak must pass
        // 120 yet never exceed the freeze limit.
        for (int i = 0; i < 60; i++) {
            Game.run("tick 10");
            most = Math.max(most, p.getTicksFrozen());
        }
        assertTrue(most > 120 && most <= p.getTicksRequiredToFreeze(), "most frozen: " + most);
        Game.run("/gamemode creative", "tick 100");
        assertTrue(p.getTicksFrozen() < 10, "thawed: " + p.getTicksFrozen());
    }

    @Test
    void cyclonePlacementOneAtATimeAndItsEyeStaysInsideIt() {
        Game.newWorld();
        set(WeatherConfig.SERVER.cycloneSpawnDistance, 2000);
        Game.run("/dordazo cyclone 1 instant");
        Cyclone first = mgr().cyclones().get(0);
        // A spawn distance of 2000 at the expected 60% gives 1200 blocks from 0.5, 0.5, within one
        // block.
        assertEquals(1200, Math.hypot(first.x - 0.5, first.z - 0.5), 1, "forced 60% of the reach away");
        // A forced cyclone must be at least category 1 and not in the warm-ocean environment.
        assertTrue(first.category() >= 1 && first.env != Cyclone.Env.WARM_OCEAN);
        String out = Game.run("/dordazo cyclone custom 1000 100 8000 instant");
        assertEquals(1, mgr().cyclones().size(), "the new one replaces the old");
        assertNotSame(first, mgr().cyclones().get(0));
        // The reply must report a footprint of 1000 and an eye 450 across, smaller than the
        // footprint.
        assertTrue(out.contains("footprint 1000 wide") && out.contains("eye 450 across"), out);
        set(WeatherConfig.SERVER.disableCyclones, true);
        // One tick after switching cyclones off, the manager holds none.
        Game.run("tick 1");
        assertTrue(mgr().cyclones().isEmpty(), "switched off");
    }

    @Test
    void guaranteedSupercellsComeOnWetDaysEvenWithTornadoesOff() {
        Game.newWorld();
        set(WeatherConfig.SERVER.supercellSpawnAttemptSeconds, 1);
        set(WeatherConfig.SERVER.disableTornadoes, true);
        // Dry weather for 1300 ticks, then clear skies. Day time 24000 then begins a new day.
        Game.run("/dordazo weather 0", "tick 1300", "/dordazo clear");
        level().setDayTime(24000);
        Game.run("tick 400");
        // No cell marked guaranteed may appear on the dry day.
        assertTrue(mgr().cells().stream().noneMatch(c -> c.guaranteed), "none planted on a dry day");
        Game.run("/dordazo weather 1", "/dordazo supercell natural", "tick 1300");
        // 48000 begins the next day, which is now wet.
        level().setDayTime(48000);
        Game.run("tick 400");
        assertTrue(mgr().cells().stream().anyMatch(c -> c.guaranteed), "a wet day plants one");
        Game.run("/dordazo supercell", "tick 40");
        // With tornadoes off, even a forced supercell spawns no TornadoEntity.
        for (var e : level().getAllEntities()) assertFalse(e instanceof com.dordazo.entity.TornadoEntity, "but no funnel");
    }

    @Test
    void tumbleweedGivesUpOnceTheStormHasPassed() {
        Game.newWorld();
        TumbleweedEntity t = ModEntities.TUMBLEWEED.get().create(level());
        t.moveTo(20, 65.6, 20, 0, 0);
        level().addFreshEntity(t);
        // Still alive after 60 ticks; two more ticks with no sand storm and it is gone.
        Game.run("tick 60");
        assertTrue(t.isAlive());
        Game.run("tick 2");
        assertFalse(t.isAlive(), "no sand storm here");
    }

    @Test
    void terrainCellsOverTheSeaReadTheWaterSurfaceWhetherTheirChunkIsLoadedOrNot() {
        Game.newWorld();
        Game.run("/tp 0 65 512", "tick 5");
        // The reference is the height of a sea cell near the player, after 5 ticks of loading.
        int loaded = TerrainHeightCache.heightAt(level(), 0, 10);
        // 4100 blocks converted to cell units gives a cell far from the player.
        int farSea = 4100 / TerrainHeightCache.CELL;
        // With false, the call returns Short.MIN_VALUE while the height is pending. drain is
        // called up to 200 times until a value arrives.
        for (int i = 0; i < 200 && TerrainHeightCache.heightAt(level(), farSea, 0, false) == Short.MIN_VALUE; i++) {
            TerrainHeightCache.drain(level());
        }
        // The far cell must read the same water-surface height as the loaded one.
        assertEquals(loaded, TerrainHeightCache.heightAt(level(), farSea, 0, false));
    }
}
