/*
 * Checks the weather configuration as the game reads it. Each test writes TOML values, or none,
 * into a temporary file, loads that file into the server or client spec, rebuilds, and then reads
 * the results through the static accessors. The load helper is the one path every test takes, so
 * each accessor answer comes from the file just loaded. The block-list test also binds block tags
 * in a test-only namespace, so it controls which blocks each tag holds. It then uses those
 * per-block answers to show they stay cached until they are invalidated.
 */
package com.dordazo.config;

import static com.dordazo.config.WeatherConfig.CLIENT;
import static com.dordazo.config.WeatherConfig.SERVER;
import static org.junit.jupiter.api.Assertions.*;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WeatherConfig as the mod uses it: both specs loaded from TOML files, accessors, the parsed block lists. */
class WeatherConfigTest {
    /**
     * Miles per hour in one metre per second. The tests divide mph figures by it to compare with
     * the accessors' m/s results, e.g. 30 mph / 2.23694 ≈ 13.41 m/s.
     */
    private static final float MPH = 2.23694F;

    /**
     * JUnit gives each test a fresh directory, so the server.toml and client.toml written by one
     * test never reach another.
     */
    @TempDir
    Path dir;

    /** Writes the given values (if any) to a TOML file, loads it into the spec and rebuilds, as the config event does. */
    private Path load(ModConfigSpec spec, String name, CommentedConfig values) throws Exception {
        Path file = dir.resolve(name);
        // With null values nothing is written, so the spec loads a missing file and creates it
        // from defaults. REPLACE overwrites any file written by an earlier call in the same test.
        if (values != null) TomlFormat.instance().createWriter().write(values, file, WritingMode.REPLACE);
        spec.load(file);
        // Runs after load so the accessors answer from the values just read rather than from an
        // earlier rebuild.
        WeatherConfig.rebuild();
        return file;
    }

