/*
 * Tests the tornado rules in a fresh game world for each test. Before each test the setup starts a
 * new world, fetches the overworld's WeatherManager, caps funnel travel at 1 mph and removes the
 * damage delay. After each test the teardown restores the config values the tests change. The
 * funnel helper spawns a fixed-shape tornado on the ground surface. Game.run issues commands and
 * advances ticks, so results are checked only after the stated tick count. Block-damage checks
 * count oak planks in a square at y 65 laid by the planks helper.
 */
package com.dordazo.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.Game;
import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModEntities;
import com.dordazo.weather.WeatherCell;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the tornado jobs rest on: EF rating, wind field, block thresholds, merging, lifetime, radius stop, damage limits. */
class TornadoEntityTest {
    /**
     * Miles per hour in one m/s, used to turn the mph figures below into the m/s the entity
     * methods take.
     */
    static final float MPH = 2.23694f;
    ServerLevel level;
    WeatherManager mgr;

    @BeforeEach
    void world() {
        Game.newWorld();
        level = Main.server().overworld();
        mgr = WeatherManager.get(level);
        // Funnels that stay put and damage at once.
        WeatherConfig.SERVER.tornadoMaxTravelMph.set(1.0);
        WeatherConfig.SERVER.tornadoDamageDelaySeconds.set(0.0);
    }

    @AfterEach
    void resetConfig() {
        WeatherConfig.SERVER.tornadoMaxTravelMph.set(WeatherConfig.SERVER.tornadoMaxTravelMph.getDefault());
        WeatherConfig.SERVER.tornadoDamageDelaySeconds.set(WeatherConfig.SERVER.tornadoDamageDelaySeconds.getDefault());
        WeatherConfig.SERVER.blocksPickedPerTick.set(WeatherConfig.SERVER.blocksPickedPerTick.getDefault());
        WeatherConfig.SERVER.tornadoDamageRange.set(WeatherConfig.SERVER.tornadoDamageRange.getDefault());
        // The border is switched off outright; the test that enables it resets the radius itself.
        WeatherConfig.SERVER.chunkyBorderEnabled.set(false);
        WeatherConfig.SERVER.debrisFlingSpeed.set(WeatherConfig.SERVER.debrisFlingSpeed.getDefault());
    }

