// Stand-in for Minecraft's Block (net.minecraft.world.level.block): a block type with its states.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();
    private static final Map<Block, List<Item>> LOOT = new ConcurrentHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        // Ids follow construction order, unregistered blocks included, not the game's registry
        // order.
        synchronized (STATES_BY_ID) {
            for (BlockState s : stateDefinition.getPossibleStates()) {
                STATE_IDS.put(s, STATES_BY_ID.size());
                STATES_BY_ID.add(s);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    /**
     * This codec writes nothing and decodes to default Properties, unlike the game's, which
     * carries the block's properties.
     */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public Item asItem() { return Item.byBlock(this); }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        synchronized (STATES_BY_ID) {
            Integer id = STATE_IDS.get(state);
            // Unknown states give -1 here; the game returns 0.
            return id == null ? -1 : id;
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATES_BY_ID) {
            if (id >= 0 && id < STATES_BY_ID.size()) return STATES_BY_ID.get(id);
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** Applies a neighbour-driven shape change: the new state, or the block destroyed when it became air. */
    public static void updateOrDestroy(BlockState old, BlockState updated, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (updated == old) return;
        // A non-Level accessor turning to air just gets air set, with no drops, where the game
        // calls destroyBlock on any accessor.
        if (updated.isAir() && level instanceof Level l) {
            if (!l.isClientSide) l.destroyBlock(pos, (flags & 32) == 0);
        } else if (level instanceof Level l) {
            l.setBlock(pos, updated, flags & ~32, recursionLeft);
        } else {
            level.setBlock(pos, updated, flags & ~32);
        }
    }

    /** Drops the items of the block's loot table (the game's own blocks, taken as there, drop their own item). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity breaker, ItemStack tool) {
        // Tool, breaker and block entity are ignored: game blocks drop their own item (glass too),
        // and mod tables add every pool entry, skipping counts and conditions.
        for (Item item : LOOT.computeIfAbsent(state.getBlock(), Block::lootItems)) popResource(level, pos, new ItemStack(item));
    }

    /** data/<namespace>/loot_table/blocks/<path>.json: one roll of each pool, whose entries name one item each; none without a table. */
    private static List<Item> lootItems(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        List<Item> items = new ArrayList<>();
        if (id.getNamespace().equals("minecraft")) {
            if (block.asItem() != Items.AIR) items.add(block.asItem());
            return items;
        }
        try (InputStream in = Block.class.getClassLoader()
                .getResourceAsStream("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json")) {
            if (in == null) return items;
            for (JsonElement pool : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("pools"))
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries"))
                    items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return items;
    }

    /** Drops the stack as an item entity at the block, as breaking a block does. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // No doTileDrops game rule check or pickup delay here, unlike the game.
        if (level.isClientSide || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
