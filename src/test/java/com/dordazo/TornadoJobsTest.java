/*
 * Spawns funnels with commands in launched worlds and follows them as entities: their rating and
 * size, the blocks they rip, the debris they fling, stopping them, steering them toward the player
 * and the warnings they raise. The tests find funnels with tornadoes(), lay targets with ring()
 * and nearly pin funnels in place with stillFunnels(). The three tornado settings these tests
 * change are written straight to the config spec, and resetConfig puts them back to their defaults
 * after each test.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.DebrisEntity;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.weather.WeatherCell;
import com.dordazo.weather.WeatherManager;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Tornado jobs through the launcher: C2 spawn, W3 funnel life, E1 debris, C6 stop, C8 aim mode, W12 warnings. */
class TornadoJobsTest {
    @AfterEach
    void resetConfig() {
        // These are the three settings that this class's tests change.
        WeatherConfig.SERVER.tornadoMaxTravelMph.set(WeatherConfig.SERVER.tornadoMaxTravelMph.getDefault());
        WeatherConfig.SERVER.tornadoDamageDelaySeconds.set(WeatherConfig.SERVER.tornadoDamageDelaySeconds.getDefault());
        WeatherConfig.SERVER.tornadoDropChance.set(WeatherConfig.SERVER.tornadoDropChance.getDefault());
    }

    static ServerLevel level() {
        return Main.server().overworld();
    }

    static List<TornadoEntity> tornadoes() {
        List<TornadoEntity> out = new ArrayList<>();
        for (Entity e : level().getAllEntities()) if (e instanceof TornadoEntity t && t.isAlive()) out.add(t);
        return out;
    }

    /** A funnel that barely travels and damages at once. */
    static void stillFunnels() {
        // At most 1 mph of travel and no damage delay, so the funnel starts ripping at once around
        // an almost fixed spot.
        WeatherConfig.SERVER.tornadoMaxTravelMph.set(1.0);
        WeatherConfig.SERVER.tornadoDamageDelaySeconds.set(0.0);
    }

    /** A ring of blocks at radius r around the spawn point (0.5, 0.5), on the grass. */
    static List<BlockPos> ring(int r, String id) {
        List<BlockPos> out = new ArrayList<>();
        // 36 points 10° apart with rounded coordinates; for r = 10 the 10° point is (9.85, 1.74),
        // which becomes (10, 2).
        for (int i = 0; i < 36; i++) {
            double a = i * Math.PI * 2 / 36;
            BlockPos p = new BlockPos((int) Math.round(Math.cos(a) * r), 65, (int) Math.round(Math.sin(a) * r));
            // Each block is placed with a /setblock command, and its position is kept so the
            // caller can check it later.
            Game.run("/setblock " + p.getX() + " 65 " + p.getZ() + " " + id);
            out.add(p);
        }
        return out;
    }

    @Test
    void tornadoCommandSpawnsAFunnelAndReportsItsRating() {
        Game.newWorld();
        // The arguments give a width of 30, a peak of 200 mph, style 3, and false for no parent
        // storm, as the assertions below confirm.
        String out = Game.run("/dordazo tornado 30 200 3 false");
        assertTrue(out.contains("Spawned EF4 tornado — width ~30 blocks, peak 200 mph\n"), out);
        TornadoEntity t = tornadoes().get(0);
        assertEquals(3, t.getStyle());
        assertNull(t.getParentCell(), "no storm asked for");
        // The core radius is half the asked width, 15, within 0.6.
        assertEquals(15f, t.getCoreRadius(), 0.6f);
        // The bare command falls back to an EF3 20 blocks wide with a 150 mph peak, and it gets a
        // storm of its own.
        out = Game.run("/dordazo tornado", "tick 20");
        assertTrue(out.contains("Spawned EF3 tornado — width ~20 blocks, peak 150 mph, storm radius"), out);
        TornadoEntity bare = tornadoes().stream().filter(x -> x != t).findFirst().orElseThrow();
        // cellPosition returning a position shows that the parent id names a live cell in the
        // manager.
        assertNotNull(WeatherManager.get(level()).cellPosition(bare.getParentCell()), "its own supercell");
        assertTrue(bare.getDescend() > 0f, "the funnel starts to form");
    }

