/*
 * Wires every DordaZo network message to its handler. Five server-to-client payloads are handed to
 * client-side state holders, and one client-to-server request spawns a tornado after checks. Each
 * handler defers its body with enqueueWork so it runs on the game thread rather than the network
 * thread. The spawn path checks the tablet, game mode or config, range, chunk loading and NaN
 * values before it clamps the request and creates the entity.
 */
package com.dordazo.network;

import com.dordazo.client.ClientLightning;
import com.dordazo.client.ClientTerrainWindow;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.probe.ClientProbeData;
import com.dordazo.client.render.ReinforcedOutlineRenderer;
import com.dordazo.client.sound.WeatherSoundManager;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.registry.ModEntities;
import com.dordazo.registry.ModItems;
import com.dordazo.weather.WeatherCell;
import com.dordazo.weather.WeatherManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers all DordaZo network payloads. */
public final class ModPayloads {

    private ModPayloads() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string ties client and server to the same payload layouts registered below.
        PayloadRegistrar registrar = event.registrar("dordazo").versioned("1");

        registrar.playToClient(WeatherSyncPayload.TYPE, WeatherSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientWeatherState.accept(payload)));

        registrar.playToClient(LightningFlashPayload.TYPE, LightningFlashPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // One flash feeds both the client lightning list and the sound manager, which
                    // receives the bolt's id and position.
                    Vec3 at = new Vec3(payload.x(), payload.y(), payload.z());
                    ClientLightning.add(at, payload.intensity());
                    WeatherSoundManager.onLightning(payload.id(), at);
                }));

        registrar.playToClient(ProbeDataPayload.TYPE, ProbeDataPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientProbeData.accept(payload)));

        registrar.playToClient(ReinforcedHighlightPayload.TYPE, ReinforcedHighlightPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ReinforcedOutlineRenderer.accept(payload)));

        registrar.playToClient(TerrainWindowPayload.TYPE, TerrainWindowPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientTerrainWindow.accept(payload)));

        registrar.playToServer(SpawnTornadoPayload.TYPE, SpawnTornadoPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> handleSpawn(payload, context)));
    }

    private static void handleSpawn(SpawnTornadoPayload p, IPayloadContext context) {
        // Only a server-side player can spawn; any other sender context is dropped silently.
        if (!(context.player() instanceof ServerPlayer sp)) return;
        // Must be holding the tablet to use it.
        boolean holding = sp.getMainHandItem().is(ModItems.TORNADO_TABLET.get())
                || sp.getOffhandItem().is(ModItems.TORNADO_TABLET.get());
        if (!holding) return;
        // Creative players always pass; survival players pass only when the config allows tablet
        // summons.
        if (!sp.isCreative() && !WeatherConfig.tabletSurvivalSummon()) {
            sp.displayClientMessage(Component.literal(
                    "The Tornado Tablet only summons in creative mode."), true);
            return;
        }
        ServerLevel level = sp.serverLevel();
        // Clamp-validate everything the client sent (networked input is untrusted).
        double dx = p.x() - sp.getX();
        double dz = p.z() - sp.getZ();
        if (!(dx * dx + dz * dz <= TABLET_RANGE * TABLET_RANGE)) {
            sp.displayClientMessage(Component.literal("Target is out of range."), true);
            return;
        }
        int tx = Mth.floor(p.x()), tz = Mth.floor(p.z());
        // Shifting a block coordinate right by four gives its chunk coordinate, so 35 becomes
        // chunk 2.
        if (!level.hasChunk(tx >> 4, tz >> 4)) {
            sp.displayClientMessage(Component.literal(
                    "Target chunk isn't loaded."), true);
            return;
        }
        // A NaN width or wind is rejected outright rather than clamped.
        if (Float.isNaN(p.width()) || Float.isNaN(p.windMph())) return;
        float width = Mth.clamp(p.width(), 2f, 400f);
        float mph = Mth.clamp(p.windMph(), 45f, 320f);
        // Seconds become ticks at 20 per second, so 30 s gives 600 ticks; the clamp keeps the
        // lifetime between 100 and 24000 ticks.
        int life = Mth.clamp(p.lifetimeSeconds(), 5, 1200) * 20;
        int shape = Mth.clamp(p.shape(), 0, 4);
        // Dividing by 2.23694 turns mph into m/s, so 100 mph gives about 44.7 m/s.
        float peakMs = mph / 2.23694f;

        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
        TornadoEntity tornado = ModEntities.TORNADO.get().create(level);
        if (tornado == null) return;
        tornado.moveTo(p.x(), groundY, p.z());
        if (p.fixed()) tornado.initFixed(width, peakMs, shape, life);
        else tornado.initCommand(width, peakMs, shape, life);

        // Attach it to a fresh cell when spawning a supercell.
        if (p.supercell()) {
            // The supercell is created before the entity enters the level, so its id is already
            // linked to the tornado when it is added.
            WeatherCell cell = WeatherManager.get(level).spawnSupercell(p.x(), p.z(), 1.0f, true);
            cell.spawnedTornado = true;
            tornado.setParentCell(cell.id);
        }
        level.addFreshEntity(tornado);
        tornado.requestInitialChunks(level);

        sp.displayClientMessage(Component.literal(
                String.format("Spawned EF%d tornado (%.0f mph, ~%.0f wide%s).",
                        TornadoEntity.efFromPeakWind(peakMs), mph, width,
                        p.fixed() ? ", fixed" : "")), true);
    }

    /**
     * Horizontal spawn radius in blocks around the player, compared squared in handleSpawn.
     */
    private static final double TABLET_RANGE = 480.0;
}
