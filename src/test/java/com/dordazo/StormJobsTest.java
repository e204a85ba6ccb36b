/*
 * Drives storm commands and natural weather through launched worlds, then checks the results in
 * the server's WeatherManager, in the client-side state classes and in the overworld's blocks and
 * entities. The helpers give the overworld and its manager, the live entities of one type, and
 * block counts and carpets in a box. They also find the storm or cloud lying within 20 blocks of a
 * point. Server settings changed through set are recorded in RESETS, and resetConfig runs and
 * clears those records after each test, so that no setting carries into the next one.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.client.ClientLightning;
import com.dordazo.client.ClientTerrainWindow;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.DebrisEntity;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.entity.TumbleweedEntity;
import com.dordazo.registry.ModBlocks;
import com.dordazo.weather.CloudLayer;
import com.dordazo.weather.Cyclone;
import com.dordazo.weather.SquallLine;
import com.dordazo.weather.TerrainHeightCache;
import com.dordazo.weather.WeatherCell;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Storm jobs through the launcher: C3, C4, C5, C7, C9 and W1, W2, W4-W8, W10, E2. */
public class StormJobsTest {
    /**
     * One restorer per set call; every restorer goes back to the spec's default, so the order in
     * which they run does not matter.
     */
    private static final List<Runnable> RESETS = new ArrayList<>();

