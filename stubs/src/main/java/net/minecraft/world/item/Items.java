// Stand-in for Minecraft's Items (net.minecraft.world.item): air, the named vanilla items (one pickaxe), a block item per vanilla block.
package net.minecraft.world.item;

import java.util.ArrayList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));

    static {
        Blocks.AIR.getClass();
        // Any minecraft block still without an item gets a BlockItem here, though in Minecraft
        // some blocks have no item at all.
        for (ResourceLocation id : new ArrayList<>(BuiltInRegistries.BLOCK.keySet())) {
            Block block = BuiltInRegistries.BLOCK.get(id);
            if (block != Blocks.AIR && id.getNamespace().equals("minecraft") && !BuiltInRegistries.ITEM.containsKey(id))
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
    }

    public static final Item IRON_BARS = existingOr("iron_bars");

    /** The one tool: it harvests the blocks in minecraft:mineable/pickaxe. */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().stacksTo(1)) {
        // Only the pickaxe tag is checked, with no tier, so obsidian counts too, unlike
        // Minecraft's iron pickaxe.
        @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
            return state.is(BlockTags.MINEABLE_WITH_PICKAXE);
        }
    });

    private static Item existingOr(String name) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name));
        return item != null ? item : register(name, new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