    @Test
    void funnelRipsWhatItsWindBeatsAndIsBackAfterARestart() {
        Path dir = Game.newWorld();
        stillFunnels();
        List<BlockPos> planks = ring(10, "minecraft:oak_planks");
        Game.run("/gamemode creative", "/dordazo tornado 20 150 1 false", "tick 200");
        // Every plank in the ring must be gone after 200 ticks; the message lists any that
        // survived and where the funnel stands.
        assertTrue(planks.stream().noneMatch(p -> level().getBlockState(p).is(Blocks.OAK_PLANKS)), "planks ripped: "
                + planks.stream().filter(p -> level().getBlockState(p).is(Blocks.OAK_PLANKS)).toList() + " funnel at "
                + tornadoes().get(0).position());
        int dirt = 0;
        // Counts dirt at y 64 in the 25 × 25 square, 625 columns, of which more than 100 must be
        // scoured.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) if (level().getBlockState(new BlockPos(x, 64, z)).is(Blocks.DIRT)) dirt++;
        assertTrue(dirt > 100, "grass scoured to dirt: " + dirt);
        TornadoEntity t = tornadoes().get(0);
        UUID id = t.getUUID();
        float peak = t.getPeakWind();
        Main.quit();
        // Restarts the same world directory, so the funnel must come back with the same UUID and
        // the same peak wind.
        Main.start(dir);
        TornadoEntity back = tornadoes().get(0);
        assertEquals(id, back.getUUID());
        assertEquals(peak, back.getPeakWind(), 0.01f);
        double x = back.getX();
        Game.run("tick 40");
        // Any change in x after 40 ticks shows the loaded funnel is being ticked again.
        assertTrue(back.isAlive() && back.getX() != x, "it keeps moving after the load");
    }

    @Test
    void debrisOrbitsItsFunnelThenFallsAndHurtsWhatItHits() {
        Game.newWorld();
        stillFunnels();
        ring(10, "minecraft:oak_planks");
        Game.run("/gamemode creative", "/dordazo tornado 20 150 1 false", "/tp 100 65 0");
        TornadoEntity t = tornadoes().get(0);
        Map<DebrisEntity, Double> turned = new HashMap<>(), last = new HashMap<>();
        // Steps one tick at a time for 120 ticks and records each piece's angle around the funnel.
        for (int i = 0; i < 120; i++) {
            Game.run("tick 1");
            for (Entity e : level().getAllEntities()) {
                if (!(e instanceof DebrisEntity d)) continue;
                double a = Math.atan2(d.getZ() - t.getZ(), d.getX() - t.getX());
                // put returns the previous angle, which is null the first time a piece is seen, so
                // its first tick adds nothing.
                Double prev = last.put(d, a);
                // Seen from above a counter-clockwise (swirl -1) turn runs east to north, so the angle falls.
                if (prev != null) turned.merge(d, t.getSwirl() * Math.IEEEremainder(a - prev, Math.PI * 2), Double::sum);
            }
        }
        assertFalse(turned.isEmpty(), "ripped blocks became debris");
        // A summed turn above π means more than half a circle in the funnel's own direction of
        // rotation.
        assertTrue(turned.values().stream().anyMatch(v -> v > Math.PI), "a piece went half way round, the way the funnel turns: " + turned.values());
        Game.run("tick 300");
        // After 300 more ticks no debris entity may be left.
        for (Entity e : level().getAllEntities()) assertFalse(e instanceof DebrisEntity, "all pieces landed");

        Game.run("/dordazo stop", "/gamemode survival");
        // After the funnels are stopped, a fresh piece is dropped 2 blocks above the player, who
        // is now in survival.
        DebrisEntity falling = new DebrisEntity(level(), Blocks.OAK_PLANKS.defaultBlockState());
        falling.moveTo(Main.player().getX(), Main.player().getY() + 2, Main.player().getZ());
        level().addFreshEntity(falling);
        Game.run("tick 2");
        assertTrue(Main.player().getHealth() < 20f, "hit by the piece");
    }

    @Test
    void stopRemovesTheRightFunnelsAndHoldsTheStorms() {
        Game.newWorld();
        // Funnels stand at x 0, x 300 and x 2000, the last one with its own storm, and the player
        // ends back at x 0.
        Game.run("/dordazo tornado 20 100 1 false", "/tp 300 65 0", "/dordazo tornado 20 100 1 false",
                "/tp 2000 65 0", "/dordazo tornado", "/tp 0 65 0", "tick 1");
        // Only the funnel at the spawn lies within 100 blocks; the global stop then takes the
        // other two.
        assertTrue(Game.run("/dordazo stop 100").contains("Stopped 1 tornado(es) within 100 blocks."));
        assertTrue(Game.run("/dordazo stop global").contains("Stopped 2 tornado(es) globally."));
        Game.run("/dordazo tornado 20 100 1 false", "tick 1");
        // With no argument the stop acts globally.
        assertTrue(Game.run("/dordazo stop").contains("Stopped 1 tornado(es) globally."));
        // A storm that rolled no funnel must not roll again because of the stop.
        WeatherConfig.SERVER.tornadoDropChance.set(0);
        Game.run("/dordazo supercell", "tick 2");
        WeatherConfig.SERVER.tornadoDropChance.set(100);
        // The storm's drop chance is raised to 100% only after it has already rolled at 0%, so any
        // funnel within 20 ticks would be a second roll.
        Game.run("/dordazo stop global", "tick 20");
        assertTrue(tornadoes().isEmpty(), "no funnel dropped right after the stop");
    }