    /** Sets a server setting for this test; it goes back to its default afterwards. */
    public static <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        // The restorer is queued before the change and restores the default, not the value held
        // before, so a setting changed twice in one test still ends on its default.
        RESETS.add(() -> value.set(value.getDefault()));
        value.set(to);
    }

    @AfterEach
    public void resetConfig() {
        // JUnit runs this after every test, failed ones included, and clearing the list keeps
        // restorers from piling up across tests.
        RESETS.forEach(Runnable::run);
        RESETS.clear();
    }

    public static ServerLevel level() {
        return Main.server().overworld();
    }

    public static WeatherManager mgr() {
        return WeatherManager.get(level());
    }

    static <T extends Entity> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Entities that are no longer alive are skipped.
        for (Entity e : level().getAllEntities()) if (type.isInstance(e) && e.isAlive()) out.add(type.cast(e));
        return out;
    }

    /** Blocks of one kind within r of (x, z), from y 60 to 80. */
    public static int count(Block block, int x, int z, int r) {
        int n = 0;
        // Scans a (2r+1)² square of columns across 21 layers, so r = 40 reads 81 × 81 × 21 =
        // 137,781 block states per call.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) for (int y = 60; y <= 80; y++)
            if (level().getBlockState(new BlockPos(x + dx, y, z + dz)).is(block)) n++;
        return n;
    }

    /** The block on the grass at every other column within r of (x, z). */
    public static void carpet(Block block, int x, int z, int r) {
        // Steps of 2 place (r+1)² blocks at y 65, e.g. 41 × 41 = 1,681 for r = 40; flag 3 both
        // updates neighbours and sends the change to clients.
        for (int dx = -r; dx <= r; dx += 2) for (int dz = -r; dz <= r; dz += 2)
            level().setBlock(new BlockPos(x + dx, 65, z + dz), block.defaultBlockState(), 3);
    }

    static WeatherCell cellAt(double x, double z) {
        // Returns the first storm whose centre lies less than 20 blocks from the point, or null
        // when none is that close.
        for (WeatherCell c : mgr().cells()) if (Math.hypot(c.x - x, c.z - z) < 20) return c;
        return null;
    }

    static CloudLayer cloudAt(double x, double z) {
        for (CloudLayer c : mgr().clouds()) if (Math.hypot(c.x - x, c.z - z) < 20) return c;
        return null;
    }

    @Test
    void c3SupercellIsMatureOverheadAndNaturalOneBuildsUp() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        // Clearing first leaves the new storm as the only one near the spawn (0.5, 0.5), which is
        // the one cellAt and cloudAt must pick.
        assertTrue(Game.run("/dordazo clear", "/dordazo supercell", "tick 1").contains("Spawned a supercell overhead"));
        assertTrue(cellAt(0.5, 0.5).isMature(), "a mature storm");
        assertEquals(1f, cloudAt(0.5, 0.5).formation(), 0.01f, "its cloud fully formed");
        // The natural variant starts a storm that is still weak (intensity under 0.1) with no
        // cloud formed yet.
        assertTrue(Game.run("/dordazo clear", "/dordazo supercell natural", "tick 1").contains("A supercell is forming overhead"));
        WeatherCell young = cellAt(0.5, 0.5);
        CloudLayer cloud = cloudAt(0.5, 0.5);
        assertTrue(young.intensity < 0.1f && cloud.formation() < 0.01f, "a young storm");
        float before = young.intensity;
        Game.run("tick 600");
        // Over 600 ticks the young storm must gain more than 0.1 intensity and its cloud must pass
        // 30% formed, yet the storm must not be mature.
        assertTrue(young.intensity > before + 0.1f && cloud.formation() > 0.3f, "it builds up");
        assertFalse(young.isMature());
    }

    @Test
    void c4SquallLineComesTowardThePlayer() {
        Game.newWorld();
        assertTrue(Game.run("/dordazo squall").contains("Squall line inbound."));
        SquallLine s = mgr().squalls().get(0);
        double hx = Math.cos(s.heading), hz = Math.sin(s.heading);
        // How far ahead of the line's middle the player stands, along its heading.
        double ahead = (Main.player().getX() - s.x) * hx + (Main.player().getZ() - s.z) * hz;
        // The line starts squallSpawnDistance blocks short of the player along its own heading,
        // give or take one block.
        assertEquals(WeatherConfig.squallSpawnDistance(), ahead, 1.0);
        // IEEEremainder wraps the heading difference into [-π, π], so headings on either side of
        // zero compare correctly; 0.46 rad is about 26°.
        assertTrue(Math.abs(Math.IEEEremainder(s.heading - mgr().windDir(), Math.PI * 2)) <= 0.46, "it runs with the wind");
        Game.run("tick 200");
        double now = (Main.player().getX() - s.x) * hx + (Main.player().getZ() - s.z) * hz;
        // After 200 ticks the gap must have shrunk by 200 × speed, so speed counts blocks per
        // tick; a speed of 0.5, for example, closes 100 blocks.
        assertEquals(ahead - 200 * s.speed, now, 1.0);
        assertEquals(1, ClientWeatherState.squalls().size(), "on the client's radar");
    }

    @Test
    void c5CycloneFormsOverWarmOceanOrSaysThereIsNone() {
        Game.newWorld();
        // A 2000-block reach from spawn lands on the plains, short of the sea 4000 blocks out.
        set(WeatherConfig.SERVER.cycloneSpawnDistance, 2000);
        // Neither the bare command nor one with a category may find an ocean, and neither may add
        // a cyclone.
        assertTrue(Game.run("/dordazo cyclone").contains("No warm ocean within reach to form a cyclone over."));
        assertTrue(Game.run("/dordazo cyclone 3").contains("No warm ocean within reach"));
        assertTrue(mgr().cyclones().isEmpty());
        // With "instant" a category 4 storm is still seeded at this short reach, 1200 blocks out.
        String out = Game.run("/dordazo cyclone 4 instant");
        assertTrue(out.contains("Cyclone seeded 1200 blocks out"), out);
        assertEquals(4, mgr().cyclones().get(0).category());
        // The default reach finds the sea.
        set(WeatherConfig.SERVER.cycloneSpawnDistance, 8000);
        // The output confirms the order of the custom arguments: footprint width 8000, target 150
        // mph and an eye 400 across.
        out = Game.run("/dordazo cyclone custom 8000 150 400");
        assertTrue(out.contains("Tropical depression seeded") && out.contains("footprint 8000 wide, target 150 mph (cat 4), eye 400 across"), out);
        Cyclone c = mgr().cyclones().get(0);
        assertEquals(Cyclone.Env.WARM_OCEAN, c.env);
        assertEquals(0, c.category(), "a depression that grows toward its target");
    }

    @Test
    void c7WeatherSliderEasesTheSkyAndAutoHandsItBack() {
        Game.newWorld();
        Game.run("tick 20");
        // Wetness after 20 ticks of the natural pattern is the starting point of the ease.
        float start = mgr().debugWetness();
        assertTrue(Game.run("/dordazo weather 0.2").contains("Sky moving to 0.20 (clear/sunny)"));
        Game.run("tick 300");
        float mid = mgr().debugWetness();
        // After 300 ticks the value must lie between the start and 0.25, which is more than 0.05
        // above the 0.2 target, so the sky cannot have jumped straight there.
        assertTrue(mid < start && mid > 0.25f, "eased, not snapped: " + start + " -> " + mid);
        Game.run("tick 900");
        // By 1,200 ticks after the command, wetness must sit on the target to within 0.001.
        assertEquals(0.2f, mgr().debugWetness(), 0.001f);
        assertEquals(0.2f, ClientWeatherState.wetness, 0.01f, "the client sky follows");
        assertTrue(Game.run("/dordazo weather auto").contains("Sky returning to AUTOMATIC"));
        Game.run("tick 1200");
        // Once handed back with "auto", wetness must climb above 0.5 within 1,200 ticks.
        assertTrue(mgr().debugWetness() > 0.5f, "the natural pattern again: " + mgr().debugWetness());
    }

    @Test
    void c9ClearRemovesEveryStormAndFunnel() {
        Game.newWorld();
        // One storm of every kind plus a funnel, with two ticks so that all of them exist before
        // the clear.
        Game.run("/dordazo supercell", "/dordazo tornado", "/dordazo squall", "/dordazo cyclone 2 instant", "tick 2");
        String out = Game.run("/dordazo clear");
        // The counts in the message may be any number, but all three parts must be present.
        assertTrue(out.matches("(?s).*Cleared everything: \\d+ cell\\(s\\), \\d+ cloud\\(s\\), \\d+ storm entit.*"), out);
        WeatherManager m = mgr();
        assertTrue(m.cells().isEmpty() && m.clouds().isEmpty() && m.squalls().isEmpty() && m.cyclones().isEmpty());
        assertTrue(all(TornadoEntity.class).isEmpty() && all(DebrisEntity.class).isEmpty());
        // The client lists are read 20 ticks after the clear, so the emptied state has reached the
        // client first.
        Game.run("tick 20");
        assertEquals(0, ClientWeatherState.tornadoes.size());
        assertEquals(0, ClientWeatherState.cyclones().size());
    }

    @Test
    void w1WindWetnessAndDeckDriftReachTheClientAndVanillaRainStaysOff() {
        Game.newWorld();
        // setWeatherParameters(0, 6000, true, true) turns vanilla rain and thunder on, so the
        // single tick after the supercell must switch both off again.
        level().setWeatherParameters(0, 6000, true, true);
        Game.run("/dordazo supercell", "tick 1");
        assertFalse(level().isRaining() || level().isThundering(), "vanilla rain cleared");
        // The vanilla weather cycle gamerule must be off as well.
        assertFalse(level().getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE));
        double dir = mgr().windDir(), scroll = mgr().debugScrollX();
        Game.run("tick 40");
        assertNotEquals(dir, mgr().windDir());
        assertNotEquals(scroll, mgr().debugScrollX(), "the deck drifts");
        // Synced at tick 41; the state is compared right after it.
        assertEquals(mgr().cells().size(), ClientWeatherState.cells().size());
        assertEquals(mgr().clouds().size(), ClientWeatherState.clouds().size());
        assertEquals(all(TornadoEntity.class).size(), ClientWeatherState.tornadoes.size());
        // The client's wetness target and wind direction are floats, so each is compared within
        // 0.01.
        assertEquals(mgr().debugWetness(), ClientWeatherState.wetnessTarget, 0.01f);
        assertEquals((float) mgr().windDir(), ClientWeatherState.windDir, 0.01f);
    }

    @Test
    void w2NaturalCellsFormGrowAndDropTornadoesWithADailyGuaranteedSupercell() {
        Game.newWorld();
        set(WeatherConfig.SERVER.tornadoDropChance, 100);
        Game.run("/dordazo supercell natural", "tick 1");
        WeatherCell mine = cellAt(0.5, 0.5);
        Game.run("tick 1900");
        assertTrue(mine.intensity > 0.3f, "grown: " + mine.intensity);
        // The funnel is matched to this storm through its parent id.
        assertTrue(all(TornadoEntity.class).stream().anyMatch(t -> mine.id.equals(t.getParentCell())), "its funnel dropped");
        assertTrue(mgr().cells().stream().anyMatch(c -> c.guaranteed), "the day's guaranteed supercell");
        // Waits in steps of 200 ticks, at most 10 of them, until some cell other than a guaranteed
        // one or this test's own storm exists.
        for (int i = 0; i < 10 && mgr().cells().stream().allMatch(c -> c.guaranteed || c == mine); i++) Game.run("tick 200");
        assertTrue(mgr().cells().stream().anyMatch(c -> !c.guaranteed && c != mine), "storms form on their own");
        // A storm on dry ground ages faster than one in the rain.
        set(WeatherConfig.SERVER.disableTornadoes, true);
        // Disabling tornadoes keeps a funnel from dropping, and "weather 0" with 1,200 ticks dries
        // the sky before a new storm is started.
        Game.run("/dordazo weather 0", "tick 1200", "/dordazo clear", "/dordazo supercell natural");
        WeatherCell dry = cellAt(0.5, 0.5);
        mgr().clouds().remove(cloudAt(0.5, 0.5));
        int age = dry.age;
        Game.run("tick 200");
        // In 200 ticks the storm's age must rise by more than 250, faster than one per tick.
        assertTrue(dry.age - age > 250, "dried out: " + (dry.age - age));
    }

    @Test
    void w4SquallLineHitsBlocksAndDropsAFunnel() {
        Game.newWorld();
        // A fast, straight and fierce line that is here in moments.
        set(WeatherConfig.SERVER.squallSpawnDistance, 600);
        set(WeatherConfig.SERVER.squallSpeedMph, 45.0);
        set(WeatherConfig.SERVER.squallLifetimeSeconds, 120);
        set(WeatherConfig.SERVER.squallBowPercent, 0);
        set(WeatherConfig.SERVER.squallDepthMin, 256);
        set(WeatherConfig.SERVER.squallDepthMax, 256);
        set(WeatherConfig.SERVER.squallMaxWindMph, 400.0);
        set(WeatherConfig.SERVER.stormDamageRate, 400);
        set(WeatherConfig.SERVER.squallTornadoDropChance, 100);
        carpet(Blocks.OAK_LEAVES, 0, 0, 40);
        // The baseline is counted after the carpet is laid, so leaves that were already in the box
        // count too.
        int leaves = count(Blocks.OAK_LEAVES, 0, 0, 40);
        Game.run("/gamemode creative", "/dordazo squall");
        UUID line = mgr().squalls().get(0).id;
        // Waits in steps of 50 ticks, at most 30 of them (1,500 ticks), and stops as soon as any
        // leaf block is gone.
        for (int i = 0; i < 30 && count(Blocks.OAK_LEAVES, 0, 0, 40) == leaves; i++) Game.run("tick 50");
        assertTrue(count(Blocks.OAK_LEAVES, 0, 0, 40) < leaves, "the gust front ripped leaves");
        // The funnel's parent id is the squall line's id, recorded before the ticks began.
        assertTrue(all(TornadoEntity.class).stream().anyMatch(t -> line.equals(t.getParentCell())), "a funnel on the line");
    }

    @Test
    void w5CycloneMovesRipsBlocksAndDropsAFunnel() {
        Game.newWorld();
        set(WeatherConfig.SERVER.cycloneSpawnDistance, 2000);
        set(WeatherConfig.SERVER.cycloneTornadoDropChance, 100);
        carpet(Blocks.OAK_LEAVES, 0, 0, 40);
        int leaves = count(Blocks.OAK_LEAVES, 0, 0, 40);
        Game.run("/gamemode creative", "/dordazo cyclone 5 instant");
        Cyclone c = mgr().cyclones().get(0);
        double x = c.x, z = c.z;
        Game.run("tick 200");
        // The straight-line distance covered in 200 ticks must equal 200 × speed to within a 10%
        // band of 20 × speed.
        assertEquals(200 * c.speed, Math.hypot(c.x - x, c.z - z), 20 * c.speed, "it travels");
        assertTrue(count(Blocks.OAK_LEAVES, 0, 0, 40) < leaves, "its wind ripped leaves");
        assertTrue(all(TornadoEntity.class).stream().anyMatch(t -> c.id.equals(t.getParentCell())), "a funnel in its bands");
    }

    @Test
    void w6LightningFlashesOnTheClientAndThundersAfterward() {
        // A client tick on the title screen first, as between two worlds, so strikes seen before are forgotten.
        Main.quit();
        // The client tick is posted after quitting and before the new world exists.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        Game.run("/dordazo weather 1", "/dordazo supercell");
        String out = "";
        // Steps one tick at a time, up to 600, and keeps the last output, so a thunder line
        // printed in the same tick as the flash is not lost.
        for (int i = 0; i < 600 && ClientLightning.flashes().isEmpty(); i++) out = Game.run("tick 1");
        assertFalse(ClientLightning.flashes().isEmpty(), "a strike flashed on the client");
        Vec3 at = ClientLightning.flashes().get(0).pos();
        // The flash must sit at or above the bottom of the cloud band.
        assertTrue(at.y >= WeatherConfig.cloudBandBottom(), "up in the cloud");
        // Thunder may sound in the flash's own tick or within the next 80.
        assertTrue((out + Game.run("tick 80")).contains("[sound] play dordazo:thunder_"), "thunder follows");
    }

    @Test
    void w7HailAndWindHurtOnlyExposedSurvivalPlayers() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        ServerPlayer p = Main.player();
        // Storm wind above 5 mph pushes and hurts; a roof over the spawn shelters.
        set(WeatherConfig.SERVER.windDamageThresholdMph, 5.0);
        set(WeatherConfig.SERVER.entityWindPushMph, 5.0);
        // A stone roof at y 68 over the 7 × 7 columns from -3 to 3 covers the spawn.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) level().setBlock(new BlockPos(x, 68, z), Blocks.STONE.defaultBlockState(), 3);
        Game.run("/dordazo weather 1", "/dordazo supercell", "tick 60");
        assertEquals(20f, p.getHealth(), "sheltered");
        // Sheltered also means not pushed: x stays at the spawn's 0.5.
        assertEquals(0.5, p.getX(), 1e-6);
        // At (30, 30) the player is out from under the roof.
        Game.run("/tp 30 65 30", "/gamemode creative", "tick 60");
        assertEquals(20f, p.getHealth(), "creative is spared");
        Game.run("/gamemode survival", "tick 60");
        // "Blown" means more than half a block of horizontal movement from the teleport point.
        assertTrue(p.getHealth() < 20f && Math.hypot(p.getX() - 30, p.getZ() - 30) > 0.5, "blown and hurt");
        // At half a heart the next wind damage kills, which must print the wind death message.
        p.setHealth(0.5f);
        assertTrue(Game.run("tick 40").contains("Player was blown away by the wind"));
        // Wind above the push threshold pushes, though the push is scaled down to 35%.
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.windDamageThresholdMph, 0.0);
        Game.run("/dordazo weather 1", "/dordazo supercell", "/tp 30 65 30", "tick 20");
        // WindEngine gives metres per second; 2.23694 converts that to mph.
        double mph = WindEngine.windMsAt(mgr(), 30, 30, level().getGameTime()) * 2.23694;
        set(WeatherConfig.SERVER.entityWindPushMph, mph * 0.8);
        Game.run("tick 40");
        assertTrue(Math.hypot(Main.player().getX() - 30, Main.player().getZ() - 30) > 0.5, "pushed at " + mph + " mph");
        // Hail falls in the heaviest rain, here a hurricane's bands.
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.stormBlockDamage, false);
        set(WeatherConfig.SERVER.windDamageThresholdMph, 0.0);
        set(WeatherConfig.SERVER.entityWindPushMph, 500.0);
        set(WeatherConfig.SERVER.cycloneSpawnDistance, 2000);
        set(WeatherConfig.SERVER.hailDamage, 20.0);
        String out = Game.run("/dordazo cyclone 5 instant");
        // Up to 40 rounds of moving the player and waiting 10 ticks; the loop ends at the first
        // chat line, which must be the hail death message.
        for (int i = 0; i < 40 && !out.contains("[chat]"); i++) {
            // Stand in the heaviest rain nearby.
            double bx = 0, bz = 0, best = 0;
            // Samples a 61 × 61 grid at 20-block spacing across ±600 blocks, 3,721 points per
            // round.
            for (int x = -600; x <= 600; x += 20) for (int z = -600; z <= 600; z += 20) {
                // On dry land, so the fall from the teleport is short.
                if (level().getBlockState(new BlockPos(x, 63, z)).is(Blocks.WATER)) continue;
                double r = mgr().reflectivityAt(x, z);
                // The first point with the strictly highest reflectivity wins; if no point is
                // above 0, the player goes to (0, 0).
                if (r > best) { best = r; bx = x; bz = z; }
            }
            out = Game.run("/tp " + bx + " 65 " + bz, "tick 10");
        }
        assertTrue(out.contains("Player was pelted to death by hail"), out);
    }

    @Test
    void w8SandstormPilesSandAndBlowsTumbleweedsWhileBlizzardFreezes() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.tumbleweedRate, 5.0);
        Game.run("/tp 512 65 0", "/dordazo weather 1", "/dordazo supercell", "tick 400");
        // More than 20 sand layers must be found within 128 blocks of x 512 after 400 ticks.
        assertTrue(count(ModBlocks.SAND_LAYER.get(), 512, 0, 128) > 20, "sand piles up in the desert");
        assertFalse(all(TumbleweedEntity.class).isEmpty(), "tumbleweeds");
        Game.run("/tp -512 66 0", "/dordazo clear", "/dordazo supercell", "tick 400");
        // More than 60 frozen ticks shows the cold is building up on the player.
        assertTrue(Main.player().getTicksFrozen() > 60, "freezing: " + Main.player().getTicksFrozen());
        assertTrue(count(Blocks.SNOW, -512, 0, 128) > 0);
    }

    @Test
    void w10TerrainWindowFollowsThePlayerToTheClient() {
        Game.newWorld();
        Game.run("/tp 3000 65 0", "tick 40");
        ClientTerrainWindow.Window w = ClientTerrainWindow.get();
        assertNotNull(w);
        // floorDiv rounds toward negative infinity, so negative coordinates also map to the cell
        // that holds them.
        int cx = Math.floorDiv(3000, TerrainHeightCache.CELL);
        // The window is centred when its origin is the player's cell minus half its size.
        assertEquals(cx - w.size() / 2, w.originCellX(), "centred on the player");
        assertEquals(65f, w.heightAt(cx, 0), 1f, "the ground's height");
        Game.run("/tp 0 65 0", "tick 40");
        // Back at x 0 the player's cell is 0, so a window that was sent again has its origin at
        // -size/2.
        assertEquals(-ClientTerrainWindow.get().size() / 2, ClientTerrainWindow.get().originCellX(), "resent after the move");
    }

    @Test
    void e2TumbleweedRollsDownwind() {
        Game.newWorld();
        set(WeatherConfig.SERVER.disableTornadoes, true);
        set(WeatherConfig.SERVER.tumbleweedRate, 5.0);
        Game.run("/tp 512 65 0", "/dordazo weather 1", "/dordazo supercell");
        // Waits up to 60 × 10 ticks for the first tumbleweed to appear.
        for (int i = 0; i < 60 && all(TumbleweedEntity.class).isEmpty(); i++) Game.run("tick 10");
        TumbleweedEntity t = all(TumbleweedEntity.class).get(0);
        Vec3 from = t.position();
        Game.run("tick 40");
        double[] w = WindEngine.windAt(mgr(), t.getX(), t.getZ(), level().getGameTime());
        Vec3 moved = t.position().subtract(from);
        // The cosine between the displacement and the wind vector; above 0.9 means the two lie
        // within about 26°.
        double cos = (moved.x * w[0] + moved.z * w[1]) / (Math.hypot(moved.x, moved.z) * Math.hypot(w[0], w[1]));
        // It must also have rolled more than 5 blocks horizontally.
        assertTrue(Math.hypot(moved.x, moved.z) > 5 && cos > 0.9, "rolled " + moved + " in wind " + w[0] + "," + w[1]);
    }
}
