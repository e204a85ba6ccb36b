/*
 * Entry point of the mod: the constructor attaches every deferred register and config spec, then
 * hooks lifecycle handlers onto the mod bus and gameplay handlers onto the game bus. Each gameplay
 * handler ignores client levels and sends server events to the per-level WeatherManager. Tornado
 * and debris entities are registered and unregistered as they join and leave. Protected natural
 * blocks that get there by entity placement, fluid flow, piston pushes or a landed falling block
 * are marked as placed, and breaking a block clears those marks. Each server tick, the Pre handler
 * resets the block-edit budget before the Post handler ticks the manager and streams terrain.
 */
package com.dordazo;

import com.mojang.logging.LogUtils;
import com.dordazo.client.WeatherClientConfig;
import com.dordazo.command.DordaZoCommands;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.DebrisEntity;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.item.ProbeTabletItem;
import com.dordazo.network.ModPayloads;
import com.dordazo.registry.ModAttachments;
import com.dordazo.registry.ModBlockEntities;
import com.dordazo.registry.ModBlocks;
import com.dordazo.registry.ModEntities;
import com.dordazo.registry.ModItems;
import com.dordazo.registry.ModSounds;
import com.dordazo.weather.TerrainHeightCache;
import com.dordazo.weather.TerrainWindowSync;
import com.dordazo.weather.WeatherManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

@Mod(DordaZo.MODID)
public final class DordaZo {
    public static final String MODID = "dordazo";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Built through id() during class initialisation, so the tag's full name is
     * dordazo:tornado_natural_protected and its contents come from data packs.
     */
    public static final TagKey<Block> NATURAL_PROTECTED =
            TagKey.create(Registries.BLOCK, id("tornado_natural_protected"));

    /**
     * The loader calls this once with the mod's own event bus and container, and everything below
     * is wiring done in that call.
     */
    public DordaZo(IEventBus modBus, ModContainer container) {
        // Deferred registers have to be attached to the mod bus here in the constructor, before
        // the registration events they listen for are fired.
        ModItems.REGISTER.register(modBus);
        ModItems.TABS.register(modBus);
        ModBlocks.REGISTER.register(modBus);
        ModBlockEntities.REGISTER.register(modBus);
        ModEntities.REGISTER.register(modBus);
        ModSounds.REGISTER.register(modBus);
        ModAttachments.REGISTER.register(modBus);

        // The SERVER spec is the one onConfigLoad and onConfigReload compare against, so loading
        // or reloading the CLIENT spec never triggers WeatherConfig.rebuild().
        container.registerConfig(ModConfig.Type.SERVER, WeatherConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, WeatherConfig.CLIENT_SPEC);
        // Runs only on the physical client, so a dedicated server never registers the client
        // weather config.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            WeatherClientConfig.register(container);
        }

