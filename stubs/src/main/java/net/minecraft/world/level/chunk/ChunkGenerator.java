// Stand-in for Minecraft's ChunkGenerator (net.minecraft.world.level.chunk): the host's fixed terrain per biome region.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Overworld: bedrock at -64, stone, dirt 60..63 and grass at 64 (plains); snowy plains add a snow layer
 * at 65; the desert has sandstone under sand up to 64; the warm ocean has sand up to 49 under water up to
 * the sea level 63. The End: an end-stone island (radius 100, y 40..60) in the void.
 */
public class ChunkGenerator {
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;

    public ChunkGenerator(ResourceKey<Level> dimension, int minY, int height) {
        this.dimension = dimension;
        this.minY = minY;
        this.height = height;
    }


    /** First free y above the top block matching the heightmap type, from the generator alone. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        int biome = code(Biomes.at(dimension, x, z));
        for (int y = minY + height - 1; y >= minY; y--) {
            if (type.isOpaque().test(stateAt(biome, x, y, z))) return y + 1;
        }
        return minY;
    }

    /** Stand-in helper: fills a fresh chunk with the terrain and primes its heightmaps. */
    public void fill(ChunkAccess chunk) {
        int bx = chunk.getPos().getMinBlockX(), bz = chunk.getPos().getMinBlockZ();
        int[] biomes = new int[256];
        for (int i = 0; i < 256; i++) biomes[i] = code(Biomes.at(dimension, bx + (i & 15), bz + (i >> 4)));
        LevelChunkSection[] sections = chunk.getSections();
        for (int s = 0; s < sections.length; s++) {
            int y0 = minY + (s << 4);
            BlockState first = stateAt(biomes[0], bx, y0, bz);
            boolean uniform = true;
            for (int i = 0; i < 256 && uniform; i++)
                for (int dy = 0; dy < 16 && uniform; dy++)
                    uniform = stateAt(biomes[i], bx + (i & 15), y0 + dy, bz + (i >> 4)) == first;
            sections[s] = new LevelChunkSection(first);
            if (uniform) continue;
            for (int i = 0; i < 256; i++)
                for (int dy = 0; dy < 16; dy++)
                    sections[s].setBlockState(i & 15, dy, i >> 4, stateAt(biomes[i], bx + (i & 15), y0 + dy, bz + (i >> 4)));
        }
        chunk.primeHeightmaps();
    }

    private static int code(Holder<Biome> biome) {
        Object key = biome.unwrapKey().orElse(null);
        return key == Biomes.WARM_OCEAN ? 1 : key == Biomes.DESERT ? 2 : key == Biomes.SNOWY_PLAINS ? 3 : 0;
    }

    private BlockState stateAt(int biome, int x, int y, int z) {
        if (dimension == Level.END) {
            boolean island = (long) x * x + (long) z * z < 100 * 100;
            return island && y >= 40 && y <= 60 ? Blocks.END_STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        if (y == minY) return Blocks.BEDROCK.defaultBlockState();
        if (biome == 1) {
            if (y <= 45) return Blocks.STONE.defaultBlockState();
            if (y <= 49) return Blocks.SAND.defaultBlockState();
            return y <= 63 ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        if (biome == 2) {
            if (y <= 57) return Blocks.STONE.defaultBlockState();
            if (y <= 60) return Blocks.SANDSTONE.defaultBlockState();
            return y <= 64 ? Blocks.SAND.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        if (y <= 59) return Blocks.STONE.defaultBlockState();
        if (y <= 63) return Blocks.DIRT.defaultBlockState();
        if (y == 64) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (y == 65 && biome == 3) return Blocks.SNOW.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