    /** A fixed-shape funnel (core = width / 2, full peak) on the ground at x, z. */
    TornadoEntity funnel(double x, double z, float width, float peakMs, int life) {
        TornadoEntity t = ModEntities.TORNADO.get().create(level);
        // Y is the motion-blocking height at the floored column, ignoring leaves, so the funnel
        // stands on the ground surface.
        t.moveTo(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)), z);
        // The tests read back a core radius of width / 2 and the given peak from this call.
        t.initFixed(width, peakMs, 1, life);
        level.addFreshEntity(t);
        return t;
    }

    int planksLeft(int cx, int r) {
        int n = 0;
        // Counts over a (2r+1)² square at y 65, centred on x cx and z 0; r 6 gives 13 × 13 = 169
        // positions.
        for (int x = cx - r; x <= cx + r; x++) for (int z = -r; z <= r; z++) if (level.getBlockState(new BlockPos(x, 65, z)).is(Blocks.OAK_PLANKS)) n++;
        return n;
    }

    void planks(int cx, int r) {
        // Flag 3 makes setBlock update neighbours and notify clients.
        for (int x = cx - r; x <= cx + r; x++) for (int z = -r; z <= r; z++) level.setBlock(new BlockPos(x, 65, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
    }

    @Test
    void efRatingFollowsTheEnhancedFujitaBands() {
        // Pairs of mph and EF rating at both edges of each band, e.g. 85 → EF0 and 86 → EF1, so an
        // off-by-one at any boundary fails.
        int[][] bands = {{64, 0}, {85, 0}, {86, 1}, {110, 1}, {111, 2}, {135, 2}, {136, 3}, {165, 3}, {166, 4}, {200, 4}, {201, 5}, {320, 5}};
        for (int[] b : bands) assertEquals(b[1], TornadoEntity.efFromPeakWind(b[0] / MPH), b[0] + " mph");
    }

    @Test
    void windFieldPeaksAtTheCoreWallAndEndsExactlyAtItsReach() {
        // Width 20 gives a core radius of 10 and a peak of 50 m/s.
        TornadoEntity t = funnel(0.5, 0.5, 20, 50, 1000);
        assertEquals(10f, t.getCoreRadius(), 1e-4f);
        assertEquals(50f, t.windSpeedAt(10), 1e-3f);
        // Inside the core the speed rises linearly: half the radius, 5, gives half the peak, 25.
        assertEquals(25f, t.windSpeedAt(5), 1e-3f);
        assertTrue(t.windSpeedAt(40) < t.windSpeedAt(20));
        // The expected reach is 30 core radii plus 160 blocks: 10 × 30 + 160 = 460.
        double reach = 10 * 30 + 160;
        assertEquals(0f, t.windSpeedAt(reach));
        // The funnel stands at x 0.5, so these two probes sit one block inside the reach and
        // exactly at it.
        double[] in = t.vortexVec(0.5 + reach - 1, 70, 0.5), out = t.vortexVec(0.5 + reach, 70, 0.5);
        assertTrue(Math.abs(in[0]) + Math.abs(in[2]) > 0, "still felt just inside the reach");
        assertArrayEquals(new double[3], out, "nothing at the reach");
        assertTrue(t.vortexVec(5.5, 66, 0.5)[1] > 0, "updraft near the core");
        // East of a counter-clockwise (swirl -1) funnel the wind blows north (-z), and the field
        // wind instruments read agrees.
        double[] east = t.vortexVec(30.5, 66, 0.5);
        // With swirl -1, the z component east of the funnel must be negative, which is northward.
        assertEquals(Math.signum(t.getSwirl()), Math.signum(east[2]));
        Game.run("tick 1");
        // After one tick the instrument wind 30 blocks east must share the field's north-south
        // sign.
        assertEquals(Math.signum(east[2]), Math.signum(WindEngine.windAt(mgr, t.getX() + 30, t.getZ(), level.getGameTime())[1]));
    }

    @Test
    void windRipsListedBlocksAtTheirThresholdReinforcedOnesLaterAndNaturalGroundOnlyWherePlaced() {
        BlockPos pos = new BlockPos(3, 65, 3);
        // The expected plank threshold is 98 mph, and reinforcement adds 30 mph, both converted to
        // m/s. Each pair of calls probes 0.1 m/s either side of the limit.
        float planks = 98 / MPH, bonus = 30 / MPH;
        var state = Blocks.OAK_PLANKS.defaultBlockState();
        assertFalse(TornadoEntity.canWindRip(level, state, planks - 0.1f, pos, mgr));
        assertTrue(TornadoEntity.canWindRip(level, state, planks + 0.1f, pos, mgr));
        mgr.setReinforced(level, pos);
        assertFalse(TornadoEntity.canWindRip(level, state, planks + bonus - 0.1f, pos, mgr));
        assertTrue(TornadoEntity.canWindRip(level, state, planks + bonus + 0.1f, pos, mgr));
        // Bedrock is on no list, so even 1000 m/s does not rip it.
        assertFalse(TornadoEntity.canWindRip(level, Blocks.BEDROCK.defaultBlockState(), 1000f, pos, mgr), "unlisted: immune");
        BlockPos ground = new BlockPos(5, 64, 5);
        var dirt = Blocks.DIRT.defaultBlockState();
        // Dirt at y 64 is natural ground and stays at any speed. Once marked as placed, 80 mph is
        // enough to rip it.
        assertFalse(TornadoEntity.canWindRip(level, dirt, 1000f, ground, mgr), "natural dirt stays");
        mgr.markPlaced(level, ground);
        assertTrue(TornadoEntity.canWindRip(level, dirt, 80 / MPH, ground, mgr), "placed dirt goes");
        assertFalse(TornadoEntity.canWindRip(level, Blocks.AIR.defaultBlockState(), 1000f, ground, mgr));
    }

    @Test
    void mergingAveragesBothThenGainsHalfAndTheHigherRankSurvives() {
        TornadoEntity weak = funnel(0.5, 0.5, 20, 40, 1000);
        // The centres are 8 blocks apart, inside the default merge distance of 16, so the funnels
        // merge within the 40 ticks.
        TornadoEntity strong = funnel(8.5, 0.5, 30, 60, 3000);
        Game.run("tick 40");
        assertTrue(weak.isRemoved(), "the weaker funnel is absorbed");
        assertTrue(strong.isAlive());
        // The peaks average to 50 m/s and then gain half again: 50 × 1.5 = 75.
        assertEquals((40 + 60) / 2f * 1.5f, strong.getPeakWind(), 1e-3f);
        // The widths average to 25, and 25 × 1.5 = 37.5. The core is half the width, 18.75.
        assertEquals((20 + 30) / 2f * 1.5f / 2f, strong.getCoreRadius(), 1e-3f);
        // Only one tornado source remains registered with the manager after the merge.
        assertEquals(1, mgr.tornadoSources().size());
    }

    @Test
    void aFunnelEndsWithItsLifetimeAndRopesOutWhenItsStormIsGone() {
        TornadoEntity shortLived = funnel(0.5, 0.5, 10, 40, 30);
        // With a life of 30 ticks, the funnel is alive after 29 ticks and removed on the 30th.
        Game.run("tick 29");
        assertTrue(shortLived.isAlive());
        Game.run("tick 1");
        assertTrue(shortLived.isRemoved());

        WeatherCell cell = mgr.spawnSupercell(500, 0, 1f);
        TornadoEntity orphan = funnel(500, 0, 10, 40, 24000);
        // Linking the funnel to the supercell means that removing the cell leaves it orphaned.
        orphan.setParentCell(cell.id);
        Game.run("tick 5");
        mgr.cells().remove(cell);
        // 201 ticks is just over 10 s at 20 ticks a second, the limit the assertion names.
        Game.run("tick 201");
        assertTrue(orphan.isRemoved(), "gone within 10 s of its storm");
    }

    @Test
    void aPieceShedByALiveFunnelIsFlungAtTheConfiguredSpeed() {
        // A higher fling speed makes the upward launch clearly exceed 0.1 blocks a tick.
        WeatherConfig.SERVER.debrisFlingSpeed.set(2.0);
        TornadoEntity t = funnel(0.5, 0.5, 10, 40, 1000);
        // Beyond the updraft and below the funnel's foot, so it sheds on its first tick.
        DebrisEntity d = new DebrisEntity(level, Blocks.OAK_PLANKS.defaultBlockState(), t);
        // x 30.5 puts the piece 30 blocks from the funnel centre at x 0.5.
        d.moveTo(30.5, t.getY() - 1.5, 0.5);
        level.addFreshEntity(d);
        Game.run("tick 1");
        assertTrue(d.getDeltaMovement().y > 0.1, "launched upward: " + d.getDeltaMovement());
    }

    @Test
    void radiusStopTakesOnlyFunnelsWithinTheRadius() {
        // The distances from the origin are 99 and 101, either side of the 100 radius.
        TornadoEntity near = funnel(99, 0, 10, 40, 1000);
        TornadoEntity far = funnel(0, 101, 10, 40, 1000);
        assertEquals(1, mgr.stopTornadoes(level, 0, 0, 100));
        assertTrue(near.isRemoved());
        assertFalse(far.isRemoved());
        // A radius of -1 takes the remaining funnel 5000 blocks off on each axis, so a negative
        // radius ignores distance.
        assertEquals(1, mgr.stopTornadoes(level, 5000, 5000, -1));
    }

    @Test
    void terrainIsTornOnlyNearPlayersInsideTheBoundsAndWithinTheBudget() {
        Game.run("/gamemode creative");
        planks(200, 6);
        funnel(200.5, 0.5, 12, 60, 1000);
        // With range 100 no player is close enough, so all 169 planks must survive 20 ticks.
        WeatherConfig.SERVER.tornadoDamageRange.set(100);
        Game.run("tick 20");
        assertEquals(169, planksLeft(200, 6), "no player within the damage range");

        WeatherConfig.SERVER.tornadoDamageRange.set(512);
        WeatherConfig.SERVER.chunkyBorderEnabled.set(true);
        // A border radius of 100 on x leaves the funnel at x 200 outside it, even though the range
        // is widened to 512.
        WeatherConfig.SERVER.chunkyBorderRadiusX.set(100);
        Game.run("tick 20");
        assertEquals(169, planksLeft(200, 6), "outside the border");
        WeatherConfig.SERVER.chunkyBorderEnabled.set(false);
        WeatherConfig.SERVER.chunkyBorderRadiusX.set(WeatherConfig.SERVER.chunkyBorderRadiusX.getDefault());

        // At one block a tick, 5 ticks may take at most 5 planks, and at least one must go.
        WeatherConfig.SERVER.blocksPickedPerTick.set(1);
        Game.run("tick 5");
        int left = planksLeft(200, 6);
        assertTrue(left >= 169 - 5 && left < 169, "one block a tick: " + left);
    }
}
