// Stand-in for the game's start (net.minecraft.client.main.Main) with FML's mod loading: loads the mod, starts the world, reads player input lines.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.TransformingClassLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Usage: {@code java net.minecraft.client.main.Main [runFolder]}, then one line of input at a time (see README).
 * Tests call {@link #boot()}, {@link #start(Path)}, {@link #run(String)} and {@link #quit()} in-process.
 */
public final class Main {
    static {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
    }

    private static final String MOD_PACKAGE = "com/dordazo";
    private static IEventBus modBus;
    private static MinecraftServer server;
    private static ServerPlayer player;

    private Main() {}

    /**
     * Minecraft's Main parses launcher options and opens a window; here the only argument is the
     * run folder (default run), and the game is driven by lines from standard input until input
     * ends or a quit line arrives.
     */
    public static void main(String[] args) throws IOException {
        if (!(Main.class.getClassLoader() instanceof TransformingClassLoader)) {
            // As the mod loader does: the game runs inside the transforming class loader, so the mods' mixins apply.
            ClassLoader loader = TransformingClassLoader.get();
            Thread.currentThread().setContextClassLoader(loader);
            try {
                Class.forName(Main.class.getName(), true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (e.getCause() instanceof IOException io) throw io;
                if (e.getCause() instanceof RuntimeException re) throw re;
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        ModContainer.runFolder = Path.of(args.length > 0 ? args[0] : "run");
        boot();
        start(ModContainer.runFolder);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!run(line)) return;
        }
        quit();
    }

    public static MinecraftServer server() { return server; }
    public static ServerPlayer player() { return player; }

    /** Loads the mod once per JVM, as FML does: construct, subscribers, registries, client configs, setup, client registrations. */
    public static synchronized void boot() {
        if (modBus != null) return;
        modBus = BusBuilder.builder().build();
        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModContainer container = new ModContainer(mod.value());
            ModList.get().add(mod.value(), container);
            try {
                // Only a public constructor taking (IEventBus, ModContainer) is tried; FML also
                // accepts constructors with other combinations and orders of its injectable types,
                // such as Dist.
                Constructor<?> ctor = c.getConstructor(IEventBus.class, ModContainer.class);
                ctor.newInstance(modBus, container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + mod.value(), e);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            // The annotation's sides and mod id are ignored, so every annotated class under the
            // mod package is registered; FML registers a subscriber only for its listed dist and
            // its own mod.
            if (sub != null) (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        for (Registry<?> registry : List.copyOf(BuiltInRegistries.REGISTRY.stream().toList())) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        loadData();
        for (ModConfig config : ModConfigs.getModConfigs("dordazo")) {
            if (config.getType() == ModConfig.Type.CLIENT) loadConfig(config);
        }
        modBus.post(new FMLCommonSetupEvent());
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());
        keys.mappings().forEach(k -> KeyMapping.ALL.putIfAbsent(k.getName(), k));
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        renderers.entityRenderers().forEach((type, p) -> EntityRenderers.register(type, cast(p)));
        renderers.blockEntityRenderers().forEach((type, p) -> BlockEntityRenderers.register(type, cast(p)));
        ModelEvent.RegisterAdditional models = modBus.post(new ModelEvent.RegisterAdditional());
        Minecraft mc = Minecraft.getInstance();
        models.models().forEach(mc.getModelManager()::registerAdditional);
        modBus.post(new RegisterShadersEvent(id -> resource("assets/" + id.getNamespace() + "/" + id.getPath())));
        RegisterGuiLayersEvent layers = modBus.post(new RegisterGuiLayersEvent());
        layers.layers().values().forEach(mc.gui.layers::add);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) { return (T) o; }

    /** Starts (or restarts) the integrated server on a run folder and joins the operator player. */
    public static void start(Path runFolder) {
        ModContainer.runFolder = runFolder;
        boot();
        server = new MinecraftServer(runFolder);
        for (ModConfig config : ModConfigs.getModConfigs("dordazo")) {
            if (config.getType() == ModConfig.Type.SERVER) loadConfig(config);
        }
        Commands commands = server.getCommands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        registerHostCommands(commands.getDispatcher());
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(RegistryAccess.BUILTIN, false, true));
        Minecraft mc = Minecraft.getInstance();
        mc.setSingleplayerServer(server);
        player = new ServerPlayer(server, server.overworld(), "Player");
        ServerLevel level = server.overworld();
        Optional<CompoundTag> saved = server.getPlayerList().load(player);
        if (saved.isPresent()) {
            ServerLevel in = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(saved.get().getString("Dimension"))));
            if (in != null) level = in;
            player.setServerLevel(level);
        } else {
            // A new player is placed at the motion-blocking height above 0.5, 0.5, whereas
            // Minecraft places new players at the world spawn point within its spawn radius.
            level.getChunk(0, 0);
            player.moveTo(0.5, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        }
        server.getPlayerList().addPlayer(player);
        level.addFreshEntity(player);
        server.loadEntities();
        mc.joinLevel(level, player);
    }

    private static void loadConfig(ModConfig config) {
        config.load();
        modBus.post(new ModConfigEvent.Loading(config));
    }

    /** Saves the world, logs the player out and stops the server. */
    public static void quit() {
        if (server == null) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Minecraft.getInstance().leaveLevel();
        server.stopServer();
        server = null;
        player = null;
    }

    /** Runs one input line; false after quit. */
    public static boolean run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        System.out.println("> " + line);
        String[] a = line.split("\\s+");
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        try {
            switch (a[0]) {
                case "quit" -> { quit(); return false; }
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "use" -> use(a);
                case "break" -> breakBlock(a);
                case "creative" -> {
                    // The creative inventory's tabs: each title and the names of its items, in order.
                    for (net.minecraft.world.item.CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                        System.out.println("[tab] " + tab.getDisplayName().getString() + ": " + String.join(", ",
                                tab.getDisplayItems().stream().map(s -> s.getHoverName().getString()).toList()));
                    }
                }
                case "sneak" -> {
                    player.setShiftKeyDown(a[1].equals("on"));
                    mc.player.setShiftKeyDown(a[1].equals("on"));
                }
                case "key" -> {
                    KeyMapping k = KeyMapping.byName(a[1]);
                    if (k == null) System.out.println("No key mapping " + a[1]);
                    else mc.pressKeyMapping(k);
                }
                case "mods" -> {
                    String id = a.length > 1 ? a[1] : "dordazo";
                    Optional<? extends ModContainer> mod = ModList.get().getModContainerById(id);
                    Optional<IConfigScreenFactory> factory = mod.flatMap(m -> m.getCustomExtension(IConfigScreenFactory.class));
                    if (factory.isEmpty()) System.out.println("No config screen for " + id);
                    else mc.setScreen(factory.get().createScreen(mod.get(), screen));
                }
                case "click" -> { if (screen != null) {
                    double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                    screen.mouseClicked(x, y, 0);
                    screen.mouseReleased(x, y, 0);
                } }
                case "scroll" -> { if (screen != null) screen.mouseScrolled(Double.parseDouble(a[1]),
                        Double.parseDouble(a[2]), 0, Double.parseDouble(a[3])); }
                case "type" -> { if (screen != null) line.substring(5).chars().forEach(c -> screen.charTyped((char) c, 0)); }
                case "press" -> { if (screen != null) screen.keyPressed(Integer.parseInt(a[1]), 0, 0); }
                case "screen" -> {
                    GuiGraphics g = mc.renderGui(1f, -1, -1);
                    g.writePng(new File(a[1]));
                    System.out.println("[screen] " + (mc.screen == null ? "(no screen)" : mc.screen.getClass().getSimpleName())
                            + " -> " + a[1]);
                    for (String t : g.texts()) System.out.println("[text] " + t);
                }
                default -> {
                    if (!line.startsWith("/")) { System.out.println("Unknown input: " + line); break; }
                    server.getCommands().performPrefixedCommand(source(), line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            System.out.println("[error] " + e);
            e.printStackTrace(System.out);
        }
        return true;
    }

    /** Game ticks: the server (levels: Pre, entities, block entities, Post; not while a pause screen is open), then the client tick and one frame. */
    public static void tick(int n) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            // Server, client and frame advance together, one of each per step; in Minecraft the
            // integrated server ticks on its own thread while the client renders frames
            // independently.
            if (!mc.isPaused()) server.tickServer();
            mc.tick();
            mc.renderFrame(1f);
        }
    }

    private static CommandSourceStack source() {
        int perm = 4;
        while (perm > 0 && !player.hasPermissions(perm)) perm--;
        return new CommandSourceStack(player.serverLevel(), player.position(), player, perm);
    }

    /** Right-click with the held item, in the air or on a block, first on the client side and then on the server side. */
    private static void use(String[] a) {
        Minecraft mc = Minecraft.getInstance();
        mc.player.syncFrom(player);
        // Only the main hand is used, BlockState.useItemOn is skipped so the block's
        // useWithoutItem runs first, and no right-click events are posted; NeoForge's game modes
        // try useItemOn with the held stack first, then repeat for the off hand.
        for (Player p : new Player[] {mc.player, player}) {
            Level level = p.level();
            ItemStack stack = p.getMainHandItem();
            InteractionResult r = InteractionResult.PASS;
            if (a.length >= 4) {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                Direction face = a.length > 4 ? Direction.byName(a[4]) : Direction.UP;
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
                boolean skipBlock = p.isShiftKeyDown() && !stack.isEmpty();
                if (!skipBlock) r = level.getBlockState(pos).useWithoutItem(level, p, hit);
                if (!r.consumesAction() && !stack.isEmpty()) r = stack.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
            }
            if (!r.consumesAction() && !stack.isEmpty()) {
                r = stack.use(level, p, InteractionHand.MAIN_HAND).getResult();
            }
            System.out.println("[use] " + (level.isClientSide() ? "client " : "server ") + r);
        }
    }

    /** The player breaks the block (as ServerPlayerGameMode does): BreakEvent first, then the block goes; drops in survival. */
    private static void breakBlock(String[] a) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        BlockState state = level.getBlockState(pos);
        String at = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        if (state.isAir()) { System.out.println("[break] nothing at " + at); return; }
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(pos).inflate(1.0);
        List<net.minecraft.world.entity.item.ItemEntity> before =
                level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box);
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.BreakEvent(level, pos, state, player))
                .isCanceled()) { System.out.println("[break] cancelled at " + at); return; }
        // The main-hand item harvests a block that needs the correct tool only if it is that tool; creative drops nothing.
        boolean harvest = !state.requiresCorrectToolForDrops() || player.getMainHandItem().isCorrectToolForDrops(state);
        // Level.destroyBlock drops loot as if the block were broken with an empty hand, so the
        // held tool's enchantments don't apply and the tool takes no damage, unlike
        // ServerPlayerGameMode's playerDestroy path.
        level.destroyBlock(pos, !player.getAbilities().instabuild && harvest, player);
        StringBuilder drops = new StringBuilder();
        for (net.minecraft.world.entity.item.ItemEntity e : level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box)) {
            if (!before.contains(e)) drops.append(drops.length() == 0 ? "" : ", ").append(e.getItem().getCount()).append(" ")
                    .append(BuiltInRegistries.ITEM.getKey(e.getItem().getItem()));
        }
        System.out.println("[break] " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + at
                + (drops.length() == 0 ? ", no drops" : ", dropped " + drops));
    }

    /** The host's own commands: /setblock, /tp, /give, /gamemode, /data get block, /execute if block. */
    private static void registerHostCommands(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("args", StringArgumentType.greedyString()).executes(c -> {
                    // Only absolute x y z and a block state are read; vanilla's relative ~
                    // coordinates, block NBT and the destroy, keep and replace modes are not
                    // parsed.
                    String[] a = StringArgumentType.getString(c, "args").split("\\s+", 4);
                    BlockPos pos = new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                    BlockState state = parseState(a[3]);
                    c.getSource().getLevel().setBlock(pos, state, 3);
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
                    return 1;
                })));
        d.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("args", StringArgumentType.greedyString()).executes(c -> {
                    String[] a = StringArgumentType.getString(c, "args").split("\\s+");
                    double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]), z = Double.parseDouble(a[2]);
                    ServerLevel to = player.serverLevel();
                    // A fourth argument names a target dimension, which vanilla /tp does not take
                    // (it uses execute in); vanilla's relative coordinates and entity targets are
                    // not parsed.
                    if (a.length > 3) {
                        to = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(a[3])));
                        if (to == null) throw new IllegalArgumentException("No dimension " + a[3]);
                    }
                    if (to != player.serverLevel()) {
                        player.serverLevel().removeEntityInternal(player);
                        player.setServerLevel(to);
                        player.moveTo(x, y, z);
                        to.addFreshEntity(player);
                        Minecraft.getInstance().joinLevel(to, player);
                    } else {
                        player.moveTo(x, y, z);
                    }
                    c.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                            "Teleported Player to %.1f, %.1f, %.1f", x, y, z)), true);
                    return 1;
                })));
        d.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("item", StringArgumentType.greedyString()).executes(c -> {
                    String[] g = StringArgumentType.getString(c, "item").strip().split("\\s+");
                    ResourceLocation id = ResourceLocation.parse(g[0]);
                    int count = g.length > 1 ? Integer.parseInt(g[1]) : 1;
                    Item item = BuiltInRegistries.ITEM.get(id);
                    if (item == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                        c.getSource().sendFailure(Component.literal("Unknown item '" + id + "'"));
                        return 0;
                    }
                    // The new stack goes into the main hand; what the hand held moves into the inventory.
                    ItemStack held = player.getMainHandItem();
                    // Vanilla /give only adds to the target's inventory and takes a target
                    // selector; here there is no target, and the main hand is always replaced.
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
                    player.getInventory().add(held);
                    c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + id + "] to Player"), true);
                    return 1;
                })));
        d.register(Commands.literal("data").requires(s -> s.hasPermission(2))
                .then(Commands.argument("args", StringArgumentType.greedyString()).executes(c -> {
                    String[] a = StringArgumentType.getString(c, "args").split("\\s+");
                    BlockPos pos = new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                    net.minecraft.world.level.block.entity.BlockEntity be = c.getSource().getLevel().getBlockEntity(pos);
                    if (!a[0].equals("get") || !a[1].equals("block") || be == null) {
                        c.getSource().sendFailure(Component.literal("The target block is not a block entity"));
                        return 0;
                    }
                    CompoundTag tag = be.saveWithoutMetadata(c.getSource().getLevel().registryAccess());
                    c.getSource().sendSuccess(() -> Component.literal(pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                            + " has the following block data: " + tag), false);
                    return 1;
                })));
        d.register(Commands.literal("execute").requires(s -> s.hasPermission(2))
                .then(Commands.argument("args", StringArgumentType.greedyString()).executes(c -> {
                    String[] a = StringArgumentType.getString(c, "args").split("\\s+", 6);
                    // Only if block with a block id and optional properties is parsed; vanilla's
                    // block tags, NBT checks, unless and chained run are not, and a pass here runs
                    // nothing further.
                    if (!a[0].equals("if") || !a[1].equals("block")) throw new IllegalArgumentException("Only 'execute if block'");
                    BlockPos pos = new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                    BlockState want = parseState(a[5]), have = c.getSource().getLevel().getBlockState(pos);
                    boolean ok = have.is(want.getBlock());
                    int b = a[5].indexOf('[');
                    if (ok && b >= 0) for (String kv : a[5].substring(b + 1, a[5].indexOf(']')).split(",")) {
                        String name = kv.split("=")[0].strip();
                        for (Property<?> q : want.getProperties())
                            if (q.getName().equals(name) && !have.getValue(q).equals(want.getValue(q))) ok = false;
                    }
                    if (!ok) {
                        c.getSource().sendFailure(Component.literal("Test failed"));
                        return 0;
                    }
                    c.getSource().sendSuccess(() -> Component.literal("Test passed"), false);
                    return 1;
                })));
        d.register(Commands.literal("gamemode").requires(s -> s.hasPermission(2))
                .then(Commands.argument("mode", StringArgumentType.word()).executes(c -> {
                    // An unknown mode name falls back to survival through GameType.byName's
                    // default, whereas vanilla's argument rejects it.
                    GameType type = GameType.byName(StringArgumentType.getString(c, "mode"));
                    player.setGameMode(type);
                    c.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + type.getName()), true);
                    return 1;
                })));
    }

    /** Parses {@code namespace:id[prop=value,...]}. */
    private static BlockState parseState(String text) {
        int b = text.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(b < 0 ? text : text.substring(0, b));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block " + id);
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        if (b >= 0) {
            for (String kv : text.substring(b + 1, text.indexOf(']')).split(",")) {
                String[] p = kv.split("=");
                Property<?> prop = state.getProperties().stream().filter(q -> q.getName().equals(p[0].strip()))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown property " + p[0]));
                state = withValue(state, prop, p[1].strip());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value)
                .orElseThrow(() -> new IllegalArgumentException("Bad value " + value)));
    }

    /** Data packs: damage types, damage-type tags and block tags from data/<namespace>/... on the class path. */
    private static void loadData() {
        Registry<DamageType> types = RegistryAccess.BUILTIN.registryOrThrow(Registries.DAMAGE_TYPE);
        List<String> data = resources("data/");
        for (String path : data) {
            String[] p = path.split("/");
            // Only damage types and damage-type and block tags are read; other data-pack folders,
            // and damage-type fields beyond message_id, scaling and exhaustion, such as effects
            // and death_message_type, are ignored, whereas Minecraft loads all of them.
            if (p.length == 4 && p[2].equals("damage_type") && p[3].endsWith(".json")) {
                JsonObject o = json(path).getAsJsonObject();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(p[1], p[3].replace(".json", ""));
                if (!types.containsKey(id)) Registry.register(types, id, new DamageType(o.get("message_id").getAsString(),
                        o.has("scaling") ? o.get("scaling").getAsString() : "never", o.get("exhaustion").getAsFloat()));
            }
        }
        for (String path : data) {
            String[] p = path.split("/");
            if (p.length < 5 || !p[2].equals("tags") || !path.endsWith(".json")) continue;
            String name = String.join("/", List.of(p).subList(4, p.length));
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(p[1], name.substring(0, name.length() - 5));
            if (p[3].equals("damage_type")) bindTag(types, TagKey.create(Registries.DAMAGE_TYPE, id), path);
            if (p[3].equals("block")) bindTag(BuiltInRegistries.BLOCK, TagKey.create(Registries.BLOCK, id), path);
        }
    }

    /** Adds the values a tag file lists to the tag ("replace": false). */
    private static <T> void bindTag(Registry<T> registry, TagKey<T> tag, String path) {
        List<T> values = new ArrayList<>();
        registry.getTagOrEmpty(tag).forEach(h -> values.add(h.value()));
        // The file's replace flag is never read, so entries are always appended to the existing
        // tag, unknown ids are skipped silently, and only plain id strings are accepted;
        // Minecraft's tag loader honours replace, reports missing ids and also takes #tag
        // references and {id, required} objects.
        for (JsonElement e : json(path).getAsJsonObject().getAsJsonArray("values")) {
            ResourceLocation id = ResourceLocation.parse(e.getAsString());
            if (registry.containsKey(id) && !values.contains(registry.get(id))) values.add(registry.get(id));
        }
        registry.bindTag(tag, values);
    }

    private static JsonElement json(String path) {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(path)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Optional<Resource> resource(String path) {
        URL url = Main.class.getClassLoader().getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource(null, url::openStream));
    }

    /** The mod's classes, found on the class path as FML's scan finds them. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        for (String path : resources(MOD_PACKAGE + "/")) {
            // FML finds @Mod classes from the annotation scan of every mod file; here only .class
            // files under the fixed package path are loaded, skipping names with '-', such as
            // package-info.
            if (!path.endsWith(".class") || path.contains("-")) continue;
            try {
                out.add(Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false, Main.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot load is not a subscriber
            }
        }
        return out;
    }

    /** Every resource path under a prefix, in folders and jars of the class path. */
    private static List<String> resources(String prefix) {
        List<String> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = Main.class.getClassLoader().getResources(prefix);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection con = (JarURLConnection) url.openConnection();
                    for (Enumeration<JarEntry> e = con.getJarFile().entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(prefix) && !name.endsWith("/")) out.add(name);
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile).forEach(f ->
                                out.add(prefix + root.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not scan the class path for " + prefix, e);
        }
        return out;
    }
}
