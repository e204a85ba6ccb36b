// Stand-in for Minecraft's Biomes (net.minecraft.world.level.biome): the biome keys, plus the host's biome regions.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;

public final class Biomes {
    private Biomes() {}

    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> WARM_OCEAN = key("warm_ocean");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private static final Holder<Biome> H_PLAINS;
    private static final Holder<Biome> H_DESERT;
    private static final Holder<Biome> H_SNOWY;
    private static final Holder<Biome> H_OCEAN;
    private static final Holder<Biome> H_END;

    static {
        Registry<Biome> reg = RegistryAccess.BUILTIN.registryOrThrow(Registries.BIOME);
        H_PLAINS = reg.registerEntry(PLAINS, new Biome(true, 0.8f));
        H_DESERT = reg.registerEntry(DESERT, new Biome(false, 2.0f));
        H_SNOWY = reg.registerEntry(SNOWY_PLAINS, new Biome(true, 0.0f));
        H_OCEAN = reg.registerEntry(WARM_OCEAN, new Biome(true, 0.5f));
        H_END = reg.registerEntry(THE_END, new Biome(false, 0.5f));
        reg.bindTag(BiomeTags.IS_OCEAN, List.of(H_OCEAN.value()));
        reg.bindTag(BiomeTags.IS_DEEP_OCEAN, List.of());
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Stand-in helper: the host's biome map. Overworld: plains around spawn, a desert at x 256..767,
     * a snowy plain at x -768..-257 (both for |z| < 256), a warm ocean at z 256..767 (for |x| < 256);
     * the land ends 4000 blocks out in every direction, where the warm sea begins.
     */
    public static Holder<Biome> at(ResourceKey<Level> dimension, int x, int z) {
        if (dimension == Level.END) return H_END;
        boolean band = z >= -256 && z < 256;
        if (band && x >= 256 && x < 768) return H_DESERT;
        if (band && x >= -768 && x < -256) return H_SNOWY;
        if (x >= -256 && x < 256 && z >= 256 && z < 768) return H_OCEAN;
        if (Math.max(Math.abs(x), Math.abs(z)) >= 4000) return H_OCEAN;
        return H_PLAINS;
    }
}
