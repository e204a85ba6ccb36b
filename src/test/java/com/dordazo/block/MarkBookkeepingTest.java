/*
 * Checks the player-placed and reinforced marks that WeatherManager keeps for the overworld. Each
 * test changes the world through Game.run and then asks isPlayerPlaced or isReinforced about
 * chosen positions. The tests cover commands, player use, fluids, pistons, falling blocks,
 * creative breaking, and loading a saved-data file whose legacy long arrays must move into chunk
 * attachments.
 */
package com.dordazo.block;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.Game;
import com.dordazo.registry.ModAttachments;
import com.dordazo.weather.WeatherManager;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.Test;

/** Placed and reinforced marks: which world changes set them, where they land, what clears them, old saves. */
class MarkBookkeepingTest {
    @Test
    void onlyProtectedBlocksPutThereByAPlayerOrAFluidAreMarked() {
        Game.newWorld();
        // "use 4 64 0 up" places the held planks on top of the block at y 64, that is, at 4 65 0.
        // Lava set above the water at 5 65 0 turns it into stone there.
        Game.run("/setblock 3 65 0 minecraft:stone", "/give minecraft:oak_planks", "use 4 64 0 up",
                "/setblock 5 65 0 minecraft:water", "/setblock 5 66 0 minecraft:lava");
        assertFalse(placed(3, 65, 0), "a command is no player placement");
        assertFalse(placed(4, 65, 0), "planks are not protected");
        assertTrue(level().getBlockState(new BlockPos(5, 65, 0)).is(net.minecraft.world.level.block.Blocks.STONE));
        assertTrue(placed(5, 65, 0), "stone made by lava on water");
    }

    @Test
    void pistonMarksEachBlockWhereItIsPushedAndWhereItIsPulledBack() {
        Game.newWorld();
        // Setting the redstone block powers the sticky piston, which pushes the stone from x 1 to
        // x 2. Removing the redstone block retracts the piston and pulls the stone back to x 1.
        Game.run("/setblock 0 65 8 minecraft:sticky_piston[facing=east]", "/setblock 1 65 8 minecraft:stone",
                "/setblock -1 65 8 minecraft:redstone_block");
        assertTrue(placed(2, 65, 8), "pushed one east");
        Game.run("/setblock -1 65 8 minecraft:air");
        assertTrue(level().getBlockState(new BlockPos(1, 65, 8)).is(net.minecraft.world.level.block.Blocks.STONE));
        assertTrue(placed(1, 65, 8), "pulled back one west");
        // No mark may appear past the farthest position the stone reached.
        assertFalse(placed(3, 65, 8));
    }

    @Test
    void fallingSandIsMarkedWhereItLands() {
        Game.newWorld();
        // The sand set at y 70 falls and lands at y 65 within 40 ticks. The mark must be at the
        // landing spot and not at the starting spot.
        Game.run("/setblock 7 70 0 minecraft:sand", "tick 40");
        assertTrue(placed(7, 65, 0));
        assertFalse(placed(7, 70, 0));
    }

    @Test
    void reinforcedBlockBrokenInCreativeLosesItsMarkButDropsNoBars() {
        Game.newWorld();
        // Using the wrench on the top face of the stone reinforces it.
        Game.run("/setblock 3 65 0 minecraft:stone", "/gamemode creative", "/give dordazo:reinforcement_wrench", "use 3 65 0 up");
        assertTrue(WeatherManager.get(level()).isReinforced(level(), new BlockPos(3, 65, 0)));
        // The break must report no drops, and the reinforced mark must be gone afterwards.
        assertTrue(Game.run("break 3 65 0").contains("no drops"));
        assertFalse(WeatherManager.get(level()).isReinforced(level(), new BlockPos(3, 65, 0)));
    }

    @Test
    void legacyMarksInTheSavedDataMoveIntoTheirChunkOnLoad() throws Exception {
        // The world is ticked once so that its saved-data file exists on disk when the game quits.
        Path dir = Game.newWorld();
        Game.run("tick 1");
        Main.quit();
        Path file = dir.resolve("overworld/data/dordazo_weather.dat");
        // The file is compressed NBT. Each legacy array is written under its data compound and
        // holds one BlockPos packed as a long.
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        BlockPos p = new BlockPos(40, 64, 40), r = new BlockPos(41, 64, 40);
        root.getCompound("data").putLongArray("playerPlaced", new long[] {p.asLong()});
        root.getCompound("data").putLongArray("reinforced", new long[] {r.asLong()});
        NbtIo.writeCompressed(root, file);
        // Restarting loads the edited file, after which both marks must sit in the attachments of
        // the chunk that holds them.
        Main.start(dir);
        LevelChunk chunk = level().getChunkAt(p);
        assertTrue(chunk.getData(ModAttachments.PLAYER_PLACED.get()).contains(p.asLong()));
        assertTrue(chunk.getData(ModAttachments.REINFORCED.get()).contains(r.asLong()));
        // Saving the manager again must write no legacy entries, so the two array lengths must sum
        // to 0.
        CompoundTag saved = WeatherManager.get(level()).save(new CompoundTag(), level().registryAccess());
        assertEquals(0, saved.getLongArray("playerPlaced").length + saved.getLongArray("reinforced").length, "moved, not copied");
    }

    private static boolean placed(int x, int y, int z) {
        return WeatherManager.get(level()).isPlayerPlaced(level(), new BlockPos(x, y, z));
    }

    private static ServerLevel level() {
        return Main.server().overworld();
    }
}