    private static TagKey<Block> tag(String path, Block... members) {
        // The test namespace keeps these tags apart from vanilla ones. bindTag replaces the member
        // list, which is also how the caching test later empties a tag.
        TagKey<Block> t = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("dordazo_test", path));
        BuiltInRegistries.BLOCK.bindTag(t, List.of(members));
        return t;
    }

    private static BlockState s(Block b) {
        return b.defaultBlockState();
    }

    @Test
    void newFilesHoldTheDefaults() throws Exception {
        // Both files are created from defaults and read back as text, so the written keys and
        // their comments can be checked.
        String server = Files.readString(load(WeatherConfig.SPEC, "server.toml", null));
        String client = Files.readString(load(WeatherConfig.CLIENT_SPEC, "client.toml", null));
        assertEquals(256, WeatherConfig.blocksPerTick());
        assertEquals(16, WeatherConfig.tornadoMergeDistance());
        // -1 is the default rotation's swirl; the next test sets CLOCKWISE and expects 1.
        assertEquals(-1f, WeatherConfig.dominantSwirl());
        // The expected value is 200 seconds at 20 ticks a second, 4000 ticks.
        assertEquals(200 * 20, WeatherConfig.tornadoMinLifetimeTicks());
        // A 30 mph bonus comes back in m/s: 30 / 2.23694 ≈ 13.41.
        assertEquals(30f / MPH, WeatherConfig.reinforceBonusMs(), 1e-4);
        // The client file stores a percentage (75, checked below), and the accessor returns the
        // fraction 0.75.
        assertEquals(0.75f, WeatherConfig.weatherFrameBudget(), 1e-6);
        assertEquals(WeatherConfig.CloudRenderMode.RAYMARCHED, WeatherConfig.cloudRenderMode());
        assertTrue(server.contains("blocksPickedPerTick = 256"), server);
        // The line starting with # is the comment the spec writes above the key.
        assertTrue(server.contains("#Maximum blocks a single tornado may pick up / destroy per tick."));
        assertTrue(client.contains("weatherFrameBudgetPercent = 75"));
    }

    @Test
    void fileValuesReachTheAccessorsAndBadOnesAreCorrected() throws Exception {
        CommentedConfig c = TomlFormat.instance().createConfig();
        c.set(SERVER.blocksPickedPerTick.getPath(), 100);
        // 5000 lies outside 8..128, so the test expects the default 16 both from the accessor and
        // in the rewritten file.
        c.set(SERVER.tornadoMergeDistance.getPath(), 5000); // range 8..128
        c.set(SERVER.tornadoRotation.getPath(), "CLOCKWISE");
        // Only well-formed entries are expected to survive. A non-numeric threshold and an empty
        // id are dropped, while a # tag entry is kept.
        c.set(SERVER.windOverrides.getPath(), List.of("minecraft:cactus=45", "minecraft:dirt=abc", "=5", "#minecraft:dirt=80"));
        // Blank and malformed ids are removed, and the rejected text must be gone from the saved
        // file as well.
        c.set(SERVER.reinforcementBlacklist.getPath(), List.of("minecraft:torch", "#minecraft:logs", " ", "Not An Id"));
        String server = Files.readString(load(WeatherConfig.SPEC, "server.toml", c));
        assertEquals(100, WeatherConfig.blocksPerTick());
        assertEquals(16, WeatherConfig.tornadoMergeDistance());
        // CLOCKWISE gives a swirl of 1, the opposite of the default.
        assertEquals(1f, WeatherConfig.dominantSwirl());
        assertEquals(List.of("minecraft:cactus=45", "#minecraft:dirt=80"), SERVER.windOverrides.get());
        assertEquals(List.of("minecraft:torch", "#minecraft:logs"), SERVER.reinforcementBlacklist.get());
        assertTrue(server.contains("tornadoMergeDistance = 16"), server);
        assertFalse(server.contains("Not An Id"));

        CommentedConfig cc = TomlFormat.instance().createConfig();
        // A budget of 30 percent reads back as 0.30.
        cc.set(CLIENT.weatherFrameBudget.getPath(), 30);
        load(WeatherConfig.CLIENT_SPEC, "client.toml", cc);
        assertEquals(0.30f, WeatherConfig.weatherFrameBudget(), 1e-6);
    }

    @Test
    void blockListsAnswerByIdAndTagAndCacheUntilInvalidated() throws Exception {
        // soil is kept in a variable so it can be emptied later. cold is only reached through the
        // blacklist string.
        TagKey<Block> soil = tag("soil", Blocks.DIRT, Blocks.PODZOL);
        tag("cold", Blocks.SNOW_BLOCK);
        CommentedConfig c = TomlFormat.instance().createConfig();
        // Podzol is in the soil tag at 80 and listed by id at 60. The expected 60 means an id
        // entry outranks a tag entry.
        c.set(SERVER.windOverrides.getPath(), List.of("#dordazo_test:soil=80", "minecraft:podzol=60", "minecraft:cactus=45"));
        c.set(SERVER.reinforcementBlacklist.getPath(), List.of("minecraft:redstone_torch", "#dordazo_test:cold"));
        c.set(SERVER.naturalProtectedBlocks.getPath(), List.of("minecraft:grass_block", "#dordazo_test:soil"));
        load(WeatherConfig.SPEC, "server.toml", c);

        assertEquals(45 / MPH, WeatherConfig.windThreshold(s(Blocks.CACTUS)), 1e-4);
        assertEquals(80 / MPH, WeatherConfig.windThreshold(s(Blocks.DIRT)), 1e-4);
        assertEquals(60 / MPH, WeatherConfig.windThreshold(s(Blocks.PODZOL)), 1e-4, "an id entry beats a tag entry");
        // Float.MAX_VALUE is a threshold no wind reaches.
        assertEquals(Float.MAX_VALUE, WeatherConfig.windThreshold(s(Blocks.GLOWSTONE)), "unlisted blocks are immune");

        assertFalse(WeatherConfig.isReinforceable(s(Blocks.REDSTONE_TORCH)));
        assertFalse(WeatherConfig.isReinforceable(s(Blocks.SNOW_BLOCK)));
        // Air is expected to be not reinforceable even though it is on neither list.
        assertFalse(WeatherConfig.isReinforceable(s(Blocks.AIR)));
        assertTrue(WeatherConfig.isReinforceable(s(Blocks.GLOWSTONE)));

        assertTrue(WeatherConfig.isNaturalProtected(s(Blocks.GRASS_BLOCK)));
        assertTrue(WeatherConfig.isNaturalProtected(s(Blocks.DIRT)));
        assertFalse(WeatherConfig.isNaturalProtected(s(Blocks.GLOWSTONE)));

        // Answers are kept per block: emptying the tag changes nothing until the caches are cleared.
        BuiltInRegistries.BLOCK.bindTag(soil, List.of());
        // Dirt still answers 80 mph and still counts as protected, although the tag no longer
        // holds it.
        assertEquals(80 / MPH, WeatherConfig.windThreshold(s(Blocks.DIRT)), 1e-4);
        assertTrue(WeatherConfig.isNaturalProtected(s(Blocks.DIRT)));
        // After clearing, the next lookups rebuild from the now empty tag, so dirt becomes immune
        // and unprotected.
        WeatherConfig.invalidateBlockCaches();
        assertEquals(Float.MAX_VALUE, WeatherConfig.windThreshold(s(Blocks.DIRT)));
        assertFalse(WeatherConfig.isNaturalProtected(s(Blocks.DIRT)));
    }
}
