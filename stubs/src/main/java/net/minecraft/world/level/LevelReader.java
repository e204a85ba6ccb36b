// Stand-in for Minecraft's LevelReader (net.minecraft.world.level): read access to a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import org.jetbrains.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    boolean hasChunk(int x, int z);

    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getBiome(BlockPos pos);

    Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ);

    boolean isClientSide();

    int getSeaLevel();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    int getBrightness(LightLayer layer, BlockPos pos);

    boolean canSeeSky(BlockPos pos);

    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
}