        // These four are mod-bus listeners for setup, config and network payload registration; the
        // listeners from here on go on the game bus.
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::onConfigLoad);
        modBus.addListener(this::onConfigReload);
        modBus.addListener(ModPayloads::register);

        // Pre and Post are separate listeners so that within one tick the budget is reset before
        // the manager's tick spends it.
        NeoForge.EVENT_BUS.addListener(this::onLevelTickPre);
        NeoForge.EVENT_BUS.addListener(this::onLevelTick);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(this::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(this::onFluidPlace);
        NeoForge.EVENT_BUS.addListener(this::onPistonMove);
        NeoForge.EVENT_BUS.addListener(this::onEntityJoin);
        // Clear per-player terrain window state so a rejoin or respawn
        // re-streams the full window.
        NeoForge.EVENT_BUS.<PlayerEvent.PlayerLoggedOutEvent>addListener(
            e -> TerrainWindowSync.forget(e.getEntity().getUUID()));
        NeoForge.EVENT_BUS.<PlayerEvent.PlayerRespawnEvent>addListener(
            e -> TerrainWindowSync.forget(e.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener(this::onEntityLeave);
        // This is a second logout listener alongside the lambda above, so a logout both forgets
        // the terrain window and wipes probe tablets.
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(this::onChunkLoad);
        // drop the terrain-heightmap memo when a dimension unloads
        NeoForge.EVENT_BUS.<LevelEvent.Unload>addListener(e -> {
            // The unload event hands over a LevelAccessor, and only a ServerLevel has cache and
            // sync state to drop, so client levels fall through.
            LevelAccessor lvl = e.getLevel();
            if (lvl instanceof ServerLevel sl) {
                TerrainHeightCache.clear(sl.dimension());
                TerrainWindowSync.forgetLevel(sl);
            }
        });
        // Tag contents may have changed, so cached block lookups are stale.
        NeoForge.EVENT_BUS.<TagsUpdatedEvent>addListener(
                e -> WeatherConfig.invalidateBlockCaches());
    }

    /**
     * Only TornadoEntity and DebrisEntity joining a server level are tracked; every other entity
     * is ignored. This pairs with onEntityLeave so the manager's lists follow the world.
     */
    private void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (event.getEntity() instanceof TornadoEntity t) {
            WeatherManager.get(level).registerTornado(t);
        } else if (event.getEntity() instanceof DebrisEntity d) {
            WeatherManager.get(level).registerDebris(d);
        }
    }

    /**
     * Mirrors onEntityJoin for tornadoes and debris, and also handles falling blocks, which only
     * matter at the moment they are removed.
     */
    private void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (event.getEntity() instanceof TornadoEntity t) {
            WeatherManager.get(level).unregisterTornado(t);
        } else if (event.getEntity() instanceof DebrisEntity d) {
            WeatherManager.get(level).unregisterDebris(d);
        } else if (event.getEntity() instanceof FallingBlockEntity fb) {
            // A FallingBlockEntity that lands (discarded) leaves its block in
            // the world. If it's protected material, register it as PLACED.
            if (fb.getRemovalReason()
                    != Entity.RemovalReason.DISCARDED) return;
            // The entity's block position at removal, taken as where its block landed.
            BlockPos pos = fb.blockPosition();
            if (!level.hasChunkAt(pos)) return;          // never auto-load a chunk for this
            BlockState landed = fb.getBlockState();
            // If the block now at that position is not the falling block's block, nothing landed
            // there and nothing is marked.
            if (!level.getBlockState(pos).is(landed.getBlock())) return;
            // Only protected material is tracked; for example, a landed block that
            // WeatherConfig.isNaturalProtected rejects is left unmarked.
            if (!WeatherConfig.isNaturalProtected(landed)) return;
            WeatherManager.get(level).markPlaced(level, pos);
        }
    }

    /** Register placed protected blocks into the per-chunk registry. */
    private void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only entity placements that pass the natural-protected check are recorded, and only on
        // the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!WeatherConfig.isNaturalProtected(event.getPlacedBlock())) return;
        WeatherManager.get(level).markPlaced(level, event.getPos());
    }

    /** Register protected blocks created by flowing fluids. */
    private void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        // The check uses the fluid-produced new state, not the state being replaced.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!WeatherConfig.isNaturalProtected(event.getNewState())) return;
        WeatherManager.get(level).markPlaced(level, event.getPos());
    }

    /** Pistons relocate blocks; mark each pushed block as placed at its
     *  destination. */
    private void onPistonMove(PistonEvent.Pre event) {
        // Runs on the Pre event, before the piston moves anything, so the pushed blocks are still
        // at their old positions.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        PistonStructureResolver resolver =
                event.getStructureHelper();
        // With no resolver, or a failed resolve (for example a push past the limit), the piston
        // does not move and nothing is marked.
        if (resolver == null || !resolver.resolve()) return;
        WeatherManager mgr = WeatherManager.get(level);
        // getToPush() gives pre-move positions; each is shifted one step in the push direction (the
        // piston's facing when extending, the opposite when a sticky piston retracts) to reach the
        // destination. Blocks in the destroy list are not marked.
        for (BlockPos p : resolver.getToPush()) {
            // Example: with push direction EAST, a block at (10, 64, 5) is marked at (11, 64, 5).
            mgr.markPlaced(level, p.relative(resolver.getPushDirection()));
        }
    }

    /** Chunk load: migrate legacy placed-block data into the chunk. */
    private void onChunkLoad(ChunkEvent.Load event) {
        // Only full LevelChunk instances are migrated; other chunk types are skipped.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        WeatherManager.get(level).migrateLegacyInto(chunk);
    }

    /** Clear placed and reinforced state when a block is broken. */
    private void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        WeatherManager mgr = WeatherManager.get(level);
        // The placed mark is cleared on every break, whether or not the block was protected or
        // marked.
        mgr.clearPlaced(level, pos);
        // A reinforced block broken -> drop iron bars, clear state.
        if (mgr.isReinforced(level, pos)) {
            // The reinforced state is cleared first, so the same position is never treated as
            // reinforced again.
            mgr.clearReinforced(level, pos);
            // Players in creative (instabuild) get no iron bars back; everyone else gets one stack
            // of iron bars at the broken position.
            if (!event.getPlayer().getAbilities().instabuild) {
                Block.popResource(level, pos,
                        new ItemStack(Items.IRON_BARS));
            }
        }
    }

    /**
     * Logout cleanup for transient probe-tablet state: the stored
     * dimension/position must not outlive the session that placed the probe.
     * Wipes every tablet in the player's inventory.
     */
    private void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        // Walks every slot index the inventory reports, so tablets held anywhere in it are cleared
        // and not only the one in hand.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof ProbeTabletItem) {
                ProbeTabletItem.clear(stack);
            }
        }
    }

    /** Reset the per-level block-edit budget at tick start. */
    private void onLevelTickPre(LevelTickEvent.Pre event) {
        // Uses the same weatherIn condition as onLevelTick, so the budget is reset only in levels
        // whose manager is also ticked.
        if (event.getLevel() instanceof ServerLevel level && WeatherConfig.weatherIn(level)) {
            WeatherManager.get(level).resetBlockBudget();
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Logs a single line at common setup to confirm the mod has loaded.
        LOGGER.info("DordaZo weather engine online.");
    }

    private void onConfigLoad(ModConfigEvent.Loading event) {
        // The spec is compared by identity, so only the server spec rebuilds the derived config
        // state.
        if (event.getConfig().getSpec() == WeatherConfig.SPEC) WeatherConfig.rebuild();
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        // A reload goes through the same identity check as a first load, so the derived state
        // always follows the current server spec.
        if (event.getConfig().getSpec() == WeatherConfig.SPEC) WeatherConfig.rebuild();
    }

    private void onLevelTick(LevelTickEvent.Post event) {
        // Client levels and levels with weather switched off return before any manager lookup.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !WeatherConfig.weatherIn(level)) return;
        // The manager ticks before the terrain window is streamed, so players get terrain from
        // after this tick's changes.
        WeatherManager.get(level).tick(level);
        // Stream the terrain window to subscribed players.
        TerrainWindowSync.tick(level);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        // Adds the mod's commands to the dispatcher each time the game fires the command
        // registration event.
        DordaZoCommands.register(event.getDispatcher());
    }

    /**
     * Example: id("tornado_natural_protected") gives dordazo:tornado_natural_protected.
     */
    public static ResourceLocation id(String path) {
        // Every mod resource name goes through here, so they all share the MODID namespace.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
