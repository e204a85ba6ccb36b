// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block): the vanilla blocks the mod, its config and the host name.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    private Blocks() {}

    private static final List<Block> VANILLA = new ArrayList<>();

    public static final Block AIR = block("air", Properties.of().air().noCollission().replaceable());
    public static final Block STONE = block("stone", stone(MapColor.STONE, 1.5f));
    public static final Block GRANITE = block("granite", stone(MapColor.DIRT, 1.5f));
    public static final Block DIORITE = block("diorite", stone(MapColor.QUARTZ, 1.5f));
    public static final Block ANDESITE = block("andesite", stone(MapColor.STONE, 1.5f));
    public static final Block DEEPSLATE = block("deepslate", stone(MapColor.DEEPSLATE, 3f).sound(SoundType.DEEPSLATE));
    public static final Block COBBLESTONE = block("cobblestone", stone(MapColor.STONE, 2f));
    public static final Block BEDROCK = block("bedrock", Properties.of().mapColor(MapColor.STONE).strength(-1f, 3600000f)
            .pushReaction(PushReaction.BLOCK));
    public static final Block OBSIDIAN = block("obsidian", stone(MapColor.COLOR_BLACK, 50f).pushReaction(PushReaction.BLOCK));
    public static final Block CRYING_OBSIDIAN = block("crying_obsidian", lit(10, stone(MapColor.COLOR_BLACK, 50f)
            .pushReaction(PushReaction.BLOCK)));
    public static final Block GRASS_BLOCK = block("grass_block", soft(MapColor.GRASS, 0.6f, SoundType.GRASS));
    public static final Block DIRT = block("dirt", soft(MapColor.DIRT, 0.5f, SoundType.GRAVEL));
    public static final Block COARSE_DIRT = block("coarse_dirt", soft(MapColor.DIRT, 0.5f, SoundType.GRAVEL));
    public static final Block PODZOL = block("podzol", soft(MapColor.DIRT, 0.5f, SoundType.GRAVEL));
    public static final Block MYCELIUM = block("mycelium", soft(MapColor.COLOR_GRAY, 0.6f, SoundType.GRASS));
    public static final Block FARMLAND = block("farmland", soft(MapColor.DIRT, 0.6f, SoundType.GRAVEL));
    public static final Block MUD = block("mud", soft(MapColor.COLOR_GRAY, 0.5f, SoundType.GRAVEL));
    public static final Block CLAY = block("clay", soft(MapColor.CLAY, 0.6f, SoundType.GRAVEL));
    public static final Block GRAVEL = reg("gravel", new FallingBlock(soft(MapColor.STONE, 0.6f, SoundType.GRAVEL)));
    public static final Block SAND = reg("sand", new FallingBlock(soft(MapColor.SAND, 0.5f, SoundType.SAND)));
    public static final Block RED_SAND = reg("red_sand", new FallingBlock(soft(MapColor.COLOR_ORANGE, 0.5f, SoundType.SAND)));
    public static final Block SANDSTONE = block("sandstone", stone(MapColor.SAND, 0.8f));
    public static final Block RED_SANDSTONE = block("red_sandstone", stone(MapColor.COLOR_ORANGE, 0.8f));
    public static final Block TERRACOTTA = block("terracotta", stone(MapColor.COLOR_ORANGE, 1.25f));
    public static final Block END_STONE = block("end_stone", stone(MapColor.SAND, 3f));
    /**
     * No friction is set here, so ice, packed ice and blue ice are not slippery, unlike the game,
     * which gives them 0.98, 0.98 and 0.989.
     */
    public static final Block ICE = block("ice", Properties.of().mapColor(MapColor.ICE).strength(0.5f).sound(SoundType.GLASS).noOcclusion());
    public static final Block PACKED_ICE = block("packed_ice", soft(MapColor.ICE, 0.5f, SoundType.GLASS));
    public static final Block BLUE_ICE = block("blue_ice", soft(MapColor.ICE, 2.8f, SoundType.GLASS));
    public static final Block SNOW_BLOCK = block("snow_block", soft(MapColor.SNOW, 0.2f, SoundType.SNOW));
    public static final Block SNOW = reg("snow", new SnowLayerBlock(Properties.of().mapColor(MapColor.SNOW).strength(0.1f)
            .sound(SoundType.SNOW).replaceable().pushReaction(PushReaction.DESTROY)));
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER)
            .noCollission().replaceable().strength(100f).pushReaction(PushReaction.DESTROY)));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, lit(15, Properties.of().mapColor(MapColor.FIRE)
            .noCollission().replaceable().strength(100f).pushReaction(PushReaction.DESTROY))));

    public static final Block OAK_LOG = reg("oak_log", new RotatedPillarBlock(soft(MapColor.WOOD, 2f, SoundType.WOOD)));
    public static final Block OAK_PLANKS = block("oak_planks", soft(MapColor.WOOD, 2f, SoundType.WOOD));
    public static final Block OAK_LEAVES = reg("oak_leaves", new LeavesBlock(leaves()));
    public static final Block OAK_SAPLING = block("oak_sapling", plant(MapColor.PLANT));
    public static final Block SHORT_GRASS = block("short_grass", plant(MapColor.PLANT).replaceable());
    public static final Block TALL_GRASS = block("tall_grass", plant(MapColor.PLANT).replaceable());
    public static final Block FERN = block("fern", plant(MapColor.PLANT).replaceable());
    public static final Block LARGE_FERN = block("large_fern", plant(MapColor.PLANT).replaceable());
    public static final Block DEAD_BUSH = block("dead_bush", plant(MapColor.WOOD).replaceable());
    public static final Block SEAGRASS = block("seagrass", plant(MapColor.WATER).replaceable());
    public static final Block VINE = block("vine", plant(MapColor.PLANT).replaceable());
    public static final Block GLOW_LICHEN = block("glow_lichen", lit(7, plant(MapColor.PLANT).replaceable()));
    public static final Block DANDELION = block("dandelion", plant(MapColor.PLANT));
    public static final Block POPPY = block("poppy", plant(MapColor.PLANT));
    public static final Block SUNFLOWER = block("sunflower", plant(MapColor.PLANT));
    public static final Block WHEAT = block("wheat", plant(MapColor.PLANT));
    public static final Block SUGAR_CANE = block("sugar_cane", plant(MapColor.PLANT));
    public static final Block CACTUS = block("cactus", soft(MapColor.PLANT, 0.4f, SoundType.WOOL).noOcclusion()
            .pushReaction(PushReaction.DESTROY));
    public static final Block COBWEB = block("cobweb", Properties.of().mapColor(MapColor.WOOL).noCollission().strength(4f));
    public static final Block WHITE_WOOL = block("white_wool", soft(MapColor.SNOW, 0.8f, SoundType.WOOL));
    public static final Block GLASS = block("glass", soft(MapColor.NONE, 0.3f, SoundType.GLASS).noOcclusion());
    public static final Block IRON_BLOCK = block("iron_block", stone(MapColor.METAL, 5f).sound(SoundType.METAL));
    public static final Block IRON_BARS = block("iron_bars", stone(MapColor.NONE, 5f).sound(SoundType.METAL).noOcclusion());
    public static final Block CHEST = block("chest", soft(MapColor.WOOD, 2.5f, SoundType.WOOD));

    public static final Block TORCH = block("torch", lit(14, plant(MapColor.NONE).sound(SoundType.WOOD)));
    public static final Block WALL_TORCH = block("wall_torch", lit(14, plant(MapColor.NONE).sound(SoundType.WOOD)));
    public static final Block SOUL_TORCH = block("soul_torch", lit(10, plant(MapColor.NONE).sound(SoundType.WOOD)));
    public static final Block SOUL_WALL_TORCH = block("soul_wall_torch", lit(10, plant(MapColor.NONE).sound(SoundType.WOOD)));
    public static final Block REDSTONE_TORCH = reg("redstone_torch", new RedstoneTorchBlock(lit(7, plant(MapColor.NONE))));
    public static final Block REDSTONE_WALL_TORCH = reg("redstone_wall_torch", new RedstoneTorchBlock(lit(7, plant(MapColor.NONE))));
    public static final Block REDSTONE_BLOCK = reg("redstone_block", new PoweredBlock(stone(MapColor.FIRE, 5f).sound(SoundType.METAL)));
    public static final Block REDSTONE_LAMP = block("redstone_lamp", soft(MapColor.NONE, 0.3f, SoundType.GLASS));
    public static final Block PISTON = reg("piston", new PistonBaseBlock(false, Properties.of().mapColor(MapColor.STONE).strength(1.5f)));
    public static final Block STICKY_PISTON = reg("sticky_piston", new PistonBaseBlock(true, Properties.of().mapColor(MapColor.STONE).strength(1.5f)));
    public static final Block PISTON_HEAD = block("piston_head", Properties.of().mapColor(MapColor.STONE).strength(1.5f)
            .pushReaction(PushReaction.BLOCK));
    public static final Block LANTERN = block("lantern", lit(15, stone(MapColor.METAL, 3.5f).noOcclusion()));
    public static final Block SOUL_LANTERN = block("soul_lantern", lit(10, stone(MapColor.METAL, 3.5f).noOcclusion()));
    public static final Block CAMPFIRE = block("campfire", lit(15, soft(MapColor.WOOD, 2f, SoundType.WOOD).noOcclusion()));
    public static final Block SOUL_CAMPFIRE = block("soul_campfire", lit(10, soft(MapColor.WOOD, 2f, SoundType.WOOD).noOcclusion()));
    public static final Block FIRE = block("fire", lit(15, plant(MapColor.FIRE).replaceable().sound(SoundType.WOOL)));
    public static final Block SOUL_FIRE = block("soul_fire", lit(10, plant(MapColor.COLOR_LIGHT_BLUE).replaceable().sound(SoundType.WOOL)));
    public static final Block GLOWSTONE = block("glowstone", lit(15, soft(MapColor.SAND, 0.3f, SoundType.GLASS)));
    public static final Block SEA_LANTERN = block("sea_lantern", lit(15, soft(MapColor.QUARTZ, 0.3f, SoundType.GLASS)));
    public static final Block SHROOMLIGHT = block("shroomlight", lit(15, soft(MapColor.COLOR_RED, 1f, SoundType.WOOD)));
    public static final Block JACK_O_LANTERN = block("jack_o_lantern", lit(15, soft(MapColor.COLOR_ORANGE, 1f, SoundType.WOOD)));
    public static final Block OCHRE_FROGLIGHT = block("ochre_froglight", lit(15, soft(MapColor.SAND, 0.3f, SoundType.WOOD)));
    public static final Block VERDANT_FROGLIGHT = block("verdant_froglight", lit(15, soft(MapColor.GRASS, 0.3f, SoundType.WOOD)));
    public static final Block PEARLESCENT_FROGLIGHT = block("pearlescent_froglight", lit(15, soft(MapColor.COLOR_LIGHT_GRAY, 0.3f, SoundType.WOOD)));
    public static final Block MAGMA_BLOCK = block("magma_block", lit(3, stone(MapColor.NETHER, 0.5f)));
    public static final Block LAVA_CAULDRON = block("lava_cauldron", lit(15, stone(MapColor.STONE, 2f).noOcclusion()));
    public static final Block BEACON = reg("beacon", new BeaconBlock(lit(15, soft(MapColor.QUARTZ, 3f, SoundType.GLASS).noOcclusion())));
    public static final Block CONDUIT = block("conduit", lit(15, soft(MapColor.QUARTZ, 3f, SoundType.GLASS).noOcclusion()));
    public static final Block END_ROD = block("end_rod", lit(14, plant(MapColor.NONE).sound(SoundType.WOOD)));
    public static final Block RESPAWN_ANCHOR = block("respawn_anchor", stone(MapColor.COLOR_BLACK, 50f));
    public static final Block NETHER_PORTAL = block("nether_portal", lit(11, Properties.of().noCollission().strength(-1f)
            .sound(SoundType.GLASS).pushReaction(PushReaction.BLOCK)));
    public static final Block END_PORTAL = block("end_portal", lit(15, Properties.of().mapColor(MapColor.COLOR_BLACK).noCollission()
            .strength(-1f, 3600000f).pushReaction(PushReaction.BLOCK)));
    public static final Block END_GATEWAY = block("end_gateway", lit(15, Properties.of().mapColor(MapColor.COLOR_BLACK).noCollission()
            .strength(-1f, 3600000f).pushReaction(PushReaction.BLOCK)));
    public static final Block END_PORTAL_FRAME = block("end_portal_frame", lit(1, stone(MapColor.COLOR_GREEN, -1f)
            .explosionResistance(3600000f).sound(SoundType.GLASS).pushReaction(PushReaction.BLOCK)));

    static {
        Supplier<Properties> wood = () -> soft(MapColor.WOOD, 2f, SoundType.WOOD);
        Supplier<Properties> woodThin = () -> soft(MapColor.WOOD, 2f, SoundType.WOOD).noOcclusion();
        Supplier<Properties> flower = () -> plant(MapColor.PLANT);
        Supplier<Properties> rock = () -> stone(MapColor.STONE, 1.5f);
        for (String log : new String[]{"birch_log", "spruce_log", "stripped_oak_log", "stripped_birch_log", "stripped_spruce_log"})
            reg(log, new RotatedPillarBlock(wood.get()));
        reg("birch_leaves", new LeavesBlock(leaves()));
        reg("spruce_leaves", new LeavesBlock(leaves()));
        ids(wood, "birch_planks", "spruce_planks", "bookshelf", "barrel", "crafting_table");
        ids(flower, "birch_sapling", "spruce_sapling", "blue_orchid", "cornflower", "lilac", "rose_bush",
                "carrots", "potatoes", "beetroots", "brown_mushroom", "red_mushroom", "lily_pad", "sweet_berry_bush");
        ids(() -> soft(MapColor.WOOL, 0.8f, SoundType.WOOL), "red_wool", "black_wool");
        ids(() -> soft(MapColor.WOOL, 0.1f, SoundType.WOOL).noOcclusion(), "white_carpet", "red_carpet");
        // These doors, trapdoors, stairs, slabs, fences, signs, beds and banners are single-state
        // blocks here, without the facing and other state properties the game's versions have.
        ids(woodThin, "oak_door", "oak_trapdoor", "oak_stairs", "oak_slab", "oak_fence", "oak_fence_gate", "oak_button",
                "oak_pressure_plate", "oak_sign", "oak_wall_sign", "oak_hanging_sign", "red_bed", "white_bed",
                "white_banner", "white_wall_banner", "ladder");
        ids(() -> stone(MapColor.METAL, 5f).sound(SoundType.METAL).noOcclusion(), "iron_door", "iron_trapdoor",
                "anvil", "chipped_anvil", "damaged_anvil", "rail", "powered_rail", "lightning_rod");
        ids(() -> stone(MapColor.STONE, 0.5f).noOcclusion(), "stone_button", "candle", "white_candle", "candle_cake", "cake",
                "shulker_box", "flower_pot");
        ids(rock, "stone_bricks", "mossy_stone_bricks", "cracked_stone_bricks", "mossy_cobblestone", "bricks", "tuff",
                "calcite", "smooth_stone", "cobbled_deepslate");
        ids(() -> stone(MapColor.COLOR_ORANGE, 1.25f), "orange_terracotta", "yellow_terracotta", "brown_terracotta",
                "red_terracotta", "white_terracotta", "light_gray_terracotta");
        ids(() -> soft(MapColor.NONE, 0.3f, SoundType.GLASS).noOcclusion(), "white_stained_glass", "tinted_glass", "glass_pane");
        ids(() -> soft(MapColor.COLOR_RED, 1f, SoundType.WOOD), "nether_wart_block", "warped_wart_block");
        ids(() -> soft(MapColor.PLANT, 0.1f, SoundType.GRASS), "moss_block");

        List<String> small = List.of("dandelion", "poppy", "blue_orchid", "cornflower");
        // Each tag holds only the blocks listed here, fewer than the game's tags; dirt, for one,
        // lacks rooted dirt.
        tag(BlockTags.DIRT, "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "mud", "moss_block");
        tag(BlockTags.SAND, "sand", "red_sand");
        tag(BlockTags.LOGS, "oak_log", "birch_log", "spruce_log", "stripped_oak_log", "stripped_birch_log", "stripped_spruce_log");
        tag(BlockTags.PLANKS, "oak_planks", "birch_planks", "spruce_planks");
        tag(BlockTags.LEAVES, "oak_leaves", "birch_leaves", "spruce_leaves");
        tag(BlockTags.SAPLINGS, "oak_sapling", "birch_sapling", "spruce_sapling");
        tag(BlockTags.SMALL_FLOWERS, small.toArray(String[]::new));
        tag(BlockTags.FLOWERS, concat(small, "sunflower", "lilac", "rose_bush"));
        tag(BlockTags.CROPS, "wheat", "carrots", "potatoes", "beetroots");
        tag(BlockTags.WOOL, "white_wool", "red_wool", "black_wool");
        tag(BlockTags.WOOL_CARPETS, "white_carpet", "red_carpet");
        tag(BlockTags.WOODEN_DOORS, "oak_door");
        tag(BlockTags.DOORS, "oak_door", "iron_door");
        tag(BlockTags.WOODEN_TRAPDOORS, "oak_trapdoor");
        tag(BlockTags.TRAPDOORS, "oak_trapdoor", "iron_trapdoor");
        tag(BlockTags.WOODEN_STAIRS, "oak_stairs");
        tag(BlockTags.WOODEN_SLABS, "oak_slab");
        tag(BlockTags.WOODEN_FENCES, "oak_fence");
        tag(BlockTags.FENCE_GATES, "oak_fence_gate");
        tag(BlockTags.WOODEN_BUTTONS, "oak_button");
        tag(BlockTags.BUTTONS, "oak_button", "stone_button");
        tag(BlockTags.WOODEN_PRESSURE_PLATES, "oak_pressure_plate");
        tag(BlockTags.RAILS, "rail", "powered_rail");
        tag(BlockTags.CANDLES, "candle", "white_candle");
        tag(BlockTags.CANDLE_CAKES, "candle_cake");
        tag(BlockTags.BEDS, "red_bed", "white_bed");
        tag(BlockTags.BANNERS, "white_banner", "white_wall_banner");
        tag(BlockTags.SIGNS, "oak_sign", "oak_wall_sign");
        tag(BlockTags.WALL_SIGNS, "oak_wall_sign");
        tag(BlockTags.ALL_SIGNS, "oak_sign", "oak_wall_sign", "oak_hanging_sign");
        tag(BlockTags.TERRACOTTA, "orange_terracotta", "yellow_terracotta", "brown_terracotta", "red_terracotta",
                "white_terracotta", "light_gray_terracotta");
        tag(BlockTags.BADLANDS_TERRACOTTA, "terracotta", "orange_terracotta", "yellow_terracotta", "brown_terracotta",
                "red_terracotta", "white_terracotta", "light_gray_terracotta");
        tag(BlockTags.STONE_BRICKS, "stone_bricks", "mossy_stone_bricks", "cracked_stone_bricks");
        tag(BlockTags.SHULKER_BOXES, "shulker_box");
        tag(BlockTags.IMPERMEABLE, "glass", "white_stained_glass", "tinted_glass");
        tag(BlockTags.WART_BLOCKS, "nether_wart_block", "warped_wart_block");
        tag(BlockTags.ANVIL, "anvil", "chipped_anvil", "damaged_anvil");
        // The replaceable tag is built from every block in VANILLA whose default state can be
        // replaced, not read from the game's data files, so it covers exactly the blocks given
        // replaceable() above.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.REPLACEABLE,
                VANILLA.stream().filter(b -> b.defaultBlockState().canBeReplaced()).toList());
    }

    /**
     * Every block built with this gets explosion resistance 6, where the game differs for some:
     * obsidian and respawn anchor 1200, sandstone 0.8, terracotta 4.2, end stone 9.
     */
    private static Properties stone(MapColor c, float strength) {
        return Properties.of().mapColor(c).strength(strength, 6f).requiresCorrectToolForDrops();
    }

    private static Properties soft(MapColor c, float strength, SoundType sound) {
        return Properties.of().mapColor(c).strength(strength).sound(sound);
    }

    private static Properties leaves() {
        return soft(MapColor.PLANT, 0.2f, SoundType.GRASS).noOcclusion().pushReaction(PushReaction.DESTROY);
    }

    private static Properties plant(MapColor c) {
        return Properties.of().mapColor(c).noCollission().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY);
    }

    /**
     * The light level is the same for every state, where the game ties it to the lit state for
     * campfires and redstone lamps; candles, redstone lamps and respawn anchors get no light here
     * at all, though the game lights them when lit or charged.
     */
    private static Properties lit(int light, Properties p) {
        return p.lightLevel(s -> light);
    }

    /**
     * Builds a plain Block with no state properties, block entity or behaviour of its own, whereas
     * the game gives many blocks made this way their own classes, among them grass block,
     * farmland, crops, saplings, cactus, cobweb, torches, chest, doors, slabs, stairs and beds,
     * with states, block entities or ticking.
     */
    private static Block block(String id, Properties p) {
        return reg(id, new Block(p));
    }

    private static Block reg(String id, Block b) {
        VANILLA.add(b);
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), b);
    }

    private static void ids(Supplier<Properties> p, String... ids) {
        for (String id : ids) block(id, p.get());
    }

    private static String[] concat(List<String> a, String... b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(List.of(b));
        return all.toArray(String[]::new);
    }

    private static void tag(TagKey<Block> tag, String... ids) {
        List<Block> members = new ArrayList<>();
        for (String id : ids) {
            Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id));
            if (b == null) throw new IllegalStateException("tag " + tag.location() + " names unknown block " + id);
            members.add(b);
        }
        BuiltInRegistries.BLOCK.bindTag(tag, members);
    }
}
