// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the static registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Each registry fills its vanilla entries at its first lookup (the static init of Blocks, Items, ...).
 * The root REGISTRY also holds empty data-driven registries (biomes, damage types, dimensions)
 * that the host fills: RegistryAccess.BUILTIN.registryOrThrow(Registries.BIOME).
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<Block> BLOCK = add(Registries.BLOCK, () -> touch(Blocks.AIR));
    public static final Registry<Fluid> FLUID = add(Registries.FLUID, () -> touch(Fluids.EMPTY));
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, () -> touch(SoundEvents.DEEPSLATE_PLACE));
    public static final Registry<Item> ITEM = add(Registries.ITEM, () -> load("net.minecraft.world.item.Items"));
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            add(Registries.ENTITY_TYPE, () -> load("net.minecraft.world.entity.EntityType"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            add(Registries.BLOCK_ENTITY_TYPE, () -> load("net.minecraft.world.level.block.entity.BlockEntityType"));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB =
            add(Registries.CREATIVE_MODE_TAB, () -> load("net.minecraft.world.item.CreativeModeTabs"));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            add(Registries.DATA_COMPONENT_TYPE, () -> load("net.minecraft.core.component.DataComponents"));

    static {
        add(Registries.BIOME, () -> load("net.minecraft.world.level.biome.Biomes"));
        add(Registries.DAMAGE_TYPE, null);
        add(Registries.DIMENSION, null);
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, Runnable bootstrap) {
        MappedRegistry<T> r = bootstrap == null ? new MappedRegistry<>(key) : new MappedRegistry<>(key, bootstrap);
        Registry.register(REGISTRY, key.location(), r);
        return r;
    }

    /**
     * The empty body relies on the call itself: passing the argument first initialises its class,
     * and that initialisation fills the registry.
     */
    private static void touch(Object o) {
    }

    private static void load(String className) {
        try {
            Class.forName(className, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // that part of the host is absent: its registry stays as registered by the mod
        }
    }
}