    @Test
    void aimModeSteersFunnelsAndStormsTowardThePlayerUntilTurnedOff() {
        Game.newWorld();
        WeatherManager mgr = WeatherManager.get(level());
        Game.run("/dordazo tornado 20 100 1 false");
        TornadoEntity t = tornadoes().get(0);
        // The player stands upwind, where plain drift would carry nothing; a storm with no funnel
        // to follow stands off to the side, beyond the funnel's pull.
        double wx = Math.cos(mgr.windDir()), wz = Math.sin(mgr.windDir());
        // The player's target spot is 1500 blocks straight upwind of the spawn.
        int px = (int) (-wx * 1500), pz = (int) (-wz * 1500);
        WeatherConfig.SERVER.tornadoDropChance.set(0);
        // (-wz, wx) is the wind direction turned by 90°, so the supercell forms 1200 blocks off to
        // the side before the player moves upwind.
        Game.run("/tp " + (int) (-wz * 1200) + " 65 " + (int) (wx * 1200), "/dordazo supercell", "/tp " + px + " 65 " + pz);
        // The newest storm is taken as the last one in the manager's list.
        WeatherCell cell = mgr.cells().get(mgr.cells().size() - 1);
        double cellBefore = Math.hypot(cell.x - px, cell.z - pz), funnelBefore = Math.hypot(t.getX() - px, t.getZ() - pz);
        assertTrue(Game.run("/dordazo aimtoplayer on", "tick 400").contains("Aim mode ON"));
        assertTrue(t.isAimed());
        // Within 400 ticks the funnel must close on the player by more than 100 blocks, and the
        // storm by more than 50.
        assertTrue(Math.hypot(t.getX() - px, t.getZ() - pz) < funnelBefore - 100, "funnel heads for the player");
        assertTrue(Math.hypot(cell.x - px, cell.z - pz) < cellBefore - 50, "storm heads for the player: " + cellBefore + " -> " + Math.hypot(cell.x - px, cell.z - pz));
        Game.run("/dordazo aimtoplayer off", "tick 100");
        assertFalse(t.isAimed(), "drifts again");
        // Aimed once, a storm keeps heading for where its player stood.
        Game.run("/tp " + (int) (cell.x - wx * 300) + " 65 " + (int) (cell.z - wz * 300));
        assertTrue(Game.run("/dordazo aimtoplayer", "tick 400").contains("Aimed"));
        double after = Math.hypot(cell.x - Main.player().getX(), cell.z - Main.player().getZ());
        // After 400 aimed ticks the storm must be less than 250 blocks from the player.
        assertTrue(after < 250, "storm closes on the player: 300 -> " + after);
    }

    @Test
    void warningsFollowTheFunnels() {
        Game.newWorld();
        ServerLevel level = level();
        WeatherManager mgr = WeatherManager.get(level);
        Game.run("/gamemode creative", "/dordazo tornado 20 150 1 false", "tick 1");
        TornadoEntity t = tornadoes().get(0);
        // A 150 mph funnel shows warning level 3 at the player's spot.
        assertTrue(Game.run("/dordazo debug").contains("warn level here: 3"), "EF3 is an emergency");
        assertEquals(3, mgr.easStatusAt(level, t.getX(), t.getZ()));
        // 20,000 blocks away there is no warning.
        assertEquals(0, mgr.warningLevelAt(level, t.getX() + 20000, t.getZ()));
        // 25 checks 20 ticks apart, 500 ticks in all, each at the funnel's current position.
        for (int i = 0; i < 25; i++) {
            Game.run("tick 20");
            assertEquals(3, mgr.warningLevelAt(level, t.getX(), t.getZ()), "the warning moves with it and keeps its rating");
        }
        double x = t.getX(), z = t.getZ();
        Game.run("/dordazo stop", "tick 1");
        // Once the funnel is stopped, its last spot must drop below level 2.
        assertTrue(mgr.warningLevelAt(level, x, z) < 2, "no tornado warning left");
        Game.run("/dordazo tornado 20 100 1 false", "tick 1");
        // A 100 mph funnel rated EF1 gives status 2.
        assertEquals(2, mgr.easStatusAt(level, Main.player().getX(), Main.player().getZ()), "EF1 is a warning");
    }
}
