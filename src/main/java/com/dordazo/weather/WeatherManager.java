/*
 * Runs a per-world weather simulation that is stored as level saved data and advanced once per
 * server tick through tick(). Storm cells, cloud masses, squall lines and cyclones move with a
 * slowly turning wind and a noise-driven regional wetness. Those systems drop and track tornado
 * entities, push and hurt entities in wind, strike lightning and hail, pile snow or sand, and rip
 * blocks. They also feed warning polygons and a periodic snapshot sync to players. All of this
 * shares the instance fields, so tick() fixes the order: wind and wetness first, then movement,
 * spawning, hazards, tornado bookkeeping and finally the sync. save() and load() persist the lists
 * and daily counters, while reinforced and player-placed block positions live in chunk
 * attachments, plus a legacy map read from older saves.
 */
package com.dordazo.weather;

import com.dordazo.block.TornadoProbeBlockEntity;
import com.dordazo.client.CloudField;
import com.dordazo.client.radar.CycloneWarnings;
import com.dordazo.client.radar.RadarWarnings;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.DebrisEntity;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.entity.TumbleweedEntity;
import com.dordazo.item.ProbeTabletItem;
import com.dordazo.network.CloudLayerSnapshot;
import com.dordazo.network.CycloneSnapshot;
import com.dordazo.network.LightningFlashPayload;
import com.dordazo.network.ProbeDataPayload;
import com.dordazo.network.ReinforcedHighlightPayload;
import com.dordazo.network.SquallSnapshot;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.network.WeatherCellSnapshot;
import com.dordazo.network.WeatherSyncPayload;
import com.dordazo.registry.ModAttachments;
import com.dordazo.registry.ModBlocks;
import com.dordazo.registry.ModEntities;
import com.dordazo.registry.ModItems;
import com.dordazo.util.Noise;
import com.dordazo.world.DisasterBounds;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Extends SavedData, so one instance per level comes from FACTORY through get(), save() writes it,
 * and each setDirty() call marks it for writing on the next save.
 */
public final class WeatherManager extends SavedData {
    private static final String NAME = "dordazo_weather";
    /**
     * tryFormStorm runs once every 200 ticks, which is every 10 seconds at 20 ticks per second.
     */
    private static final int SPAWN_CHECK_INTERVAL = 200;
    /**
     * syncToPlayers and keepStormOverEveryTornado run once per 20 ticks, which is once a second.
     */
    private static final int SYNC_INTERVAL = 20;
    /**
     * Cap checked by tryFormStorm and by spawnGuaranteedSupercell, which first tries to evict a
     * weak cell; the public spawnSupercell methods add without checking it.
     */
    private static final int MAX_CELLS = 12;
    /**
     * Minimum distance from a player at which a natural storm forms.
     */
    private static final double SPAWN_RANGE_MIN = 240.0;
    /**
     * Chance that a new storm actually takes shape at a spawn point.
     */
    private static final float STORM_FORM_CHANCE = 0.55f;
    /**
     * Storm cells; tick() sets each cell's velocity every tick, then calls its own tick() and
     * drops the ones that return false.
     */
    private final List<WeatherCell> cells = new ArrayList<>();
    /**
     * Cloud masses over storms; they drift with the wind, stretch their lifetime over tornadoes
     * and are dropped when their own tick() returns false.
     */
    private final List<CloudLayer> clouds = new ArrayList<>();
    /**
     * Long squall-line thunderstorms sweeping across the map.
     */
    private final List<SquallLine> squalls = new ArrayList<>();
    /**
     * tickSqualls stops natural spawning once three lines are live; spawnSquall itself does not
     * check this count.
     */
    private static final int MAX_SQUALLS = 3;
    /**
     * Ticks until the next squall line may be sent; -1 = not rolled yet.
     */
    private int squallCooldown = -1;
    /**
     * Tropical cyclones.
     */
    private final List<Cyclone> cyclones = new ArrayList<>();
    /**
     * spawnCyclone removes cyclones from the front of the list until the count is below this, so
     * with a cap of 1 a new cyclone replaces the live one.
     */
    private static final int MAX_CYCLONES = 1;
    /**
     * Ticks until the next cyclone may be stirred up; -1 = not rolled yet.
     */
    private int cycloneCooldown = -1;
    /**
     * One shared random source for every roll in this class; it is not saved, so rolls after a
     * reload do not repeat earlier ones.
     */
    private final RandomSource random = RandomSource.create();
    /**
     * Counts down one per tick; tryFormStorm runs when it reaches zero and the count resets to
     * SPAWN_CHECK_INTERVAL.
     */
    private int spawnCooldown = SPAWN_CHECK_INTERVAL;
    /**
     * Starts at 0 so the first tick decrements it to -1 and syncs to players at once.
     */
    private int syncTimer = 0;
    /**
     * Blocks that may still be ripped this tick; refilled by resetBlockBudget and drawn down one
     * at a time by consumeBlockBudget.
     */
    private int blockBudget = 0;
    /**
     * Wind heading in radians, used as cos for the x component and sin for the z component; it is
     * never wrapped, so it can grow past two pi without changing the result.
     */
    private double windDir = 0.7;

    /**
     * Wind direction drifts toward this.
     */
    private double windDirTarget = 0.7;
    /**
     * Starts at 0 so the first tick rolls a new wind target straight away.
     */
    private int windShiftTimer = 0;

    /**
     * Shared scroll offset for the whole cloud deck.
     */
    private double cloudScrollX = 0.0, cloudScrollZ = 0.0;
    /**
     * Last seen server game time.
     */
    private long serverTime = 0;
    /**
     * Slow noise-driven multiplier on the wind speed.
     */
    private float windSpeedScroll = 1.0f;
    /**
     * overcast regional wetness (0..1); stamped into every sync
     */
    private float globalWetness = 0.5f;
    /**
     * Server-authoritative regional baseline override.
     * 0..1, or -1 for no override (the natural pattern runs instead).
     */
    private float wetnessOverride = -1f;
    /**
     * Ramp length for a regime change: ~60 s ease from the old value toward the
     * new target, so an override change never pops the baseline.
     */
    private static final int WETNESS_EASE_TICKS = 1200;
    /**
     * Ticks left in the current wetness ease; zero means globalWetness follows its target
     * directly.
     */
    private int wetnessEaseLeft = 0;
    /**
     * Baseline value when the current ease began, the start point of the smoothstep in tick().
     */
    private float wetnessEaseFrom = 0f;
    // Daily guaranteed-supercell quota
    private long weatherDay = Long.MIN_VALUE;
    /**
     * Rolled once per day; it is both the supercell quota and, through dailyTornadicCeiling, the
     * cap on tornado-capable storms.
     */
    private int guaranteedSupercellsToday = 0;
    /**
     * Below this overall wetness a day gets no guaranteed supercells.
     */
    private static final float DRY_DAY_SUPERCELL_CUTOFF = 0.30f;
    /**
     * Ticks until the next attempt to plant a guaranteed storm.
     */
    private int supercellAttemptCooldown = 0;
    /**
     * Cooldown after a successful plant, so they don't pile up.
     */
    private int supercellSuccessCooldown = 0;
    // Tornado-capable storms spawned today.
    private int tornadicToday = 0;
    /**
     * Guaranteed storms already planted today (cleared at each new-day roll).
     */
    private int guaranteedSpawnedToday = 0;
    /**
     * Per-world cloud noise offsets derived from the seed.
     */
    private float seedOffX, seedOffZ;
    /**
     * Not saved, so after every load the first tick recomputes the offsets from the world seed and
     * copies them into CloudField's static fields again.
     */
    private boolean seedInit = false;
    /**
     * Day/night wind multiplier: calmer at night, strongest at midday.
     */
    private float nightWindMul = 1.0f;
    // Reinforced / player-placed positions from older saves, keyed by chunk, until moved into chunk attachments.
    private final Map<Long, LongArrayList> legacyReinforced = new HashMap<>();
    /**
     * Same layout as legacyReinforced: chunk key to packed block positions, read from the
     * "playerPlaced" tag and emptied chunk by chunk by migrateLegacyInto.
     */
    private final Map<Long, LongArrayList> legacyPlaced = new HashMap<>();
    /**
     * New worlds use the no-argument constructor and saved ones use load; the third argument is
     * null, so no data fixer type is applied.
     */
    private static final SavedData.Factory<WeatherManager> FACTORY =
        new SavedData.Factory<>(WeatherManager::new, WeatherManager::load, null);

    /**
     * Returns the level's single instance from its data storage under NAME, creating or loading it
     * through FACTORY on first access.
     */
    public static WeatherManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * Not saved, so after each load the first tick turns the weather-cycle game rule off once
     * more.
     */
    private boolean vanillaWeatherDisabled = false;
    /**
     * Cloud scroll offsets wrap at this value.
     */
    private static final double SCROLL_WRAP = 4_194_304.0;

    /**
     * Runs every server tick; later steps read state written by earlier ones, such as wind,
     * wetness, cell positions and the tornado list, so reordering changes behaviour.
     */
    public void tick(ServerLevel level) {
        // Vanilla rain and thunder are replaced by this system.
        if (!vanillaWeatherDisabled) {
            // Turns the vanilla weather cycle off so the game does not start rain or thunder on
            // its own.
            level.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, level.getServer());
            vanillaWeatherDisabled = true;
        }
        // Any vanilla rain or thunder that still appears, for example from a command, is replaced
        // with 24000 ticks of clear weather.
        if (level.isRaining() || level.isThundering()) level.setWeatherParameters(24000, 0, false, false);
        serverTime = level.getGameTime();
        // Funnel chunk positions from load() are requested once here, on the first tick with a
        // level, then cleared so the request is not repeated.
        if (pendingTornadoChunks.length > 0) {
            for (long c : pendingTornadoChunks) TornadoEntity.requestChunksAt(level, new ChunkPos(c));
            pendingTornadoChunks = new long[0];
        }
        // Seed offsets need the level's seed, which load() has no access to, so they are set
        // lazily here.
        if (!seedInit) {
            float[] so = CloudField.seedOffsets(level.getSeed());
            seedOffX = so[0];
            seedOffZ = so[1];
            CloudField.seedOffX = seedOffX;
            CloudField.seedOffZ = seedOffZ;
            seedInit = true;
        }
        // Time of day in the 0..23999 range; day 0 noon is 6000.
        long tod = level.getDayTime() % 24000L;
        // Cosine peaks at time 6000, giving 1, and bottoms at 18000, giving 0; at time 0 it is
        // cos(-pi/2), so daylight is 0.5.
        float daylight = 0.5f + 0.5f * (float) Math.cos((tod - 6000L) / 24000.0 * Math.PI * 2.0);
        // Wind multiplier runs from 0.45 at midnight to 1.0 at noon; at daylight 0.5 it is 0.725.
        nightWindMul = 0.45f + 0.55f * daylight;
        int interval = WeatherConfig.windDirChangeIntervalTicks();
        // On each shift the target moves up to 0.8 rad either way from the current heading; the
        // next shift comes after half to one and a half intervals, and Math.max keeps nextInt's
        // bound at least 1 when the interval is 0.
        if (--windShiftTimer <= 0) {
            windDirTarget = windDir + (random.nextDouble() - 0.5) * 1.6;
            windShiftTimer = interval / 2 + random.nextInt(Math.max(1, interval));
        }
        // The gap to the target is clamped to plus or minus 1 rad before scaling, so a large gap
        // turns the wind at a fixed top rate rather than faster.
        windDir += Mth.clamp(windDirTarget - windDir, -1.0, 1.0) * WeatherConfig.windDirDriftPerTick();
        float sv = WeatherConfig.windSpeedVariation();
        // The noise sample is mapped through *2-1 and scaled by the variation; with variation 0.3
        // and a sample of 0.75 the multiplier is 1 + 0.3*0.5 = 1.15.
        windSpeedScroll = 1.0f + sv * (Noise.fbm((float) (serverTime * 2e-5) + 5.3f, 11.7f, 2) * 2.0f - 1.0f);
        // Floor keeps the multiplier, and so windSpeed(), above zero even with large variation
        // settings.
        if (windSpeedScroll < 0.05f) windSpeedScroll = 0.05f;
        float wetTarget;
        // A set override, any value from 0 to 1, takes the place of the natural pattern; -1 means
        // no override.
        if (wetnessOverride >= 0f) {
            wetTarget = wetnessOverride;
        } else {
            float regimeSpeed = WeatherConfig.weatherRegimeSpeed();
            // A regime speed of zero or less freezes the natural pattern at a steady 0.5.
            if (regimeSpeed <= 0f) {
                wetTarget = 0.5f;
            } else {
                float w = Noise.fbm((float) (serverTime * 3e-5 * regimeSpeed) + 41.3f, 7.1f, 3);
                // Centres the pattern on 0.72 and stretches it by 1.8: a sample of 0.5 gives 0.72,
                // 0.3 gives 0.36 and 0.7 clamps to 1.
                wetTarget = Mth.clamp(0.72f + (w - 0.5f) * 1.8f, 0f, 1f);
            }
        }
        // Smoothstep ease: with 600 of 1200 ticks left t is 0.5 and the curve gives 0.5, halfway
        // from wetnessEaseFrom to the target, which itself may still move during the ease.
        if (wetnessEaseLeft > 0) {
            wetnessEaseLeft--;
            float t = 1.0f - wetnessEaseLeft / (float) WETNESS_EASE_TICKS;
            globalWetness = Mth.lerp(t * t * (3.0f - 2.0f * t), wetnessEaseFrom, wetTarget);
        } else {
            globalWetness = wetTarget;
        }
        // Cloud deck scroll advances along the wind each tick; wrapScroll keeps the offsets
        // bounded.
        double drift = deckDriftPerTick();
        cloudScrollX = wrapScroll(cloudScrollX + Math.cos(windDir) * drift);
        cloudScrollZ = wrapScroll(cloudScrollZ + Math.sin(windDir) * drift);
        // Squalls and cyclones are advanced before cells and clouds, so their positions are
        // current when precipAt is sampled later in the tick.
        tickSqualls(level);
        tickCyclones(level);
        // Same drift value as above, split into the per-tick x and z steps that unaimed clouds and
        // cells follow.
        double sdrift = deckDriftPerTick();
        double sdx = Math.cos(windDir) * sdrift;
        double sdz = Math.sin(windDir) * sdrift;
        // Drift scale that storms ease toward while a tornado is under them.
        float slowTo = (float) WeatherConfig.tornadicStormSlowdown();
        // Storms over an aimed funnel follow it; storms over any tornado slow down.
        for (CloudLayer c : clouds) {
            // Clouds have no parent cell, so only the distance test in aimedFunnelFor can tie a
            // cloud to an aimed funnel.
            TornadoEntity aim = aimedFunnelFor(null, c.x, c.z, c.radius);
            if (aim != null) {
                // Pulls 6% of the remaining offset per tick plus a quarter of the wind drift; a
                // funnel 100 blocks away draws the cloud about 6 blocks in that tick.
                c.driftX = (aim.getX() - c.x) * 0.06 + sdx * 0.25;
                c.driftZ = (aim.getZ() - c.z) * 0.06 + sdz * 0.25;
                continue;
            }
            float target = tornadoUnder(c.x, c.z, c.radius) ? slowTo : 1.0f;
            // Eases driftScale 2% of the gap per tick, so slowing over a tornado and recovering
            // afterwards take many seconds rather than one tick.
            c.driftScale += (target - c.driftScale) * 0.02f;
            c.driftX = sdx * c.driftScale;
            c.driftZ = sdz * c.driftScale;
        }
        for (WeatherCell cell : cells) {
            // A cell follows an aimed funnel it parents even when it lies beyond the distance
            // test.
            TornadoEntity aim = aimedFunnelFor(cell.id, cell.x, cell.z, cell.radius);
            if (aim != null) {
                cell.velX = (aim.getX() - cell.x) * 0.06 + sdx * 0.25;
                cell.velZ = (aim.getZ() - cell.z) * 0.06 + sdz * 0.25;
                continue;
            }
            // In aim mode, or until it reaches where its player stood, a cell keeps the heading
            // aimAtPlayers gave it.
            if (aimModeOn || cell.aimTicks-- > 0) continue;
            float target = tornadoUnder(cell.x, cell.z, cell.radius) ? slowTo : 1.0f;
            cell.driftScale += (target - cell.driftScale) * 0.02f;
            cell.velX = sdx * cell.driftScale;
            cell.velZ = sdz * cell.driftScale;
        }
        // Cells and clouds whose tick() returns false are dropped here, after their velocities
        // were set for this tick.
        cells.removeIf(cell -> !cell.tick());
        clouds.removeIf(cloud -> !cloud.tick());
        // Once a second by game time: cloud upkeep, dry-storm ageing and pruning of shelter
        // verdicts older than 100 ticks.
        if (serverTime % 20L == 0L) {
            syncCloudsToStorms();
            starveDryStorms();
            long now = level.getGameTime();
            shelterCache.entrySet().removeIf(en -> now - en.getValue()[0] > 100L);
        }
        maybeAmbientLightning(level);
        // Natural storm formation runs once per SPAWN_CHECK_INTERVAL ticks.
        if (--spawnCooldown <= 0) {
            spawnCooldown = SPAWN_CHECK_INTERVAL;
            tryFormStorm(level);
        }
        // In aim mode, cells and funnels are re-aimed every 20 ticks; setAimMode sets the timer to
        // 0 so the next tick aims at once.
        if (aimModeOn && --aimModeTimer <= 0) {
            aimModeTimer = 20;
            aimAtPlayers(level);
        }
        updateGuaranteedSupercells(level);
        pushProbeReadings(level);
        rearmSpentStorms();
        pushReinforcedHighlights(level);
        // Drop and lightning checks run after rearmSpentStorms, so a cell rearmed this tick can
        // drop a funnel in the same tick.
        for (WeatherCell cell : cells) {
            maybeDropTornado(level, cell);
            maybeStrikeLightning(level, cell);
        }
        tickHailDamage(level);
        // Drops funnels that were removed or died since the last tick before their chunks are
        // recorded.
        activeTornadoes.removeIf(t -> t.isRemoved() || !t.isAlive());
        for (TornadoEntity t : activeTornadoes) {
            // Packed chunk coordinate of each live funnel, kept by UUID so save() can write where
            // funnels were and load() can request those chunks again.
            long c = ChunkPos.asLong(Mth.floor(t.getX()) >> 4, Mth.floor(t.getZ()) >> 4);
            funnelChunks.put(t.getUUID(), c);
        }
        long nowTick = level.getGameTime();
        // A funnel that stopped ticking for 100+ ticks is stale.
        for (TornadoEntity t : new ArrayList<>(activeTornadoes)) {
            // A funnel whose own tick stamp lags game time by more than 100 ticks is discarded
            // here; seedTickClock is called first on every funnel.
            t.seedTickClock(nowTick);
            if (nowTick - t.lastTickTime() > 100L) t.discard();
        }
        tickGroundStorms(level);
        tickStormBlockDamage(level);
        // Merge funnels that come within the configured distance; the higher-ranked one absorbs the other.
        if (WeatherConfig.tornadoMergeDistance() > 0 && nowTick % 40L == 0L && activeTornadoes.size() > 1) {
            double md = WeatherConfig.tornadoMergeDistance();
            double md2 = md * md;
            List<TornadoEntity> snap = new ArrayList<>(activeTornadoes);
            for (int i = 0; i < snap.size(); i++) {
                TornadoEntity a = snap.get(i);
                if (a.isRemoved()) continue;
                for (int j = i + 1; j < snap.size(); j++) {
                    TornadoEntity b = snap.get(j);
                    if (b.isRemoved()) continue;
                    double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
                    if (dx * dx + dz * dz > md2) continue;
                    // On equal merge rank the earlier funnel in the list survives.
                    TornadoEntity keep = a.mergeRank() >= b.mergeRank() ? a : b;
                    TornadoEntity gone = keep == a ? b : a;
                    keep.absorb(gone);
                    mergeCells(keep, gone);
                    gone.discard();
                    // Once the outer funnel is absorbed it can merge no further, so the inner loop
                    // stops and the next outer funnel is tried.
                    if (gone == a) break;
                }
            }
            // Removes the funnels discarded by merging from the live list.
            activeTornadoes.removeIf(t -> t.isRemoved() || !t.isAlive());
        }
        // Turning tornadoes off in config discards every live funnel on the next tick.
        if (WeatherConfig.disableTornadoes() && !activeTornadoes.isEmpty()) {
            for (TornadoEntity t : new ArrayList<>(activeTornadoes)) t.discard();
            activeTornadoes.clear();
        }
        // A new list is built each tick and assigned whole to the volatile field, so readers of
        // tornadoSources() see one complete list.
        tornadoSources = gatherTornadoSources(level);
        applyWindToEntities(level);
        // Every SYNC_INTERVAL ticks each funnel is given a cloud overhead before the snapshots are
        // built and sent.
        if (--syncTimer <= 0) {
            syncTimer = SYNC_INTERVAL;
            keepStormOverEveryTornado();
            syncToPlayers(level);
        }
        // Marked dirty every tick, since wind, scroll and storm state change every tick.
        setDirty();
    }

    /**
     * Called once a second; only severe cells above 0.25 intensity are given a cloud mass.
     */
    private void syncCloudsToStorms() {
        for (WeatherCell cell : cells) {
            boolean severeType = cell.type.isSevere();
            if (severeType && cell.intensity > 0.25f) ensureSupercellCloud(cell);
        }
    }

    /**
     * Severe storms over dry ground age faster, and faster still before they mature.
     */
    private void starveDryStorms() {
        // Runs once a second, so a mature severe cell over ground with precipitation below 0.04
        // ages 15 extra ticks per second, and an immature one below 0.12 ages 30; cells with no
        // positive maxAge are skipped.
        for (WeatherCell cell : cells) {
            if (!cell.type.isSevere() || cell.maxAge <= 0) continue;
            float p = precipAt(cell.x, cell.z);
            if (cell.isMature()) {
                if (p < 0.04f) cell.age += 15;
                continue;
            }
            if (p < 0.12f) cell.age += 30;
        }
    }

    /**
     * Shorthand for a cloud that starts its formation from the beginning.
     */
    private void spawnSupercellCloud(double x, double z, double dx, double dz, float sizeFrac) {
        spawnSupercellCloud(x, z, dx, dz, sizeFrac, false);
    }

    private void spawnSupercellCloud(double x, double z, double dx, double dz, float sizeFrac, boolean formed) {
        // Radius is 1500 to 2000 blocks times sizeFrac; sizeFrac 0.5 gives 750 to 1000.
        float radius = (1500f + random.nextFloat() * 500f) * sizeFrac;
        // A cloud with no drift gets a minimum speed along the wind.
        if (dx * dx + dz * dz < 1e-6) {
            // A still cloud gets a wind-aligned drift of at least 0.05 per tick, or double the
            // base wind speed when that is larger.
            double floorSpeed = Math.max(0.05, WeatherConfig.baseWindSpeed() * 2.0);
            dx = Math.cos(windDir) * floorSpeed;
            dz = Math.sin(windDir) * floorSpeed;
        }
        // Supercell clouds are built from fixed constants and an 18000-tick last argument; only
        // the radius and drift depend on the inputs.
        CloudLayer cloud = new CloudLayer(x, z, radius, 0.95f, 0.9f, dx, dz, 18000);
        // A formed cloud starts with its age already at the configured form time rather than zero.
        if (formed) cloud.age = WeatherConfig.supercellFormTicks();
        clouds.add(cloud);
        setDirty();
    }

    public List<CloudLayer> clouds() {
        return clouds;
    }

    private void tryFormStorm(ServerLevel level) {
        // No attempt at the cell cap or with no players, since spawn points are measured from a
        // player.
        if (cells.size() >= MAX_CELLS || level.players().isEmpty()) return;

        // The player is chosen before the formation roll, so with several players each one is
        // equally likely to get the next storm.
        ServerPlayer player = level.players().get(random.nextInt(level.players().size()));
        BlockPos origin = player.blockPosition();

        // Not every attempt turns into a storm
        if (random.nextFloat() > STORM_FORM_CHANCE) return;

        // Type is picked before the spawn point; a supercell over the daily tornadic ceiling
        // becomes towering cumulus instead.
        WeatherType type = pickType();
        // Above the daily ceiling of tornado-capable storms, force a common storm instead
        if (type.canBeTornadic() && tornadicToday >= dailyTornadicCeiling()) {
            type = WeatherType.TOWERING_CUMULUS;
        }

        double windX = Math.cos(windDir);
        double windZ = Math.sin(windDir);
        // Spawn upwind, at least SPAWN_RANGE_MIN away so storms don't appear on top of the player.
        // Formation radius is tunable per-server
        double far = Math.max(SPAWN_RANGE_MIN + 1.0, WeatherConfig.stormSpawnDistance());
        // Distance is uniform between 240 and the configured distance; far is at least 241 so the
        // range never collapses to zero or turns negative.
        double dist = SPAWN_RANGE_MIN + random.nextDouble() * (far - SPAWN_RANGE_MIN);
        // Scatter so storms don't arrive on a perfect line
        double jitter = dist * 0.35;
        // Subtracting the wind vector puts the spawn upwind, so the cell's drift along the wind
        // carries it toward the player.
        double spawnX = origin.getX() - windX * dist + (random.nextDouble() - 0.5) * jitter;
        double spawnZ = origin.getZ() - windZ * dist + (random.nextDouble() - 0.5) * jitter;

        // A supercell needs wet conditions both regionally and right where it would spawn.
        if (type == WeatherType.SUPERCELL
            && (globalWetness < 0.5f || precipAt(spawnX, spawnZ) < 0.25f)) return;

        double speed = WeatherConfig.baseWindSpeed() * 2.0; // cells drift with it
        // Lifetime of 12000 to 29999 ticks.
        int maxAge = 12000 + random.nextInt(18000);
        // Counted when the cell is added, so every tornado-capable natural storm counts toward
        // today's ceiling whether or not it drops a funnel.
        if (type.canBeTornadic()) tornadicToday++;
        cells.add(new WeatherCell(UUID.randomUUID(), type, spawnX, spawnZ, windX * speed, windZ * speed, maxAge));
    }

    private void updateGuaranteedSupercells(ServerLevel level) {
        // Nothing runs with no players, including the day roll, so a day passed with the level
        // empty is rolled later when someone is present.
        if (level.players().isEmpty()) return;
        // Day number from day time, so commands that change the time can trigger a new roll.
        long day = level.getDayTime() / 24000L;
        if (day != weatherDay) {
            weatherDay = day;
            // roll today's guaranteed supercell count from the configured range
            double lo = WeatherConfig.guaranteedSupercellsPerDayMin();
            double hi = WeatherConfig.guaranteedSupercellsPerDayMax();
            // Swaps a min set above the max so the roll still uses a valid range.
            if (hi < lo) {
                double t = lo;
                lo = hi;
                hi = t;
            }
            // Rounded to the nearest whole storm; with min 1, max 3 and a roll of 0.6 the count is
            // round(2.2) = 2.
            guaranteedSupercellsToday = (int) Math.round(lo + random.nextDouble() * (hi - lo));
            // A dry day gets no guaranteed supercells.
            if (globalWetness < DRY_DAY_SUPERCELL_CUTOFF) guaranteedSupercellsToday = 0;
            guaranteedSpawnedToday = 0;
            // The tornadic count resets with the day, freeing the ceiling for natural storms as
            // well.
            tornadicToday = 0;
            supercellSuccessCooldown = 0;
        }
        // Counts down every tick while players are present, independent of the attempt pacing
        // below.
        if (supercellSuccessCooldown > 0) supercellSuccessCooldown--;
        if (guaranteedSpawnedToday >= guaranteedSupercellsToday) return;
        // pace the attempts, with a gap after a success
        if (--supercellAttemptCooldown > 0) return;
        supercellAttemptCooldown = Math.max(1, WeatherConfig.supercellSpawnAttemptTicks());
        if (supercellSuccessCooldown > 0) return;
        // No guaranteed supercell while the region is dry; the quota waits for a wetter pattern
        if (globalWetness < 0.5f) return;
        // Only a successful plant uses up quota and starts the success cooldown; failures retry at
        // the next attempt gap.
        if (spawnGuaranteedSupercell(level)) {
            guaranteedSpawnedToday++;
            supercellSuccessCooldown = WeatherConfig.supercellSpawnCooldownTicks();
        }
    }

    /**
     * Daily ceiling on tornado-capable storms: the guaranteed supercell count.
     */
    private int dailyTornadicCeiling() {
        // Clamps a negative count to zero so the comparison in tryFormStorm never sees a negative
        // ceiling.
        return Math.max(0, guaranteedSupercellsToday);
    }

    // Plant the supercell at the wettest of several random points around the players
    private boolean spawnGuaranteedSupercell(ServerLevel level) {
        // At the cap, one weak cell is evicted to make room; if none qualifies the plant fails and
        // is retried later.
        if (cells.size() >= MAX_CELLS && !evictWeakestCell()) return false;

        double bestP = -1, bx = 0, bz = 0;
        boolean found = false;
        for (ServerPlayer pl : level.players()) {
            // Twenty random points per player in a ring 300 to 1000 blocks out; the wettest point
            // across all players wins.
            for (int i = 0; i < 20; i++) {
                double ang = random.nextDouble() * Math.PI * 2.0;
                double dist = 300.0 + random.nextDouble() * 700.0;
                double sx = pl.getX() + Math.cos(ang) * dist;
                double sz = pl.getZ() + Math.sin(ang) * dist;
                float p = precipAt(sx, sz);
                if (p > bestP) { bestP = p; bx = sx; bz = sz; found = true; }
            }
        }
        // needs wet ground to sit on.
        if (!found || bestP < 0.35f) return false;
        WeatherCell cell = spawnSupercell(bx, bz);
        // Marked guaranteed so evictWeakestCell never removes it, and counted toward today's
        // tornadic total.
        cell.guaranteed = true;
        tornadicToday++;
        return true;
    }

    /**
     * Make room under the cap by retiring the non-guaranteed cell with the lowest tornado potential
     * that has no tornado out.
     */
    private boolean evictWeakestCell() {
        // Cells that are guaranteed or already dropped a funnel are never evicted; ties on tornado
        // potential keep the earlier cell.
        WeatherCell weakest = null;
        for (WeatherCell c : cells) {
            if (c.guaranteed || c.spawnedTornado) continue;
            if (weakest == null || c.type.tornadoPotential < weakest.type.tornadoPotential) weakest = c;
        }
        if (weakest == null) return false;
        cells.remove(weakest);
        return true;
    }

    /**
     * Set the regional wetness baseline (server authoritative), easing toward it.
     */
    public void setWetnessOverride(float w) {
        // Out-of-range inputs clamp to 0..1, so a caller cannot set -1 here; clearWetnessOverride
        // is the only way back to the natural pattern.
        wetnessOverride = Mth.clamp(w, 0f, 1f);
        armWetnessEase();
        setDirty();
    }

    public void clearWetnessOverride() {
        wetnessOverride = -1f;
        armWetnessEase();
        setDirty();
    }

    /**
     * The ease starts from the current baseline, so restarting mid-ease carries on from wherever
     * the value is instead of jumping.
     */
    private void armWetnessEase() {
        wetnessEaseFrom = globalWetness;
        wetnessEaseLeft = WETNESS_EASE_TICKS;
    }

    /**
     * One float roll: below 0.55 supercell (55%), below 0.90 squall line (35%), otherwise towering
     * cumulus (10%).
     */
    private WeatherType pickType() {
        // Weighted: supercells most common, squall lines next, towering cumulus rarest.
        float r = random.nextFloat();
        if (r < 0.55f) return WeatherType.SUPERCELL;
        if (r < 0.90f) return WeatherType.SQUALL_LINE;
        return WeatherType.TOWERING_CUMULUS;
    }

    /**
     * Force a supercell + its cloud mass at a point.
     */
    public WeatherCell spawnSupercell(double x, double z) {
        // Random size of 0.45 to 1.0 of a full storm.
        return spawnSupercell(x, z, 0.45f + random.nextFloat() * 0.55f);
    }

    /**
     * Force a supercell at a point, [sizeFrac] of a full-size storm.
     */
    public WeatherCell spawnSupercell(double x, double z, float sizeFrac) {
        return spawnSupercell(x, z, sizeFrac, false);
    }

    public WeatherCell spawnSupercell(double x, double z, float sizeFrac, boolean formed) {
        // Size is clamped to 0.3..1.0, so the cell radius is never below 30% of the type's base
        // radius.
        sizeFrac = Mth.clamp(sizeFrac, 0.3f, 1.0f);
        double drift = WeatherConfig.baseWindSpeed() * 2.0;
        double windX = Math.cos(windDir);
        double windZ = Math.sin(windDir);
        // Fixed 12000-tick lifetime, drifting with the wind at double the base speed.
        WeatherCell cell = new WeatherCell(UUID.randomUUID(), WeatherType.SUPERCELL,
            x, z, windX * drift, windZ * drift, 12000);
        // Starts 35% into its life, at age 4200, and at 0.9 intensity.
        cell.age = (int) (cell.maxAge * 0.35f);
        cell.intensity = 0.9f;
        cell.radius = cell.type.baseRadius * sizeFrac;
        cells.add(cell);
        // The cloud gets the same drift and size as the cell, so the two start together and travel
        // at the same speed.
        spawnSupercellCloud(x, z, windX * drift, windZ * drift, sizeFrac, formed);
        setDirty();
        return cell;
    }

    /**
     * Wrap a scroll coordinate into ±SCROLL_WRAP */
    private static double wrapScroll(double v) {
        // Java's % keeps the sign of the dividend, so -5000000 wraps to -805696 and the offset
        // stays within plus or minus SCROLL_WRAP.
        return v % SCROLL_WRAP;
    }

    /**
     * Block coordinates are floored before the chunk shift, so x = -0.5 falls in chunk -1, not
     * chunk 0.
     */
    private static boolean loaded(ServerLevel level, double x, double z) {
        return level.hasChunk(Mth.floor(x) >> 4, Mth.floor(z) >> 4);
    }

    /**
     * Drop a tornado from a tornado-capable cell once its supercell cloud has fully formed and a player
     * is within range. Whether the cell is tornadic is rolled once per arming.
     */
    private void maybeDropTornado(ServerLevel level, WeatherCell cell) {
        // Cheap checks come first: config, a funnel already out, a type that cannot be tornadic,
        // and the global funnel cap.
        if (WeatherConfig.disableTornadoes()) return;
        if (cell.spawnedTornado || !cell.type.canBeTornadic()) return;
        if (activeTornadoes.size() >= WeatherConfig.maxTornadoes()) return;
        CloudLayer sc = null;
        // Takes the first cloud in list order within twice the cell's radius, not the nearest one.
        for (CloudLayer cl : clouds) {
            double sdx = cl.x - cell.x;
            double sdz = cl.z - cell.z;
            if (Math.sqrt(sdx * sdx + sdz * sdz) < cell.radius * 2f) {
                sc = cl;
                break;
            }
        }
        // The storm cloud has to be there and fully formed
        if (sc == null || sc.formation() < 0.98f) return;
        // The player check is a square box on both axes, as in nearAnyPlayer.
        if (!nearAnyPlayer(level, cell.x, cell.z, WeatherConfig.tornadoSpawnDistance())) return;
        // Roll the tornadic-vs-not verdict once per arming, not every tick
        if (!cell.tornadoDecided) {
            cell.tornadoDecided = true;
            // Percent roll: nextInt(100) gives 0..99, so a chance of 30 allows 30 values and a
            // chance of 100 or more always allows.
            cell.tornadoAllowed = random.nextInt(100) < WeatherConfig.tornadoDropChance();
        }
        if (!cell.tornadoAllowed) return;
        TornadoEntity tornado = ModEntities.TORNADO.get().create(level);
        if (tornado == null) return;
        // In an unloaded chunk the height is not read and the funnel starts at sea level.
        int y = loaded(level, cell.x, cell.z)
            ? surfaceAt(level, cell.x, cell.z).getY() : level.getSeaLevel();
        tornado.moveTo(cell.x, y, cell.z);
        tornado.initFromCell(cell);
        level.addFreshEntity(tornado);
        tornado.requestInitialChunks(level);
        // Marking the cell and arming the rearm timer stops it from dropping again until
        // rearmSpentStorms clears the flag.
        cell.spawnedTornado = true;
        cell.tornadoCooldown = WeatherConfig.tornadoRearmTicks();
        // The drop also makes sure a cloud mass sits over the cell.
        ensureSupercellCloud(cell);
    }

    /**
     * Once a cell's tornado is gone and its rearm countdown has run out, the cell may drop another.
     */
    private void rearmSpentStorms() {
        // Only cells that have dropped a funnel are examined; a funnel is tied to its cell by the
        // parent UUID it carries.
        for (WeatherCell cell : cells) {
            if (!cell.spawnedTornado) continue;
            boolean funnelAlive = false;
            for (TornadoEntity t : activeTornadoes)
                if (cell.id.equals(t.getParentCell())) {
                    funnelAlive = true;
                    break;
                }
            if (funnelAlive) {
                // Still spinning: keep the countdown at full so it starts fresh once the funnel ends.
                cell.tornadoCooldown = WeatherConfig.tornadoRearmTicks();
                continue;
            }
            // The countdown only runs once the funnel is gone; with a rearm of 2400 ticks the cell
            // waits two minutes after the funnel ends.
            if (cell.tornadoCooldown > 0) {
                cell.tornadoCooldown--;
                continue;
            }
            // Clearing tornadoDecided makes the next arming roll the drop chance again.
            cell.spawnedTornado = false;
            cell.tornadoDecided = false;
        }
    }

    /**
     * Make sure a cloud mass covers the cell, spawning one sized from the cell if none is healthy.
     */
    private void ensureSupercellCloud(WeatherCell cell) {
        // A cloud counts when the cell centre lies within its radius and it has more than 1200
        // ticks of life left.
        for (CloudLayer c : clouds) {
            double dx = c.x - cell.x, dz = c.z - cell.z;
            if (Math.sqrt(dx * dx + dz * dz) < c.radius
                && c.maxAge - c.age > 1200) return; // a healthy cloud is already up
        }
        // New cloud is sized from the cell's radius as a fraction of its type's base radius,
        // clamped to 0.3..1.0.
        spawnSupercellCloud(cell.x, cell.z, cell.velX, cell.velZ,
            Mth.clamp(cell.radius / cell.type.baseRadius, 0.3f, 1.0f));
    }

    /**
     * Keep a storm over every live tornado: the nearest cloud overhead gets its lifetime extended,
     * and a tornado with no cloud over it gets a fully formed one spawned at its position.
     */
    private void keepStormOverEveryTornado() {
        // Called once a second from tick().
        if (activeTornadoes.isEmpty()) return;
        for (TornadoEntity t : activeTornadoes) {
            CloudLayer best = null;
            double bestD = Double.MAX_VALUE;
            for (CloudLayer c : clouds) {
                double dx = c.x - t.getX(), dz = c.z - t.getZ();
                double d = Math.sqrt(dx * dx + dz * dz);
                // Nearest cloud whose radius covers the funnel's position.
                if (d < c.radius && d < bestD) { bestD = d; best = c; }
            }
            if (best != null) {
                // Raises the lifetime only, never lowers it, so the cloud has at least 1200 more
                // ticks; repeated each second, it outlives the funnel.
                best.maxAge = Math.max(best.maxAge, best.age + 1200);
            } else {
                double drift = WeatherConfig.baseWindSpeed() * 2.0;
                // With no cloud overhead a full-size, already formed cloud spawns on the funnel,
                // drifting with the wind.
                spawnSupercellCloud(t.getX(), t.getZ(), Math.cos(windDir) * drift, Math.sin(windDir) * drift, 1.0f, true);
            }
        }
    }

    /**
     * Rebuilt every tick by gatherTornadoSources; each entry is {x, z, coreRadius, peakWind,
     * swirl}.
     */
    private volatile List<double[]> tornadoSources = List.of();
    /**
     * Live funnels in order of registration; merging, drop caps, warnings and sync all read this
     * list.
     */
    private final List<TornadoEntity> activeTornadoes = new ArrayList<>();
    /**
     * Tornado chunk positions loaded from the save, re-requested on the first tick.
     */
    private long[] pendingTornadoChunks = new long[0];
    /**
     * Last known chunk of each funnel by UUID; save() writes the values so load() can request them
     * again.
     */
    private final Map<UUID, Long> funnelChunks = new HashMap<>();

    /**
     * Marks the data dirty only when an entry was actually removed.
     */
    public void forgetFunnel(UUID id) {
        if (funnelChunks.remove(id) != null) setDirty();
    }

    public void registerTornado(TornadoEntity t) {
        // contains() is a linear scan, so a funnel registered twice is still listed once.
        if (!activeTornadoes.contains(t)) activeTornadoes.add(t);
    }

    public void unregisterTornado(TornadoEntity t) {
        activeTornadoes.remove(t);
    }

    /**
     * Insertion-ordered set, so the first element the iterator returns is the oldest tracked
     * debris.
     */
    private final LinkedHashSet<DebrisEntity> activeDebris = new LinkedHashSet<>();
    /**
     * A cached shelter verdict is reused for up to 10 ticks while the entity stays within one
     * block of where it was checked.
     */
    private static final int SHELTER_RECHECK = 10;
    /**
     * An entity counts as sheltered when fewer than 13 of 25 sampled columns are open to the sky.
     */
    private static final int SHELTER_OPEN_NEEDED = 13;

    public void registerDebris(DebrisEntity d) {
        activeDebris.add(d);
        int cap = WeatherConfig.maxDebris();
        // Over the cap, discard the oldest tracked pieces (the set keeps insertion order).
        while (cap > 0 && activeDebris.size() > cap) {
            Iterator<DebrisEntity> it = activeDebris.iterator();
            DebrisEntity oldest = it.next();
            it.remove();
            oldest.discard();
        }
    }

    public void unregisterDebris(DebrisEntity d) {
        activeDebris.remove(d);
    }

    public List<double[]> tornadoSources() {
        return tornadoSources;
    }

    // Tornadoes near players as {x, z, coreRadius, peakWind, swirl}
    private List<double[]> gatherTornadoSources(ServerLevel level) {
        // Empty when no funnels or no players.
        if (activeTornadoes.isEmpty() || level.players().isEmpty())
            return List.of();
        var list = new ArrayList<double[]>(activeTornadoes.size());
        for (TornadoEntity t : activeTornadoes)
            // Sirens listen out to sirenRange (up to 2048), so funnels that far from a player count too.
            if (nearAnyPlayer(level, t.getX(), t.getZ(), Math.max(1200.0, WeatherConfig.sirenRange())))
                list.add(new double[]{t.getX(), t.getZ(), t.getCoreRadius(), t.getPeakWind(), t.getSwirl()});
        return list;
    }

    /**
     * Whether any player is within [range] on both horizontal axes. */
    private static boolean nearAnyPlayer(ServerLevel level, double x, double z, double range) {
        // The box test is per axis, so with range 100 a player at (100, 100), about 141 blocks
        // away, still counts.
        for (ServerPlayer p : level.players())
            if (Math.abs(p.getX() - x) <= range && Math.abs(p.getZ() - z) <= range) return true;
        return false;
    }

    /**
     * World position of a storm cell by id: {x, z, velX, velZ, radius}, or null if it no longer exists.
     */
    public double[] cellPosition(UUID id) {
        // Null ids and cells that no longer exist both give null.
        if (id == null) return null;
        for (WeatherCell c : cells)
            if (id.equals(c.id)) return new double[]{c.x, c.z, c.velX, c.velZ, c.radius};
        return null;
    }

    private double deckDriftPerTick() {
        // Wind speed is clamped to 0.2..0.5 before scaling; at 0.3 and a drift factor of 1 the
        // deck moves 0.75 blocks per tick.
        double cspeed = Math.max(0.2, Math.min(windSpeed(), 0.5));
        return cspeed * 2.5 * WeatherConfig.cloudDriftFactor();
    }

    /**
     * Whether any tornado is within the storm's radius (at least 500 blocks).
     */
    private boolean tornadoUnder(double x, double z, double radius) {
        // Radius is at least 500, so small storms still slow down for a funnel within 500 blocks.
        double r = Math.max(radius, 500.0);
        for (TornadoEntity t : activeTornadoes) {
            double dx = t.getX() - x, dz = t.getZ() - z;
            if (dx * dx + dz * dz < r * r) return true;
        }
        return false;
    }

    private TornadoEntity aimedFunnelFor(UUID cellId, double x, double z, double radius) {
        // Returns the first aimed funnel in list order that this cell parents or that lies within
        // max(radius, 600); unaimed funnels are ignored.
        double r = Math.max(radius, 600.0);
        for (TornadoEntity t : activeTornadoes) {
            if (!t.isAimed()) continue;
            if (cellId != null && cellId.equals(t.getParentCell())) return t;
            double dx = t.getX() - x, dz = t.getZ() - z;
            if (dx * dx + dz * dz < r * r) return t;
        }
        return null;
    }

    /**
     * Push (and damage) entities in strong wind. Each entity is visited at most once per tick.
     */
    private void applyWindToEntities(ServerLevel level) {
        // No players means nothing to push near, so the whole pass is skipped.
        if (level.players().isEmpty()) return;
        double threshMs = WeatherConfig.entityWindPushMs();
        double dmgMs = WeatherConfig.windDamageThresholdMs();
        // When damage is on, the gate is the lower of the push and damage thresholds, so entities
        // are visited whenever either could apply.
        double gateMs = dmgMs > 0 ? Math.min(threshMs, dmgMs) : threshMs;
        // Without tornadoes, skip the pass when no wind could reach the push or damage threshold.
        if (activeTornadoes.isEmpty()) {
            // Without funnels, the largest wind any source could reach is estimated from storm,
            // ambient, squall and cyclone limits; if even that is below the gate no entity could
            // be affected.
            double maxPossibleMs = Math.max(WeatherConfig.maxStormWindMs(), windSpeed() * 7.45 * 20.0 * 1.3);
            if (!squalls.isEmpty()) maxPossibleMs = Math.max(maxPossibleMs, WeatherConfig.squallMaxWindMs());
            for (Cyclone c : cyclones) maxPossibleMs = Math.max(maxPossibleMs, c.peakWindMs * 1.25);
            if (gateMs > maxPossibleMs) return;
        }
        // Entity ids already handled this tick, so overlapping funnel and player boxes push each
        // entity once.
        Set<Integer> done = new HashSet<>();
        long time = level.getGameTime();
        for (TornadoEntity t : activeTornadoes) {
            // Funnels more than 900 blocks on an axis from every player are skipped; each
            // remaining funnel scans a box 350 blocks larger than its own on each side.
            if (!nearAnyPlayer(level, t.getX(), t.getZ(), 900.0)) continue;
            AABB box = t.getBoundingBox().inflate(350.0, 350.0, 350.0);
            for (Entity e : level.getEntities((Entity) null, box,
                entity -> entity.isAlive() && !(entity instanceof TornadoEntity)))
                if (done.add(e.getId())) pushOne(e, time, threshMs, dmgMs);
        }
        // Wind outside any funnel: entities around players standing in wind above the threshold.
        for (ServerPlayer player : level.players()) {
            // Players whose local wind is below the gate are skipped; the rest scan a box of 200
            // blocks around them.
            if (WindEngine.windMsAt(this, player.getX(), player.getZ(), time) < gateMs) continue;
            AABB ebox = player.getBoundingBox().inflate(200.0, 200.0, 200.0);
            for (Entity e : level.getEntities((Entity) null, ebox,
                entity -> entity.isAlive() && !(entity instanceof TornadoEntity)))
                if (done.add(e.getId())) pushOne(e, time, threshMs, dmgMs);
        }
    }

    // Shelter verdict per entity id: {tick, sheltered, x, z}. An entity is sheltered when
    // few of the 5x5 columns around it are open to the sky at eye level.
    private final Map<Integer, long[]> shelterCache = new HashMap<>();

    private boolean isSheltered(Entity e, long time) {
        int bx = Mth.floor(e.getX()), bz = Mth.floor(e.getZ());
        long[] c = shelterCache.get(e.getId());
        // The cached verdict is used when it is fresh and the entity has moved at most one block
        // on each axis.
        if (c != null && time - c[0] < SHELTER_RECHECK && Math.abs(c[2] - bx) <= 1 && Math.abs(c[3] - bz) <= 1)
            return c[1] != 0;
        int eye = Mth.floor(e.getEyeY());
        int open = 0, sampled = 0;
        // Entities not in a server level are treated as exposed.
        ServerChunkCache src = e.level() instanceof ServerLevel sl ? sl.getChunkSource() : null;
        if (src == null) return false;
        LevelChunk chunk = null;
        // The last chunk looked up is kept, so the 25 columns need only one to four chunk lookups.
        int ccx = Integer.MIN_VALUE, ccz = Integer.MIN_VALUE;
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                int wx = bx + dx, wz = bz + dz;
                int cx = wx >> 4, cz = wz >> 4;
                if (chunk == null || cx != ccx || cz != ccz) {
                    ccx = cx;
                    ccz = cz;
                    chunk = src.getChunkNow(cx, cz);
                }
                // Columns in chunks that are not loaded are not counted at all, neither as open
                // nor as sampled.
                if (chunk == null) continue;
                sampled++;
                // A column is open when the top of its motion-blocking heightmap sits below the
                // entity's eye level.
                if (chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, wx & 15, wz & 15) + 1 <= eye) open++;
            }
        // Compares open/sampled with 13/25 without division: 10 open of 20 sampled gives 250 <
        // 260, sheltered; 11 gives 275, exposed.
        boolean sheltered = sampled > 0 && open * 25 < SHELTER_OPEN_NEEDED * sampled;
        shelterCache.put(e.getId(), new long[]{time, sheltered ? 1 : 0, bx, bz});
        return sheltered;
    }

    private void pushOne(Entity e, long time, double threshMs, double dmgMs) {
        // Immune, sheltered, debris and, unless enabled, item and orb entities are skipped before
        // any wind is sampled.
        if (TornadoEntity.isImmuneToStorm(e)) return;
        if (isSheltered(e, time)) return;
        // Debris flies on its own ballistics.
        if (e instanceof DebrisEntity) return;
        // Items and XP orbs are only moved when enabled in the config.
        if (!WeatherConfig.windAffectsItems()
            && (e instanceof ItemEntity
            || e instanceof ExperienceOrb)) return;
        // Ambient wind, plus the vortex of every tornado in reach.
        double ambScale = WeatherConfig.ambientWindPushFactor();
        double[] amb = WindEngine.windAt(this, e.getX(), e.getZ(), time);
        // Ambient wind supplies only horizontal push; vertical push comes from funnel vortices
        // alone.
        double vx = amb[0] * ambScale, vy = 0, vz = amb[1] * ambScale;
        float peakWind = 0;
        TornadoEntity dominant = null;
        for (TornadoEntity t : activeTornadoes) {
            // Coarse cull before sampling the vortex.
            if (Math.abs(t.getX() - e.getX()) > 700 || Math.abs(t.getZ() - e.getZ()) > 700) continue;
            double[] v = t.vortexVec(e.getX(), e.getY(), e.getZ());
            // A zero vortex vector means this funnel does not reach the entity, so it adds nothing
            // and cannot be the dominant one.
            if (v[0] == 0 && v[1] == 0 && v[2] == 0) continue;
            vx += v[0];
            vy += v[1];
            vz += v[2]; // sum vortexes
            double tdx = e.getX() - t.getX(), tdz = e.getZ() - t.getZ();
            double tr = Math.sqrt(tdx * tdx + tdz * tdz);
            // Funnel wind at this distance, roughened by position and time; the strongest funnel
            // becomes the dominant one used for the fling.
            float w = t.windSpeedAt(tr)
                * (float) TornadoEntity.vortexRoughness(e.getX(), e.getZ(), tr, t.getCoreRadius(), time);
            if (w > peakWind) {
                peakWind = w;
                dominant = t;
            }
        }
        // Above 0.5 from any funnel the entity is treated as inside a tornado, which switches on
        // lift, a stronger blend and the fling.
        boolean inTornado = peakWind > 0.5f;
        // Damage is checked once a second, on game-time multiples of 20, and only for living
        // entities.
        if (dmgMs > 0 && time % 20 == 0 && e instanceof LivingEntity living) {
            // Ambient speed is scaled by 20 as in the push gate, and the stronger of that and the
            // funnel wind is used.
            double realMs = Math.max(WindEngine.speed(amb) * 20, peakWind);
            if (realMs > dmgMs) {
                // Excess over the threshold is converted from m/s to mph; 40 m/s against a 30 m/s
                // threshold is 22.37 mph, dealing 1 + 22.37/20, about 2.12 damage.
                float overMph = (float)((realMs - dmgMs) * 2.23694);
                living.hurt(windDamage(living), 1.0f + overMph / 20.0f);
            }
        }
        // Weak ambient wind applies no push, but damage above has already been dealt. The wind
        // itself is held to the threshold; the push keeps its strength scaled by the percent.
        if (!inTornado && WindEngine.speed(amb) * 20 < threshMs) return;
        // Each tick the velocity blends 30% toward the wind inside a tornado and 12% outside.
        double k = inTornado ? 0.30 : 0.12;
        Vec3 cur = e.getKnownMovement();
        // Inside a tornado, lift comes from the updraft plus the part of the horizontal wind
        // the entity is not achieving (blocked by walls or terrain).
        double want = Math.sqrt(vx * vx + vz * vz);
        // Blocked is the part of the wanted horizontal speed the entity does not reach; against a
        // wall nearly all of it becomes lift.
        double blocked = Math.max(0.0, want - Math.sqrt(cur.x * cur.x + cur.z * cur.z));
        double liftV = inTornado ? Math.max(0.0, vy) + blocked * 0.75 : 0.0;
        // Lift weight ramps from 0 at liftV 0.05 to the full blend k at liftV 0.30, so weak
        // updrafts do not raise entities.
        double liftK = k * Mth.clamp((liftV - 0.05) / 0.25, 0.0, 1.0);
        // Horizontal motion blends toward the wind; the vertical term takes the max with the
        // current y, so this step never slows a rise or speeds a fall.
        Vec3 vel = new Vec3(cur.x * (1 - k) + vx * k,
            Math.max(cur.y, cur.y + (liftV - cur.y) * liftK),
            cur.z * (1 - k) + vz * k);
        double cdx = dominant != null ? e.getX() - dominant.getX() : 0;
        double cdz = dominant != null ? e.getZ() - dominant.getZ() : 0;
        // Near the core means within three core radii of the dominant funnel.
        boolean nearCore = dominant != null && Math.sqrt(cdx * cdx + cdz * cdz) < dominant.getCoreRadius() * 3.0;
        // Rare fling near the core, along the funnel's track with some spread.
        if (inTornado && nearCore && random.nextFloat() < 0.02f) {
            double fx, fz;
            if (dominant != null) {
                // Direction comes from the funnel's offset between its current and previous
                // position; when it has not moved, a random direction is used.
                double mvx = dominant.xOld - dominant.getX(), mvz = dominant.zOld - dominant.getZ();
                double ml = Math.sqrt(mvx * mvx + mvz * mvz);
                if (ml > 1e-4) {
                    fx = mvx / ml;
                    fz = mvz / ml;
                } else {
                    double a = random.nextDouble() * Math.PI * 2.0;
                    fx = Math.cos(a);
                    fz = Math.sin(a);
                }
            } else {
                double a = random.nextDouble() * Math.PI * 2.0;
                fx = Math.cos(a);
                fz = Math.sin(a);
            }
            // The direction is rotated by up to 0.6 rad either way, then given a speed of 1 to 2.6
            // and an upward kick of 0.8 to 1.8.
            double spread = (random.nextDouble() - 0.5) * 1.2;
            double ca = Math.cos(spread), sa = Math.sin(spread);
            double dx = fx * ca - fz * sa, dz = fx * sa + fz * ca;
            double sp = 1.0 + random.nextDouble() * 1.6;
            vel = vel.add(dx * sp, 0.8 + random.nextDouble() * 1.0, dz * sp);
        }
        e.setDeltaMovement(vel);
        // Setting hurtMarked makes the server send the new velocity to the client.
        e.hurtMarked = true;
        // Fall distance is kept except when falling fast inside a tornado.
        if (!inTornado || vel.y > -0.5) e.fallDistance = 0;
    }

    private static final ResourceKey<DamageType> WIND_DAMAGE_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE,
        ResourceLocation.fromNamespaceAndPath("dordazo", "wind"));

    /**
     * The holder is looked up in the damage type registry on every call; getHolderOrThrow throws
     * if the data pack does not define the key.
     */
    private static DamageSource windDamage(Entity e) {
        return new DamageSource(e.level().registryAccess()
            .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(WIND_DAMAGE_TYPE));
    }

    /**
     * Precipitation at a point: the ambient deck, raised by nearby clouds, squall lines and cyclones,
     * and reduced inside a cyclone eye.
     */
    public float precipAt(double x, double z) {
        // Takes the maximum over the deck and every source rather than a sum; a cloud's rain falls
        // off linearly, so halfway to its edge it gives half its precip.
        float p = CloudField.precip(x, z, cloudScrollX, cloudScrollZ, serverTime, (float) windDir, globalWetness);
        for (CloudLayer c : clouds) {
            double dx = c.x - x, dz = c.z - z;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d < c.radius)
                p = Math.max(p, c.precip * (float) (1.0 - d / c.radius));
        }
        for (SquallLine s : squalls)
            p = Math.max(p, s.precipAt(x, z));
        for (Cyclone c : cyclones)
            p = Math.max(p, c.precipAt(x, z, serverTime));
        // The eye factor applies last, so a cyclone eye also lowers rain from clouds and squalls
        // inside it.
        return p * cycloneEyeFactorAt(x, z);
    }

    /**
     * Radar reflectivity at a point, using the cloud cells' shaped precipitation.
     */
    public float reflectivityAt(double x, double z) {
        // Unlike precipAt, clouds use CloudField's shaped cell profile, with radius and rain
        // scaled by formation; a cloud at formation 0 has 72% of its radius and no rain.
        float p = CloudField.precip(x, z, cloudScrollX, cloudScrollZ, serverTime, (float) windDir, globalWetness);
        for (CloudLayer c : clouds) {
            float form = c.formation();
            float r = c.radius * (0.72f + 0.28f * form);
            p = Math.max(p, CloudField.cellPrecip(c.x, c.z, r, c.precip * form, serverTime, x, z));
        }
        for (SquallLine s : squalls)
            p = Math.max(p, s.precipAt(x, z));
        for (Cyclone c : cyclones)
            p = Math.max(p, c.precipAt(x, z, serverTime));
        // Capped at 1 before the eye factor.
        return Math.min(1f, p) * cycloneEyeFactorAt(x, z);
    }

    public List<SquallLine> squalls() {
        return squalls;
    }

    /**
     * Tick live squall lines (retiring spent ones) and send a new one when the cooldown runs out.
     */
    private void tickSqualls(ServerLevel level) {
        // Spent lines are removed before rearming and drop checks, so those only see live lines.
        squalls.removeIf(s -> !s.tick());
        for (SquallLine s : squalls) {
            rearmSpentSquall(s);
            maybeDropSquallTornado(level, s);
        }

        // Lines that exist keep ticking with no players, but the countdown only runs and new lines
        // only spawn while someone is present.
        if (level.players().isEmpty()) return;
        // The first tick with players only rolls the gap; nothing spawns on that tick.
        if (squallCooldown < 0) {
            squallCooldown = rollSquallGap();
            return;
        }
        if (squallCooldown > 0) { squallCooldown--; return; }
        if (squalls.size() >= MAX_SQUALLS) return;
        // The cooldown is re-rolled only on success; a failed spawn retries on the next tick.
        if (spawnSquall(level, null)) squallCooldown = rollSquallGap();
    }

    private int rollSquallGap() {
        double lo = WeatherConfig.squallDaysBetweenMin();
        double hi = WeatherConfig.squallDaysBetweenMax();
        if (hi < lo) { double t = lo; lo = hi; hi = t; }
        // Days are converted to ticks at 24000 per day and never go below 1; a roll of 1.5 days
        // gives 36000 ticks.
        return (int) Math.max(1, (lo + random.nextDouble() * (hi - lo)) * 24000.0);
    }

    /**
     * Rolls one line's parameters from config and spawns it upwind of the given player (or a random one).
     */
    public boolean spawnSquall(ServerLevel level, ServerPlayer who) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return false;
        // A null player means a random one; the heading is the wind direction plus up to 0.45 rad
        // either way.
        ServerPlayer target = who != null ? who : players.get(random.nextInt(players.size()));
        double heading = windDir + (random.nextDouble() - 0.5) * 0.9;
        // min/max pairs tolerate the config bounds being given in either order.
        int lenLo = Math.min(WeatherConfig.squallLengthMin(), WeatherConfig.squallLengthMax());
        int lenHi = Math.max(WeatherConfig.squallLengthMin(), WeatherConfig.squallLengthMax());
        int depLo = Math.min(WeatherConfig.squallDepthMin(), WeatherConfig.squallDepthMax());
        int depHi = Math.max(WeatherConfig.squallDepthMin(), WeatherConfig.squallDepthMax());
        float length = lenLo + random.nextFloat() * (lenHi - lenLo);
        float depth = depLo + random.nextFloat() * (depHi - depLo);
        // Bow is the configured fraction of the length times a random 0.6 to 1.4.
        float bow = length * WeatherConfig.squallBow() * (0.6f + 0.8f * random.nextFloat());
        double speed = WeatherConfig.squallSpeed() * (0.8 + 0.4 * random.nextDouble());
        // Lifetime and speed are each varied around the configured value, by plus or minus 25% and
        // 20%.
        int maxAge = (int) (WeatherConfig.squallLifetimeTicks() * (0.75 + 0.5 * random.nextDouble()));
        double dist = WeatherConfig.squallSpawnDistance();
        double fx = Math.cos(heading), fz = Math.sin(heading);
        // Sideways offset of up to 30% of the line's length either way, so the player is not
        // always hit at the centre.
        double offset = (random.nextDouble() - 0.5) * length * 0.6;
        // Starts the configured distance behind the target along the heading, then moves along
        // (-fz, fx), the heading turned 90 degrees, by the offset.
        double sx = target.getX() - fx * dist - fz * offset;
        double sz = target.getZ() - fz * dist + fx * offset;
        squalls.add(new SquallLine(sx, sz, heading, speed, length, depth, bow, maxAge));
        setDirty();
        return true;
    }

    private void rearmSpentSquall(SquallLine s) {
        // Lines that have not dropped a funnel need no rearm; a live child funnel resets the
        // countdown to full each tick.
        if (!s.spawnedTornado) return;
        for (TornadoEntity t : activeTornadoes)
            if (s.id.equals(t.getParentCell())) {
                s.tornadoCooldown = WeatherConfig.squallTornadoRearmTicks();
                return;
            }
        // Once the countdown ends both flags clear, so the next drop check rolls the chance anew.
        if (s.tornadoCooldown > 0) { s.tornadoCooldown--; return; }
        s.spawnedTornado = false;
        s.tornadoDecided = false;
    }

    /**
     * Drop a tornado at a random point along a strong squall line's front, if a player is within range.
     */
    private void maybeDropSquallTornado(ServerLevel level, SquallLine s) {
        if (WeatherConfig.disableTornadoes()) return;
        if (s.spawnedTornado) return;
        // Only strong lines can drop a tornado.
        if (s.intensity < 0.45f) return;
        if (activeTornadoes.size() >= WeatherConfig.maxTornadoes()) return;
        if (!s.tornadoDecided) {
            s.tornadoDecided = true;
            s.tornadoAllowed = random.nextInt(100) < WeatherConfig.squallTornadoDropChance();
        }
        if (!s.tornadoAllowed) return;
        // Random parameter from -0.85 to 0.85 handed to SquallShape.frontPoint, which returns the
        // x and z of a point on the front.
        double t = (random.nextDouble() - 0.5) * 1.7;
        double[] fp = SquallShape.frontPoint(s.x, s.z, s.heading, s.length, s.depth,
            s.bow, s.noiseSeed(), t);
        // The player check is at the chosen front point; if it fails, a new point is tried on the
        // next tick with the same verdict.
        if (!nearAnyPlayer(level, fp[0], fp[1], WeatherConfig.tornadoSpawnDistance())) return;
        TornadoEntity tornado = ModEntities.TORNADO.get().create(level);
        if (tornado == null) return;
        int y = loaded(level, fp[0], fp[1])
            ? surfaceAt(level, fp[0], fp[1]).getY() : level.getSeaLevel();
        tornado.moveTo(fp[0], y, fp[1]);
        // The line is the tornado's parent; the funnel moves with the line.
        tornado.initNatural(s.id, Math.cos(s.heading) * s.speed, Math.sin(s.heading) * s.speed);
        level.addFreshEntity(tornado);
        tornado.requestInitialChunks(level);
        s.spawnedTornado = true;
        s.tornadoCooldown = WeatherConfig.squallTornadoRearmTicks();
    }

    public List<Cyclone> cyclones() {
        return cyclones;
    }

    /**
     * Tick cyclones: refresh each one's environment every 20 ticks (staggered by seed), steer them
     * with the prevailing wind, retire spent ones and spawn a new one when the cooldown runs out.
     */
    private void tickCyclones(ServerLevel level) {
        // Disabling cyclones in config clears the live ones as well as stopping new ones.
        if (WeatherConfig.disableCyclones() && !cyclones.isEmpty()) cyclones.clear();
        for (Cyclone c : cyclones)
            if ((serverTime + (c.seed & 15)) % 20 == 0) c.env = Cyclone.envAt(level, c.x, c.z);
        // With no prevailing wind the steer is NaN.
        cyclones.removeIf(c -> {
            // Steering follows the prevailing wind at the centre; below a squared speed of 1e-8
            // the angle is undefined and NaN is passed instead.
            double[] w = WindEngine.prevailing(this, c.x, c.z, serverTime);
            double steer = (w[0] * w[0] + w[1] * w[1]) > 1e-8
                ? Math.atan2(w[1], w[0]) : Double.NaN;
            return !c.tick(random, steer);
        });
        for (Cyclone c : cyclones) {
            rearmSpentCyclone(c);
            maybeDropCycloneTornado(level, c);
        }
        // Live cyclones still tick with no players, but the spawn countdown only runs with players
        // present and cyclones enabled.
        if (level.players().isEmpty() || WeatherConfig.disableCyclones()) return;
        if (cycloneCooldown < 0) {
            cycloneCooldown = rollCycloneGap();
            return;
        }
        if (cycloneCooldown > 0) { cycloneCooldown--; return; }
        if (cyclones.size() >= MAX_CYCLONES) return;
        // After a failed spawn, usually no warm ocean found, the next try comes 1200 ticks later
        // rather than a full gap.
        if (spawnCyclone(level, null)) cycloneCooldown = rollCycloneGap();
        else cycloneCooldown = 1200;
    }

    /**
     * Same conversion as rollSquallGap, from configured days to ticks, minimum 1.
     */
    private int rollCycloneGap() {
        double lo = WeatherConfig.cycloneDaysBetweenMin();
        double hi = WeatherConfig.cycloneDaysBetweenMax();
        if (hi < lo) { double t = lo; lo = hi; hi = t; }
        return (int) Math.max(1, (lo + random.nextDouble() * (hi - lo)) * 24000.0);
    }

    public boolean spawnCyclone(ServerLevel level, ServerPlayer who) {
        return spawnCyclone(level, who, -1f, false);
    }

    /**
     * Spawn a cyclone, optionally with a forced peak wind and at full strength right away. */
    public boolean spawnCyclone(ServerLevel level, ServerPlayer who, float forcedTargetMs, boolean instant) {
        // Negative sizes mean the sizes are rolled from config.
        return spawnCyclone(level, who, forcedTargetMs, instant, -1f, -1f);
    }

    public boolean spawnCyclone(ServerLevel level, ServerPlayer who, float forcedTargetMs, boolean instant,
                                float forcedOuterR, float forcedEyeR) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return false;
        ServerPlayer target = who != null ? who : players.get(random.nextInt(players.size()));
        // Birth over warm ocean at about the configured distance, on any bearing.
        double dist = WeatherConfig.cycloneSpawnDistance();
        double sx = 0, sz = 0;
        boolean found = false;
        // Up to 32 points at 75% to 125% of the configured distance on random bearings; the first
        // one over warm ocean is used.
        for (int i = 0; i < 32 && !found; i++) {
            double ang = random.nextDouble() * Math.PI * 2.0;
            double d = dist * (0.75 + random.nextDouble() * 0.5);
            double cx = target.getX() + Math.cos(ang) * d;
            double cz = target.getZ() + Math.sin(ang) * d;
            if (Cyclone.envAt(level, cx, cz) == Cyclone.Env.WARM_OCEAN) {
                sx = cx;
                sz = cz;
                found = true;
            }
        }
        if (!found) {
            // Without warm ocean a natural spawn fails; an instant spawn falls back to a random
            // point at 60% of the distance.
            if (!instant) return false;
            // Instant spawns go ahead anyway at a closer random point.
            double ang = random.nextDouble() * Math.PI * 2.0;
            sx = target.getX() + Math.cos(ang) * dist * 0.6;
            sz = target.getZ() + Math.sin(ang) * dist * 0.6;
        }
        while (cyclones.size() >= MAX_CYCLONES) cyclones.remove(0);
        // Heading roughly at the player, with some spread.
        double heading = Math.atan2(target.getZ() - sz, target.getX() - sx)
            + (random.nextDouble() - 0.5) * 0.4;
        // Speed varies from 85% to 115% of the configured value; the outer radius is half a
        // diameter rolled from the config range unless forced.
        double speed = WeatherConfig.cycloneSpeed() * (0.85 + 0.30 * random.nextDouble());
        int diaLo = Math.min(WeatherConfig.cycloneDiameterMin(), WeatherConfig.cycloneDiameterMax());
        int diaHi = Math.max(WeatherConfig.cycloneDiameterMin(), WeatherConfig.cycloneDiameterMax());
        float outerR = forcedOuterR > 0f ? forcedOuterR
            : (diaLo + random.nextFloat() * (diaHi - diaLo)) * 0.5f;
        int eyeLo = Math.min(WeatherConfig.cycloneEyeDiameterMin(), WeatherConfig.cycloneEyeDiameterMax());
        int eyeHi = Math.max(WeatherConfig.cycloneEyeDiameterMin(), WeatherConfig.cycloneEyeDiameterMax());
        // A forced eye is capped at 45% of the outer radius.
        float eyeR = forcedEyeR > 0f ? Math.min(forcedEyeR, outerR * 0.45f)
            : (eyeLo + random.nextFloat() * (eyeHi - eyeLo)) * 0.5f;
        // A positive forced wind overrides the rolled target; an instant spawn also sets the peak
        // to it straight away.
        float targetWind = forcedTargetMs > 0f ? forcedTargetMs : Cyclone.rollTargetWind(random);
        Cyclone c = new Cyclone(sx, sz, heading, speed, outerR, eyeR, targetWind,
            WeatherConfig.dominantSwirl(), WeatherConfig.cycloneLifetimeTicks());
        if (instant) {
            c.peakWindMs = targetWind;
            // An instant cyclone at or above the eye-open wind starts with its eye fully open;
            // below that it starts closed.
            c.eyeOpen = targetWind >= Cyclone.EYE_OPEN_MS ? 1f : 0f;
        }
        // Environment is sampled at birth so the first ticks have a value before the staggered
        // refresh.
        c.env = Cyclone.envAt(level, sx, sz);
        cyclones.add(c);
        setDirty();
        return true;
    }

    private void rearmSpentCyclone(Cyclone c) {
        // Same rearm pattern as squalls: a live child funnel holds the countdown at full, then the
        // flags clear once it runs out.
        if (!c.spawnedTornado) return;
        for (TornadoEntity t : activeTornadoes)
            if (c.id.equals(t.getParentCell())) {
                c.tornadoCooldown = WeatherConfig.cycloneTornadoRearmTicks();
                return;
            }
        if (c.tornadoCooldown > 0) { c.tornadoCooldown--; return; }
        c.spawnedTornado = false;
        c.tornadoDecided = false;
    }

    /**
     * Drop a tornado from a category 1+ cyclone, in a ring around its eyewall.
     */
    private void maybeDropCycloneTornado(ServerLevel level, Cyclone c) {
        if (WeatherConfig.disableTornadoes() || c.spawnedTornado) return;
        // Category 0 cyclones never drop funnels.
        if (c.category() < 1) return;
        if (activeTornadoes.size() >= WeatherConfig.maxTornadoes()) return;
        if (!c.tornadoDecided) {
            c.tornadoDecided = true;
            c.tornadoAllowed = random.nextInt(100) < WeatherConfig.cycloneTornadoDropChance();
        }
        if (!c.tornadoAllowed) return;
        // Between one and four times the radius of maximum wind from the center.
        float rmw = c.curEyeRadius * 1.3f;
        // Distance is one to four times the radius of maximum wind; an eye radius of 100 gives an
        // rmw of 130 and a drop 130 to 520 blocks out.
        double ang = random.nextDouble() * Math.PI * 2.0;
        double r = rmw * (1.0 + random.nextDouble() * 3.0);
        double fx = c.x + Math.cos(ang) * r;
        double fz = c.z + Math.sin(ang) * r;
        if (!nearAnyPlayer(level, fx, fz, WeatherConfig.tornadoSpawnDistance())) return;
        TornadoEntity tornado = ModEntities.TORNADO.get().create(level);
        if (tornado == null) return;
        int y = loaded(level, fx, fz)
            ? surfaceAt(level, fx, fz).getY() : level.getSeaLevel();
        tornado.moveTo(fx, y, fz);
        // Same handoff as maybeDropSquallTornado: the cyclone is the parent.
        tornado.initNatural(c.id, Math.cos(c.heading) * c.speed, Math.sin(c.heading) * c.speed);
        level.addFreshEntity(tornado);
        tornado.requestInitialChunks(level);
        c.spawnedTornado = true;
        c.tornadoCooldown = WeatherConfig.cycloneTornadoRearmTicks();
    }

    /**
     * Lowest eye factor across live cyclones; 1 when no cyclone covers the point.
     */
    public float cycloneEyeFactorAt(double x, double z) {
        // Starts at 1, so with no cyclones precipitation is left unchanged; overlapping cyclones
        // give the lowest factor.
        float f = 1f;
        for (Cyclone c : cyclones) f = Math.min(f, c.eyeFactorAt(x, z));
        return f;
    }

    /**
     * Whether a category 1+ cyclone threatens a point: within three times its radius of maximum wind,
     * or with winds at 75% of the siren threshold.
     */
    public boolean cycloneThreatAt(double x, double z) {
        for (Cyclone c : cyclones) {
            // Category 0 cyclones and points beyond the outer radius never count as threatened.
            if (c.category() < 1) continue;
            double dx = x - c.x, dz = z - c.z;
            double d2 = dx * dx + dz * dz;
            if (d2 > (double) c.outerRadius * c.outerRadius) continue;
            float rmw = c.curEyeRadius * 1.3f;
            // With an eye radius of 100, rmw is 130, so any point within 390 blocks of the centre
            // is threatened whatever its wind.
            if (d2 < rmw * 3.0 * rmw * 3.0) return true;
            // Farther out, the point counts once its cyclone wind reaches 75% of the siren
            // threshold.
            if (c.windMsAt(x, z, serverTime) >= WeatherConfig.sirenWindThreshold() * 0.75f) return true;
        }
        return false;
    }

    private static final ResourceKey<DamageType> HAIL_DAMAGE_TYPE = ResourceKey.create(Registries.DAMAGE_TYPE,
        ResourceLocation.fromNamespaceAndPath("dordazo", "hail"));
    /**
     * Hail is checked once per this many ticks.
     */
    private static final int HAIL_CHECK_INTERVAL = 10;
    /**
     * Counts down each tick; hail is checked when it reaches zero.
     */
    private int hailCheckCooldown = 0;

    private static DamageSource hailDamage(ServerLevel level) {
        // Looked up on each hit; getHolderOrThrow throws if the hail damage type is missing from
        // the registry.
        return new DamageSource(level.registryAccess()
            .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(HAIL_DAMAGE_TYPE));
    }

    /**
     * Hail hurts exposed players standing under high reflectivity.
     */
    private void tickHailDamage(ServerLevel level) {
        if (--hailCheckCooldown > 0) return;
        hailCheckCooldown = HAIL_CHECK_INTERVAL;
        float dmg = WeatherConfig.hailDamage();
        // A hail damage of zero or less turns hail off.
        if (dmg <= 0) return;
        long time = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            // Creative, spectator and sheltered players take no hail.
            if (player.isCreative() || player.isSpectator() || isSheltered(player, time)) continue;
            float p = reflectivityAt(player.getX(), player.getZ());
            if (p < 0.80f) continue;
            // Hits get more likely as reflectivity rises toward 1.
            float dens = Mth.clamp((p - 0.80f) / 0.20f, 0f, 1f);
            if (random.nextFloat() > 0.06f + 0.30f * dens) continue;
            // Each hit deals 60% to 140% of the configured hail damage.
            float hit = dmg * (0.6f + random.nextFloat() * 0.8f);
            player.hurt(hailDamage(level), hit);
        }
    }

    /**
     * Mature severe cells strike lightning under themselves while a player is inside them; wetter cells strike more often.
     */
    private void maybeStrikeLightning(ServerLevel level, WeatherCell cell) {
        // Only mature severe cells strike, and at most once per tick.
        boolean electric = cell.type.isSevere();
        if (!electric || !cell.isMature()) return;
        float wetHere = precipAt(cell.x, cell.z);
        // Strike chance runs from 0.4% per tick at precipitation 0.2 or below to 3% at 0.9 or
        // above.
        float cellChance = 0.004f + 0.026f * Mth.clamp((wetHere - 0.2f) / 0.7f, 0f, 1f);
        if (random.nextFloat() > cellChance) return;
        // Only the first player inside the cell matters; the bolt lands at a random point in a
        // square of half the cell's radius each way around the centre, not at the player.
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - cell.x;
            double dz = player.getZ() - cell.z;
            if (dx * dx + dz * dz > cell.radius * cell.radius) continue;
            double lx = cell.x + (random.nextDouble() - 0.5) * cell.radius;
            double lz = cell.z + (random.nextDouble() - 0.5) * cell.radius;
            strikeGround(level, lx, lz);
            break;
        }
    }

    /**
     * Debug readers of the cloud scroll offsets, wetness and list sizes.
     */
    public double debugScrollX() {
        return cloudScrollX;
    }

    public double debugScrollZ() {
        return cloudScrollZ;
    }

    public float debugWetness() {
        return globalWetness;
    }

    public int debugCellCount() {
        return cells.size();
    }

    public int debugCloudCount() {
        return clouds.size();
    }

    /**
     * Heading in radians as used by the sync and warnings; not wrapped into a fixed range.
     */
    public double windDir() {
        return windDir;
    }

    /**
     * Warning polygons cached for the current tick.
     */
    private List<RadarWarnings.WarnPoly> warnCache = List.of();
    /**
     * Game tick of the cached polygons; Long.MIN_VALUE forces a compute on the first call.
     */
    private long warnCacheTick = Long.MIN_VALUE;
    /**
     * Ground storms run every 10 ticks and storm block damage every 5; the rates in those methods
     * are scaled by these intervals.
     */
    private static final int GROUND_STORM_INTERVAL = 10;
    private int groundStormCooldown = 0;
    private static final int STORM_DAMAGE_INTERVAL = 5;
    private int stormDamageCooldown = 0;
    /**
     * Alert codes following the tornado levels 1 to 4; easStatusAt maps cyclone tier 1 to 5 up to
     * tier 5 at 9.
     */
    public static final int EAS_TROPICAL_WATCH = 5;
    public static final int EAS_TROPICAL_WARNING = 6;
    public static final int EAS_CYCLONE_WATCH = 7;
    public static final int EAS_CYCLONE_WARNING = 8;
    public static final int EAS_CYCLONE_CATASTROPHE = 9;

    /**
     * Tornado warning polygons from the current cells and tornadoes.
     */
    public List<RadarWarnings.WarnPoly> warningPolygons(ServerLevel level) {
        // Computed at most once per game tick; later callers in the same tick get the cached list.
        long now = level.getGameTime();
        if (now == warnCacheTick) return warnCache;
        warnCacheTick = now;
        List<WeatherCellSnapshot> cellSnaps = new ArrayList<>();
        // Snapshots match the ones sent in syncToPlayers, so the server sees the same inputs as
        // the clients.
        for (WeatherCell c : cells)
            cellSnaps.add(new WeatherCellSnapshot(c.x, c.z, c.radius, c.intensity,
                (float) c.velX, (float) c.velZ, c.isMature() && c.type.isSevere()));
        List<TornadoSnapshot> tornSnaps = new ArrayList<>();
        for (TornadoEntity t : activeTornadoes)
            tornSnaps.add(new TornadoSnapshot(t.getX(), t.getZ(), t.getCoreRadius(),
                t.getPeakWind(), t.getIntensity(), t.getDescend(), t.getStyle(),
                Mth.floor(t.getY()), t.getId(), t.getSwirl()));
        // Game time is divided into buckets of the update interval and the bucket index is passed
        // to RadarWarnings.compute; Math.max keeps the divisor at least 1.
        int interval = Math.max(1, WeatherConfig.radarWarningUpdateTicks());
        warnCache = RadarWarnings.compute(cellSnaps, tornSnaps, (float) windDir, now / interval);
        return warnCache;
    }

    /**
     * Whether a cactus is beside or above the position; sand layers are not placed there.
     */
    private static boolean touchesCactus(ServerLevel level, BlockPos pos) {
        // Checks the four horizontal neighbours and the block above; a cactus below the position
        // does not count.
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (level.getBlockState(pos.relative(d)).is(Blocks.CACTUS))
                return true;
        return level.getBlockState(pos.above()).is(Blocks.CACTUS);
    }

    private void tickGroundStorms(ServerLevel level) {
        // Runs every GROUND_STORM_INTERVAL ticks; every rate in the helpers is scaled to that
        // step.
        if (--groundStormCooldown > 0) return;
        groundStormCooldown = GROUND_STORM_INTERVAL;
        boolean layersOn = WeatherConfig.surfaceLayerRate() > 0;
        // Tumbleweeds need both a positive rate and a positive live cap.
        boolean weedsOn = WeatherConfig.tumbleweedRate() > 0
            && WeatherConfig.maxTumbleweeds() > 0;
        long time = level.getGameTime();
        for (ServerPlayer p : level.players()) {
            float precip = precipAt(p.getX(), p.getZ());
            // Each player's temperature and local precipitation decide snow melt and the ground
            // storm kind at their position.
            float tempC = Atmosphere.sample(level, p.blockPosition()).temperatureC();
            if (WeatherConfig.rainMeltsSnow()) meltSnowInRain(level, p, precip, tempC);
            // Local wind converted from m/s to mph for the ground storm rules.
            float windMph = (float) (WindEngine.localWindMs(this, p.getX(), p.getZ(), time) * 2.23694);
            GroundStorm.Kind kind = GroundStorm.at(level, p.blockPosition(), windMph, tempC, precip);
            // Where no ground storm blows, only the snow melt above applies to that player.
            if (kind == GroundStorm.Kind.NONE) continue;
            float str = GroundStorm.strength(kind, windMph, precip);
            if (layersOn) accumulateSurfaceLayers(level, p, kind, str, windMph, tempC, precip);
            // Tumbleweeds appear only in sand storms.
            if (weedsOn && kind.isSand()) spawnTumbleweeds(level, p, kind, str, windMph, tempC);
            exposeToSurfaceStorm(level, p, kind, str, time);
        }
    }

    /**
     * A blizzard freezes exposed players, faster the stronger it is.
     */
    private void exposeToSurfaceStorm(ServerLevel level, ServerPlayer p, GroundStorm.Kind kind, float str, long time) {
        if (kind == GroundStorm.Kind.BLIZZARD) {
            // Immune, dead and freeze-proof players are skipped, and shelter blocks the cold too.
            if (TornadoEntity.isImmuneToStorm(p) || !p.isAlive() || !p.canFreeze()) return;
            if (isSheltered(p, time)) return;
            int cap = p.getTicksRequiredToFreeze();
            // Adds 20 to 29 frozen ticks per 10-tick check depending on strength, never past the
            // freeze cap, so a strong blizzard overtakes the game's own thaw.
            int gain = 20 + Math.round(9 * str);
            p.setTicksFrozen(Math.min(cap, p.getTicksFrozen() + gain));
        }
    }

    /**
     * Warm rain melts snow near the player: layers lose one level, snow blocks become a 7-layer snow.
     */
    private void meltSnowInRain(ServerLevel level, ServerPlayer p, float precipHere, float tempC) {
        // No melting at precipitation below 0.15 or at 0.5 C or colder.
        if (precipHere < 0.15f || tempC <= 0.5f) return;
        ServerChunkCache src = level.getChunkSource();
        int radius = WeatherConfig.surfaceLayerRadius();
        int span = radius * 2 + 1;
        // Expected attempts per call: rate per second times a wetness factor, scaled to the
        // 10-tick step; rate 4 at precipitation 0.5 gives 4*0.8/20*10 = 1.6.
        float exp = WeatherConfig.rainMeltRate() * Mth.clamp(precipHere * 1.6f, 0f, 1f) / 20f * GROUND_STORM_INTERVAL;
        int tries = (int) exp;
        // The fraction becomes a chance of one extra attempt: 1.6 gives one try plus a 60% chance
        // of a second.
        if (random.nextFloat() < exp - tries) tries++;
        for (int i = 0; i < tries; i++) {
            // Random column in a square of the configured radius around the player; columns in
            // unloaded chunks are skipped.
            int bx = Mth.floor(p.getX()) + random.nextInt(span) - radius;
            int bz = Mth.floor(p.getZ()) + random.nextInt(span) - radius;
            LevelChunk ch = src.getChunkNow(bx >> 4, bz >> 4);
            if (ch == null) continue;
            // The chunk heightmap gives the column's top block, where a snow layer or snow block
            // would sit.
            int y = ch.getHeight(Heightmap.Types.WORLD_SURFACE, bx & 15, bz & 15);
            BlockPos pos = new BlockPos(bx, y, bz);
            BlockState state = level.getBlockState(pos);
            boolean layer = state.is(Blocks.SNOW);
            boolean block = state.is(Blocks.SNOW_BLOCK);
            if (!layer && !block) continue;
            if (precipAt(bx + 0.5, bz + 0.5) < 0.15f) continue; // the column itself must be rained on
            if (layer) {
                int n = state.getValue(BlockStateProperties.LAYERS);
                // A layer stack loses one level; a single layer is removed.
                if (n > 1) level.setBlock(pos, state.setValue(BlockStateProperties.LAYERS, n - 1), 2);
                else level.removeBlock(pos, false);
            } else {
                // A full snow block becomes a seven-layer snow, so melting it continues through
                // layers.
                level.setBlock(pos, Blocks.SNOW.defaultBlockState()
                    .setValue(BlockStateProperties.LAYERS, 7), 2);
            }
        }
    }

    /**
     * Spawn tumbleweeds upwind of the player in a sand storm, up to the configured live count nearby.
     */
    private void spawnTumbleweeds(ServerLevel level, ServerPlayer p, GroundStorm.Kind kind, float str,
                                  float windMph, float tempC) {
        // Expected spawns per call from rate and storm strength, rounded by chance as in the melt
        // step.
        float exp = WeatherConfig.tumbleweedRate() * str / 20f * GROUND_STORM_INTERVAL;
        int tries = (int) exp;
        if (random.nextFloat() < exp - tries) tries++;
        if (tries <= 0) return;
        // Tumbleweeds within 80 blocks are counted once; spawns in this call are not added to the
        // count.
        int live = level.getEntitiesOfClass(TumbleweedEntity.class,
            p.getBoundingBox().inflate(80)).size();
        if (live >= WeatherConfig.maxTumbleweeds()) return;
        ServerChunkCache src = level.getChunkSource();
        // Unit vector pointing upwind
        double[] w = WindEngine.windAt(this, p.getX(), p.getZ(), level.getGameTime());
        double wl = Math.sqrt(w[0] * w[0] + w[1] * w[1]);
        // Unit vector against the wind; in calm air it falls back to the negative x direction.
        double ux = wl > 1e-4 ? -w[0] / wl : -1, uz = wl > 1e-4 ? -w[1] / wl : 0;
        for (int i = 0; i < tries; i++) {
            // Spawns 34 to 60 blocks upwind with up to 22 blocks of scatter on each axis.
            double sx = p.getX() + ux * (34 + random.nextDouble() * 26) + (random.nextDouble() - 0.5) * 44;
            double sz = p.getZ() + uz * (34 + random.nextDouble() * 26) + (random.nextDouble() - 0.5) * 44;
            int bx = Mth.floor(sx), bz = Mth.floor(sz);
            if (src.getChunkNow(bx >> 4, bz >> 4) == null) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
            BlockPos ground = new BlockPos(bx, y, bz);
            // A spot is used only when the same storm kind blows there, so tumbleweeds do not
            // appear outside the sand area.
            if (GroundStorm.at(level, ground, windMph, tempC, precipAt(bx, bz)) != kind) continue;
            TumbleweedEntity t = ModEntities.TUMBLEWEED.get().create(level);
            if (t == null) continue;
            t.moveTo(sx, y + 0.6, sz, level.random.nextFloat() * 360, 0);
            level.addFreshEntity(t);
        }
    }

    /**
     * Pile snow or sand layers on random surface columns around the player where the same ground storm blows.
     */
    private void accumulateSurfaceLayers(ServerLevel level, ServerPlayer p, GroundStorm.Kind kind,
                                         float str, float windMph, float tempC, float precipHere) {
        // Uses the configured radius and rate, with the same chance-based rounding as the other
        // ground steps.
        int maxL = WeatherConfig.maxSurfaceLayers();
        int radius = WeatherConfig.surfaceLayerRadius();
        int span = radius * 2 + 1;
        ServerChunkCache src = level.getChunkSource();
        float exp = WeatherConfig.surfaceLayerRate() * str / 20f * GROUND_STORM_INTERVAL;
        int n = (int) exp;
        if (random.nextFloat() < exp - n) n++;
        for (int i = 0; i < n; i++) {
            int bx = Mth.floor(p.getX()) + random.nextInt(span) - radius;
            int bz = Mth.floor(p.getZ()) + random.nextInt(span) - radius;
            // Columns in unloaded chunks or outside the area where disasters may change blocks are
            // skipped.
            if (src.getChunkNow(bx >> 4, bz >> 4) != null && DisasterBounds.mayDamage(level, bx + 0.5, bz + 0.5)) {
                // Level.getHeight on MOTION_BLOCKING gives the first free space above the surface,
                // where a new layer would go.
                BlockPos ground = new BlockPos(bx, level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz), bz);
                GroundStorm.Kind here = GroundStorm.at(level, ground, windMph, tempC, precipHere);
                if (here == kind) {
                    BlockState at = level.getBlockState(ground);
                    // Blizzards lay vanilla snow, red sand storms red sand layers, and every other
                    // kind plain sand layers.
                    Block layer = switch (here) {
                        case BLIZZARD -> Blocks.SNOW;
                        case RED_SAND -> ModBlocks.RED_SAND_LAYER.get();
                        default       -> ModBlocks.SAND_LAYER.get();
                    };
                    // An existing layer of the same block grows by one up to the configured
                    // maximum; at the maximum it stays.
                    if (at.is(layer)) {
                        int nn = at.getValue(BlockStateProperties.LAYERS);
                        if (nn < maxL) level.setBlock(ground, at.setValue(BlockStateProperties.LAYERS, nn + 1), 2);
                    } else if ((at.isAir() || at.canBeReplaced())
                        && (!here.isSand() || !touchesCactus(level, ground))) {
                        BlockState placed = layer.defaultBlockState();
                        if (placed.canSurvive(level, ground)) level.setBlock(ground, placed, 2);
                    }
                }
            }
        }
    }

    /**
     * Strongest squall or cyclone wind at the point in m/s; funnels and ambient wind are not
     * included.
     */
    private float stormDamageWindMs(double x, double z) {
        double best = 0.0;
        for (SquallLine s : squalls) best = Math.max(best, s.windMsAt(x, z));
        for (Cyclone c : cyclones) best = Math.max(best, c.windMsAt(x, z, serverTime));
        return (float) best;
    }

    // Wind vector (m/s) of the strongest squall or cyclone at a point
    private double[] stormWindVecMs(double x, double z) {
        // A squall's wind points along its heading; a cyclone's comes from its own wind vector;
        // the strongest source wins.
        double bx = 0, bz = 0, best = 0;
        for (SquallLine s : squalls) {
            double ms = s.windMsAt(x, z);
            if (ms > best) {
                best = ms;
                bx = Math.cos(s.heading) * ms;
                bz = Math.sin(s.heading) * ms;
            }
        }
        for (Cyclone c : cyclones) {
            double[] v = c.windVecMs(x, z, serverTime);
            double ms = Math.sqrt(v[0] * v[0] + v[1] * v[1]);
            if (ms > best) {
                best = ms;
                bx = v[0];
                bz = v[1];
            }
        }
        return new double[]{bx, bz};
    }

    /**
     * Squall and cyclone winds damage random surface columns around players.
     */
    private void tickStormBlockDamage(ServerLevel level) {
        // Runs every STORM_DAMAGE_INTERVAL ticks and only while block damage is on and a squall or
        // cyclone exists.
        if (--stormDamageCooldown > 0) return;
        stormDamageCooldown = STORM_DAMAGE_INTERVAL;
        if (!WeatherConfig.stormBlockDamage()) return;
        if (squalls.isEmpty() && cyclones.isEmpty()) return;
        int radius = WeatherConfig.stormDamageRadius();
        int span = radius * 2 + 1;
        ServerChunkCache src = level.getChunkSource();
        // Debris chance is zero when debris is disabled, so broken blocks then simply vanish.
        int debrisPercent = WeatherConfig.debrisEnabled() ? WeatherConfig.debrisPercent() : 0;
        for (ServerPlayer p : level.players()) {
            float here = stormDamageWindMs(p.getX(), p.getZ());
            // Players under 12 m/s of storm wind cause no damage around them.
            if (here < 12f) continue;
            // Drive rises from 0.08 at 15 m/s or less to 1 at 70 m/s; at 42.5 m/s it is 0.5.
            float drive = Mth.clamp((here - 15f) / 55f, 0.08f, 1f);
            float exp = WeatherConfig.stormDamageRate() * drive * STORM_DAMAGE_INTERVAL / 20f;
            int tries = (int) exp;
            if (random.nextFloat() < exp - tries) tries++;
            for (int i = 0; i < tries; i++) {
                int bx = Mth.floor(p.getX()) + random.nextInt(span) - radius;
                int bz = Mth.floor(p.getZ()) + random.nextInt(span) - radius;
                LevelChunk ch = src.getChunkNow(bx >> 4, bz >> 4);
                if (ch == null || !DisasterBounds.mayDamage(level, bx + 0.5, bz + 0.5)) continue;
                // Each column's own wind is jittered by 0.75 to 1.25 times and must still reach 12
                // m/s.
                float wind = stormDamageWindMs(bx + 0.5, bz + 0.5) * (0.75f + 0.5f * random.nextFloat());
                if (wind < 12f) continue;
                stormDamageColumn(level, ch, bx, bz, wind, debrisPercent);
            }
        }
    }

    /**
     * Below 25 m/s only plants are stripped; above, blocks are ripped from the top of the column down,
     * deeper the stronger the wind, each block below the top taking 8 m/s less.
     */
    private void stormDamageColumn(ServerLevel level, LevelChunk ch, int wx, int wz, float wind, int debrisPercent) {
        // The chunk heightmap gives the top block of the column.
        int surfaceY = ch.getHeight(Heightmap.Types.WORLD_SURFACE, wx & 15, wz & 15);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Weak wind only strips replaceable plants, flowers, grasses and ferns from the top block,
        // costing one block of budget each.
        if (wind < 25f) {
            mp.set(wx, surfaceY, wz);
            BlockState top = level.getBlockState(mp);
            if (top.is(BlockTags.REPLACEABLE) || top.is(BlockTags.FLOWERS) || top.is(Blocks.SHORT_GRASS)
                || top.is(Blocks.TALL_GRASS) || top.is(Blocks.FERN)) {
                if (!consumeBlockBudget()) return;
                stormBreakSound(level, mp, top, WeatherConfig.scourSoundPercent());
                level.removeBlock(mp, false);
            }
            return;
        }
        // Reach grows by one block per 12 m/s above 25; at 49 m/s reach is 3, so the loop scans
        // four blocks from the surface down.
        int reach = 1 + Mth.floor((wind - 25f) / 12f);
        int topY = Integer.MIN_VALUE;
        for (int y = surfaceY; y >= surfaceY - reach; y--) {
            mp.set(wx, y, wz);
            BlockState state = level.getBlockState(mp);
            if (state.isAir()) continue;
            // The first solid block found becomes the top; air above it is skipped and costs
            // nothing.
            if (topY == Integer.MIN_VALUE) topY = y;
            // Each block below the top feels 8 m/s less; at 49 m/s the top block sees 49, the next
            // 41, then 33, then 25.
            float effWind = wind - (topY - y) * 8f;
            if (effWind < 25f) return;
            // The column stops at the first block the wind cannot rip or when the budget is used
            // up, so lower blocks are never reached past a holdout.
            if (!TornadoEntity.canWindRip(level, state, effWind, mp, this)) return;
            if (!consumeBlockBudget()) return;
            // A reinforced block still breaks here but drops iron bars and loses its reinforced
            // mark.
            if (isReinforced(level, mp)) {
                clearReinforced(level, mp);
                Block.popResource(level, mp, new ItemStack(Items.IRON_BARS));
            }
            stormBreakSound(level, mp, state, WeatherConfig.blockBreakSoundPercent());
            // Blocks allowed as debris become a flying entity at the configured percent; others
            // are just removed.
            if (!WeatherConfig.isNoDebris(state) && debrisPercent > 0 && level.random.nextInt(100) < debrisPercent) {
                level.removeBlock(mp, false);
                DebrisEntity d = new DebrisEntity(level, state);
                d.moveTo(wx + 0.5, y + 0.5, wz + 0.5);
                double[] wv = stormWindVecMs(wx + 0.5, wz + 0.5);
                // Debris leaves with 6% of the storm wind vector sideways and 0.35 to 0.85 upward.
                d.setDeltaMovement(wv[0] * 0.06, 0.35 + level.random.nextDouble() * 0.5, wv[1] * 0.06);
                level.addFreshEntity(d);
            } else {
                level.removeBlock(mp, false);
            }
        }
    }

    public void stormBreakSound(ServerLevel level, BlockPos pos, BlockState state, int pct) {
        // Plays at the given percent chance; zero or less is silent.
        if (pct <= 0 || level.random.nextInt(100) >= pct) return;
        SoundType st = state.getSoundType();
        // Uses the block's own break sound and volume with pitch varied by up to 12% either way.
        level.playSound(null, pos, st.getBreakSound(), SoundSource.BLOCKS, st.getVolume(),
            st.getPitch() * (0.88f + level.random.nextFloat() * 0.24f));
    }

    /**
     * After two funnels merge, fold the absorbed funnel's cell into the survivor's, or adopt it if the
     * survivor has no cell of its own.
     */
    private void mergeCells(TornadoEntity keep, TornadoEntity gone) {
        // Only matters when the absorbed funnel had a cell; otherwise nothing changes.
        WeatherCell a = cellById(keep.getParentCell());
        WeatherCell b = cellById(gone.getParentCell());
        if (b == null) return;
        if (a != null && a != b) {
            // The survivor's radius becomes the larger radius plus 35% of the smaller, capped at
            // its type's base; 300 and 200 give 370.
            a.radius = Math.min(a.type.baseRadius, Math.max(a.radius, b.radius) + Math.min(a.radius, b.radius) * 0.35f);
            a.intensity = Math.max(a.intensity, b.intensity);
            a.maxAge = Math.max(a.maxAge, b.maxAge);
            // The survivor keeps its spawnedTornado flag, so the rearm logic waits for its funnel.
            a.spawnedTornado = true;
            cells.remove(b);
            return;
        }
        // A survivor with no cell, or the same cell as the absorbed one, takes the absorbed
        // funnel's cell as its parent.
        keep.setParentCell(b.id);
        b.spawnedTornado = true;
    }

    private WeatherCell cellById(UUID id) {
        // Linear search of the cell list; null ids give null.
        if (id == null) return null;
        for (WeatherCell c : cells)
            if (c.id.equals(id)) return c;
        return null;
    }

    public int warningLevelAt(ServerLevel level, double x, double z) {
        // Combines both scales by rank: the higher of the tornado level and the cyclone tier's
        // rank.
        return Math.max(tornadoWarningLevelAt(level, x, z), CycloneWarnings.tierRank(cycloneTierAt(level, x, z)));
    }

    /**
     * Alert status at a point: the tornado level, or a cyclone status code when the cyclone tier ranks higher.
     */
    public int easStatusAt(ServerLevel level, double x, double z) {
        int tornado = tornadoWarningLevelAt(level, x, z);
        int tier = cycloneTierAt(level, x, z);
        // The cyclone code is used only when its rank is strictly higher; tier 1 gives code 5 and
        // tier 5 gives 9.
        if (tier != 0 && tornado < CycloneWarnings.tierRank(tier)) return EAS_TROPICAL_WATCH + (tier - 1);
        return tornado;
    }

    // Highest warning level (1..4, by polygon color) of the polygons containing the point
    private int tornadoWarningLevelAt(ServerLevel level, double x, double z) {
        // Every polygon containing the point is checked and the highest level among them is kept.
        int best = 0;
        for (RadarWarnings.WarnPoly p : warningPolygons(level)) {
            if (!inPoly(p.xs(), p.zs(), x, z)) continue;
            // Three exact polygon colours map to levels 4, 3 and 2; any other colour counts as
            // level 1.
            int lvl = p.argb() == -16777216 ? 4 : p.argb() == -51768 ? 3 : p.argb() == -54742 ? 2 : 1;
            if (lvl > best) best = lvl;
        }
        return best;
    }

    private int cycloneTierAt(ServerLevel level, double x, double z) {
        // Builds the same cyclone snapshots the clients get, so the tier matches what clients
        // compute.
        if (cyclones.isEmpty()) return 0;
        List<CycloneSnapshot> snaps = new ArrayList<>(cyclones.size());
        for (Cyclone c : cyclones)
            snaps.add(new CycloneSnapshot(c.x, c.z, (float) c.heading, (float) c.speed, c.outerRadius,
                c.curEyeRadius, c.eyeOpen, c.peakWindMs, c.rainAmplitude(), c.swirl, c.noiseSeed()));
        return CycloneWarnings.tierAt(snaps, level.getGameTime(), x, z);
    }

    // Even-odd point-in-polygon test
    private static boolean inPoly(double[] xs, double[] zs, double x, double z) {
        // Ray-casting test: each edge the horizontal line through the point crosses to the right
        // flips the result.
        boolean in = false;
        // j trails i and starts at the last vertex, so the closing edge from last to first is
        // included.
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            if ((zs[i] > z) != (zs[j] > z)
                && x < (xs[j] - xs[i]) * (z - zs[i]) / (zs[j] - zs[i]) + xs[i]) in = !in;
        }
        return in;
    }

    private int probePushCooldown = 0;

    /**
     * Once a second, send players holding a probe tablet the readings of their linked probes.
     */
    private void pushProbeReadings(ServerLevel level) {
        // Runs once a second.
        if (--probePushCooldown > 0) return;
        probePushCooldown = 20;
        for (ServerPlayer player : level.players()) {
            ItemStack stack = player.getMainHandItem();
            // The main hand is checked first; the off hand is used only when the main hand holds
            // no tablet.
            if (!(stack.getItem() instanceof ProbeTabletItem)) {
                stack = player.getOffhandItem();
                if (!(stack.getItem() instanceof ProbeTabletItem)) continue;
            }
            long[] links = ProbeTabletItem.linked(stack);
            List<ProbeDataPayload.Reading> out = new ArrayList<>(links.length);
            for (long packed : links) {
                BlockPos p = BlockPos.of(packed);
                // Linked probes in unloaded chunks or no longer present are sent as readings with
                // zero wind and a false flag.
                if (loaded(level, p.getX(), p.getZ()) && level.getBlockEntity(p) instanceof TornadoProbeBlockEntity be)
                    out.add(new ProbeDataPayload.Reading(packed, be.getWindMs(), be.getPeakMs(), true));
                else
                    out.add(new ProbeDataPayload.Reading(packed, 0f, 0f, false));
            }
            // Sent even when the tablet has no links, so the player receives an empty list.
            PacketDistributor.sendToPlayer(player, new ProbeDataPayload(out));
        }
    }

    public double windSpeed() {
        // Base speed times the day/night multiplier and the slow noise multiplier; at noon with no
        // variation this is the configured base.
        return WeatherConfig.baseWindSpeed() * nightWindMul * windSpeedScroll;
    }

    private int ambientLightningCooldown = 0;

    /**
     * Ambient lightning at exponentially distributed gaps, shorter when the region is wetter,
     * with occasional quick bursts.
     */
    private void maybeAmbientLightning(ServerLevel level) {
        // Runs only when the countdown expires and players exist; each run sets the next
        // countdown.
        if (--ambientLightningCooldown > 0 || level.players().isEmpty()) return;
        // Wetness maps to 0 at 0.35 or below and 1 at 0.95 or above.
        float wet = Mth.clamp((globalWetness - 0.35f) / 0.6f, 0f, 1f);
        // Mean gap falls from 60 ticks when dry to 14 when wet.
        float mean = Mth.lerp(wet, 60f, 14f);
        float u = Math.max(1e-4f, random.nextFloat());
        // Exponential gap from a uniform roll; the floor on u avoids log(0). At wetness 0.65 the
        // mean is 37 and a roll of 0.5 gives about 25.6 ticks.
        float gap = mean * (float) -Math.log(u);
        // One run in five shortens the gap to 12%, which makes bursts of close strikes.
        if (random.nextInt(5) == 0) gap *= 0.12f;
        // Gap is held to 3..600 ticks.
        ambientLightningCooldown = Mth.clamp(Mth.floor(gap), 3, 600);
        // One attempt per 8 players, rounded up; 9 players give 2.
        int attempts = Math.max(1, (level.players().size() + 7) / 8);
        for (int i = 0; i < attempts; i++) tryAmbientStrike(level);
    }

    private void tryAmbientStrike(ServerLevel level) {
        ServerPlayer player = level.players().get(random.nextInt(level.players().size()));
        double ang = random.nextDouble() * Math.PI * 2.0;
        double reach = Math.max(240.0, WeatherConfig.lightningRange() * 0.9);
        // Square root of the roll spreads strikes evenly over the disc's area rather than bunching
        // them at the centre.
        double rad = Math.sqrt(random.nextDouble()) * reach;
        double lx = player.getX() + Math.cos(ang) * rad;
        double lz = player.getZ() + Math.sin(ang) * rad;
        boolean isLoaded = loaded(level, lx, lz);
        float p = precipAt(lx, lz);
        // Points with precipitation under 0.2 never strike; the chance then rises from 6% to 92%
        // at 0.9.
        if (p < 0.2f) return;
        float strikeChance = 0.06f + 0.86f * Mth.clamp((p - 0.2f) / 0.7f, 0f, 1f);
        if (random.nextFloat() > strikeChance) return;
        int surfaceY = strikeGround(level, lx, lz);
        // Only strikes in loaded chunks with a known surface hurt nearby entities.
        if (isLoaded && surfaceY >= 0) zapNearbyEntities(level, Mth.floor(lx), surfaceY, Mth.floor(lz));
    }

    // Sends a flash and returns the surface height, or -1 where the chunk is not loaded
    private int strikeGround(ServerLevel level, double lx, double lz) {
        // Unloaded chunks give -1, and the flash is then placed at the cloud band bottom.
        int surfaceY = loaded(level, lx, lz)
            ? level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(lx), Mth.floor(lz)) : -1;
        // The flash sits at least 30 blocks above the surface, or at the cloud band bottom if that
        // is higher.
        double flashY = Math.max(surfaceY + 30.0, WeatherConfig.cloudBandBottom());
        sendFlash(level, lx, flashY, lz, 1.4f);
        return surfaceY;
    }

    private int flashId = 0;
    private int highlightCooldown = 0;

    private void sendFlash(ServerLevel level, double lx, double ly, double lz, float intensity) {
        // Every flash gets a new increasing id, shared by all players who receive it.
        int id = flashId++;
        for (ServerPlayer p : level.players()) {
            double dx = p.getX() - lx, dz = p.getZ() - lz;
            if (dx * dx + dz * dz > 2.56e8) continue; // beyond 16000 blocks
            PacketDistributor.sendToPlayer(p, new LightningFlashPayload(id, lx, ly, lz, intensity));
        }
    }

    private void zapNearbyEntities(ServerLevel level, int x, int surfaceY, int z) {
        // A one-block box grown by 3 on every side, a 7-block cube around the strike.
        AABB box = new AABB(new BlockPos(x, surfaceY, z)).inflate(3.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box))
            if (!TornadoEntity.isImmuneToStorm(e)) e.hurt(level.damageSources().lightningBolt(), 5f);
    }

    // Position set attached to the loaded chunk at pos; null if the chunk isn't loaded
    // or (unless create) has no such data yet
    private static LongOpenHashSet dataOf(ServerLevel level, BlockPos pos, boolean create,
                                          Supplier<AttachmentType<LongOpenHashSet>> type) {
        // Unloaded chunks always give null.
        LevelChunk c = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (c == null) return null;
        // With create set, getData makes an empty set on the chunk when it has none.
        if (!create && !c.hasData(type.get())) return null;
        return c.getData(type.get());
    }

    /**
     * Flags the chunk so its changed attachment is saved.
     */
    private static void markChunkUnsaved(ServerLevel level, BlockPos pos) {
        LevelChunk c = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (c != null) c.setUnsaved(true);
    }

    /**
     * A position counts as reinforced in either the chunk attachment or the legacy map, so marks
     * from older saves work before migration.
     */
    public boolean isReinforced(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = dataOf(level, pos, false, ModAttachments.REINFORCED::get);
        if (set != null && set.contains(pos.asLong())) return true;
        return legacyContains(legacyReinforced, pos);
    }

    public void setReinforced(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = dataOf(level, pos, true, ModAttachments.REINFORCED::get);
        // add returns true only for a new position, so the chunk is flagged only when something
        // changed; unloaded chunks are left untouched.
        if (set != null && set.add(pos.asLong())) markChunkUnsaved(level, pos);
    }

    public void clearReinforced(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = dataOf(level, pos, false, ModAttachments.REINFORCED::get);
        if (set != null && set.remove(pos.asLong())) markChunkUnsaved(level, pos);
        // Legacy entries are removed too, so a cleared mark does not come back from the legacy
        // map.
        legacyRemove(legacyReinforced, pos);
    }

    public boolean isPlayerPlaced(ServerLevel level, BlockPos pos) {
        // Same two-source lookup as isReinforced, for player-placed blocks.
        LongOpenHashSet set = dataOf(level, pos, false, ModAttachments.PLAYER_PLACED::get);
        if (set != null && set.contains(pos.asLong())) return true;
        return legacyContains(legacyPlaced, pos);
    }

    public void markPlaced(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = dataOf(level, pos, true, ModAttachments.PLAYER_PLACED::get);
        // Same pattern as setReinforced, for the player-placed set.
        if (set != null && set.add(pos.asLong())) markChunkUnsaved(level, pos);
    }

    public void clearPlaced(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = dataOf(level, pos, false, ModAttachments.PLAYER_PLACED::get);
        if (set != null && set.remove(pos.asLong())) markChunkUnsaved(level, pos);
        // Removes from both the attachment and the legacy map.
        legacyRemove(legacyPlaced, pos);
    }

    /**
     * Once a second, send players holding the reinforcement wrench the reinforced blocks within range.
     */
    private void pushReinforcedHighlights(ServerLevel level) {
        // Runs once a second for players holding the wrench in either hand.
        if (--highlightCooldown > 0) return;
        highlightCooldown = 20;
        for (ServerPlayer player : level.players()) {
            boolean holding = player.getMainHandItem().is(ModItems.REINFORCEMENT_WRENCH.get())
                || player.getOffhandItem().is(ModItems.REINFORCEMENT_WRENCH.get());
            if (!holding) continue;
            int range = WeatherConfig.reinforceHighlightRange();
            double r2 = (double) range * range;
            LongArrayList out = new LongArrayList();
            // Chunk range covering a square of the highlight range around the player; only loaded
            // chunks with reinforced data are read.
            int minCx = (Mth.floor(player.getX()) - range) >> 4;
            int maxCx = (Mth.floor(player.getX()) + range) >> 4;
            int minCz = (Mth.floor(player.getZ()) - range) >> 4;
            int maxCz = (Mth.floor(player.getZ()) + range) >> 4;
            for (int cx = minCx; cx <= maxCx; cx++)
                for (int cz = minCz; cz <= maxCz; cz++) {
                    LevelChunk c = level.getChunkSource().getChunkNow(cx, cz);
                    if (c == null || !c.hasData(ModAttachments.REINFORCED.get())) continue;
                    LongOpenHashSet set = c.getData(ModAttachments.REINFORCED.get());
                    LongIterator iter = set.iterator();
                    while (iter.hasNext()) {
                        long packed = iter.nextLong();
                        BlockPos p = BlockPos.of(packed);
                        double dx = p.getX() + 0.5 - player.getX();
                        double dy = p.getY() + 0.5 - player.getY();
                        double dz = p.getZ() + 0.5 - player.getZ();
                        // Keeps positions within a sphere of the range measured from block
                        // centres.
                        if (dx * dx + dy * dy + dz * dz <= r2) out.add(packed);
                    }
                }
            PacketDistributor.sendToPlayer(player, new ReinforcedHighlightPayload(out.toLongArray()));
        }
    }

    private static long chunkKey(BlockPos pos) {
        // Legacy maps are keyed by packed chunk coordinates, the same key migrateLegacyInto reads
        // from the chunk.
        return ChunkPos.asLong(pos);
    }

    private static boolean legacyContains(Map<Long, LongArrayList> map, BlockPos pos) {
        // An empty map skips the lookup, which is the usual case once migration is done.
        if (map.isEmpty()) return false;
        LongArrayList l = map.get(chunkKey(pos));
        return l != null && l.contains(pos.asLong());
    }

    private void legacyRemove(Map<Long, LongArrayList> map, BlockPos pos) {
        if (map.isEmpty()) return;
        long key = chunkKey(pos);
        LongArrayList l = map.get(key);
        // rem removes one occurrence; an emptied chunk entry is dropped and the data marked dirty.
        if (l != null && l.rem(pos.asLong())) {
            if (l.isEmpty()) map.remove(key);
            setDirty();
        }
    }

    private void legacyAdd(Map<Long, LongArrayList> map, long packed) {
        // Groups each packed position under its chunk key, creating the list on first use.
        map.computeIfAbsent(chunkKey(BlockPos.of(packed)), k -> new LongArrayList()).add(packed);
    }

    private static long[] flattenLegacy(Map<Long, LongArrayList> map) {
        // Counts all entries first so the output array is sized exactly.
        int n = 0;
        for (LongArrayList l : map.values()) n += l.size();
        long[] out = new long[n];
        int i = 0;
        for (LongArrayList l : map.values())
            for (int j = 0; j < l.size(); j++) out[i++] = l.getLong(j);
        return out;
    }

    /**
     * Move legacy saved positions for this chunk into its attachments.
     */
    public void migrateLegacyInto(LevelChunk chunk) {
        // Called per chunk; does nothing once both legacy maps are empty.
        if (legacyReinforced.isEmpty() && legacyPlaced.isEmpty()) return;
        long key = chunk.getPos().toLong();
        // The chunk's entry is removed from the map and its positions added to the attachment, so
        // each chunk migrates once.
        LongArrayList r = legacyReinforced.remove(key);
        if (r != null) {
            LongOpenHashSet set = chunk.getData(ModAttachments.REINFORCED.get());
            for (int i = 0; i < r.size(); i++) set.add(r.getLong(i));
            chunk.setUnsaved(true);
            setDirty();
        }
        LongArrayList p = legacyPlaced.remove(key);
        if (p != null) {
            LongOpenHashSet set = chunk.getData(ModAttachments.PLAYER_PLACED.get());
            for (int i = 0; i < p.size(); i++) set.add(p.getLong(i));
            chunk.setUnsaved(true);
            setDirty();
        }
    }

    private int perTornadoBudget = 0;

    public void resetBlockBudget() {
        // The global budget is split evenly across live funnels, rounding up; 100 blocks and 3
        // funnels give 34 each, and with no funnels the share is the whole budget.
        int global = WeatherConfig.globalBlocksPerTick();
        blockBudget = global;
        int n = Math.max(1, activeTornadoes.size());
        perTornadoBudget = Math.max(1, (global + n - 1) / n);
    }

    public int perTornadoBudget() {
        return perTornadoBudget;
    }

    public boolean consumeBlockBudget() {
        // Returns false without change once the budget is spent, so callers stop breaking blocks
        // for the rest of the tick.
        if (blockBudget <= 0) return false;
        blockBudget--;
        return true;
    }

    private boolean aimModeOn = false;
    private int aimModeTimer = 0;

    public void setAimMode(boolean on) {
        // Resetting the timer makes the next tick aim straight away when aim mode is turned on.
        aimModeOn = on;
        aimModeTimer = 0;
        setDirty();
    }

    /**
     * Point every cell and tornado at its nearest player; returns {aimed cells, aimed tornadoes}.
     */
    public int[] aimAtPlayers(ServerLevel level) {
        // With no players nothing is aimed and {0, 0} is returned.
        if (level.players().isEmpty()) return new int[]{0, 0};
        int aimedCells = 0;
        for (WeatherCell c : cells) {
            ServerPlayer near = nearestPlayer(level, c.x, c.z);
            if (near == null) continue;
            double dx = near.getX() - c.x, dz = near.getZ() - c.z;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Cells within one block of their nearest player are left as they are.
            if (d < 1.0) continue;
            // Keeps the cell's current speed, but at least double the base wind speed.
            double speed = Math.max(Math.sqrt(c.velX * c.velX + c.velZ * c.velZ), WeatherConfig.baseWindSpeed() * 2.0);
            c.velX = dx / d * speed;
            c.velZ = dz / d * speed;
            // aimTicks is the time to reach the player's current position; 600 blocks at 0.5 per
            // tick gives 1200 ticks.
            c.aimTicks = (int) (d / speed);
            aimedCells++;
        }
        int aimedTorns = 0;
        for (TornadoEntity t : activeTornadoes) {
            ServerPlayer near = nearestPlayer(level, t.getX(), t.getZ());
            if (near != null) {
                // Every live funnel is aimed at its nearest player; steering is left to the
                // funnel.
                t.aimToward(near.getX(), near.getZ());
                aimedTorns++;
            }
        }
        setDirty();
        return new int[]{aimedCells, aimedTorns};
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, double x, double z) {
        // Compares squared distances; returns null only when there are no players.
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        for (ServerPlayer p : level.players()) {
            double dx = p.getX() - x, dz = p.getZ() - z;
            double d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /**
     * Remove all storms, tornadoes and debris; returns {cells, clouds, entities} removed.
     */
    public int[] clearAll(ServerLevel level) {
        // Counts are taken before clearing; squalls and cyclones are cleared too but not counted.
        int cellCount = cells.size();
        int cloudCount = clouds.size();
        cells.clear();
        clouds.clear();
        squalls.clear();
        cyclones.clear();
        int entities = 0;
        List<Entity> all = new ArrayList<>();
        // Entities are copied into a list first so discarding them does not disturb the level's
        // entity iteration.
        level.getAllEntities().forEach(all::add);
        for (Entity e : all) {
            if (!(e instanceof TornadoEntity) && !(e instanceof DebrisEntity)) continue;
            e.discard();
            entities++;
        }
        setDirty();
        return new int[]{cellCount, cloudCount, entities};
    }

    /**
     * Discard tornadoes within [radius] of a point, or all of them when radius is negative.
     */
    public int stopTornadoes(ServerLevel level, double cx, double cz, double radius) {
        // A negative radius stops every funnel; otherwise only those within the circle are
        // discarded.
        boolean global = radius < 0.0;
        double r2 = radius * radius;
        int count = 0;
        for (TornadoEntity tornado : new ArrayList<>(activeTornadoes)) {
            if (!global) {
                double dx = tornado.getX() - cx, dz = tornado.getZ() - cz;
                if (dx * dx + dz * dz > r2) continue;
            }
            tornado.discard();
            count++;
        }
        // A global stop also makes every cell wait out its rearm before dropping again.
        if (global) for (WeatherCell c : cells) {
            c.spawnedTornado = true;
            c.tornadoCooldown = WeatherConfig.tornadoRearmTicks();
        }
        setDirty();
        return count;
    }

    /**
     * Summed influence of all storm cells at a point, capped at 1.5.
     */
    public float stormInfluenceAt(double x, double z) {
        float sum = 0f;
        // Summed over all cells and capped at 1.5, so overlapping storms add up to a limit.
        for (WeatherCell c : cells) sum += c.influenceAt(x, z);
        return Math.min(sum, 1.5f);
    }

    /**
     * Pressure drop at a point from storm cells and cyclones.
     */
    public float lowPressureAt(double x, double z) {
        float drop = 0f;
        // Each cell adds its influence times its type's pressure drop; cyclones add their own
        // drop.
        for (WeatherCell c : cells) drop += c.influenceAt(x, z) * c.type.lowPressureHpa;
        for (Cyclone c : cyclones) drop += c.lowPressureAt(x, z);
        return drop;
    }

    public List<WeatherCell> cells() {
        return cells;
    }

    private static BlockPos surfaceAt(ServerLevel level, double x, double z) {
        int ix = Mth.floor(x), iz = Mth.floor(z);
        // First free space above the motion-blocking surface, used as a funnel's starting height.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, ix, iz);
        return new BlockPos(ix, y, iz);
    }

    private void syncToPlayers(ServerLevel level) {
        // Clouds, tornadoes, squalls and cyclones are snapshotted once for all players;
        // storm cells are filtered per player by radar range.
        List<CloudLayerSnapshot> cloudSnaps = new ArrayList<>();
        // Cloud, funnel, squall and cyclone lists are built once per sync and shared by every
        // player's packet.
        for (CloudLayer c : clouds) {
            // A forming cloud grows in size, cover and rain with its formation progress.
            float form = c.formation();
            // The radius grows from 72% to 100% with formation, and cover and rain scale from
            // zero, matching reflectivityAt.
            cloudSnaps.add(new CloudLayerSnapshot(c.x, c.z, c.radius * (0.72f + 0.28f * form),
                c.coverage * form, c.precip * form, c.seed, c.driftX, c.driftZ));
        }
        List<TornadoSnapshot> tornSnaps = new ArrayList<>();
        for (TornadoEntity t : activeTornadoes) {
            // Funnels more than 5000 blocks on an axis from every player are left out.
            if (!nearAnyPlayer(level, t.getX(), t.getZ(), 5000.0)) continue;
            tornSnaps.add(new TornadoSnapshot(t.getX(), t.getZ(), t.getCoreRadius(),
                t.getPeakWind(), t.getIntensity(), t.getDescend(), t.getStyle(),
                Mth.floor(t.getY()), t.getId(), t.getSwirl()));
        }
        List<SquallSnapshot> squallSnaps = new ArrayList<>();
        for (SquallLine s : squalls) {
            if (s.intensity <= 0.01f) continue; // dissipated lines paint nothing
            // Lines are sent within at least 4096 blocks plus the line's length, or the spawn
            // distance if larger.
            double reach = Math.max(4096.0, WeatherConfig.squallSpawnDistance()) + s.length;
            if (!nearAnyPlayer(level, s.x, s.z, reach)) continue;
            squallSnaps.add(new SquallSnapshot(s.x, s.z, (float) s.heading, (float) s.speed,
                s.length, s.depth, s.bow, s.noiseSeed(), s.intensity));
        }
        List<CycloneSnapshot> cycloneSnaps = new ArrayList<>();
        for (Cyclone c : cyclones) {
            // Cyclones are sent within their outer radius plus 6000 blocks on each axis.
            if (!nearAnyPlayer(level, c.x, c.z, c.outerRadius + 6000.0)) continue;
            cycloneSnaps.add(new CycloneSnapshot(c.x, c.z, (float) c.heading, (float) c.speed,
                c.outerRadius, c.curEyeRadius, c.eyeOpen, c.peakWindMs, c.rainAmplitude(),
                c.swirl, c.noiseSeed()));
        }
        for (ServerPlayer player : level.players()) {
            BlockPos pos = player.blockPosition();
            // Temperature, humidity and wind are sampled at each player's own position.
            Atmosphere.Reading r = Atmosphere.sample(level, pos);
            double[] wind = WindEngine.windAt(this, player.getX(), player.getZ(), player.level().getGameTime());
            List<WeatherCellSnapshot> snaps = new ArrayList<>();
            for (WeatherCell c : cells) {
                double dx = c.x - player.getX(), dz = c.z - player.getZ();
                // Cells are filtered per player within a circle of at least 1024 blocks, or the
                // storm spawn distance if larger.
                double radarRange = Math.max(1024, WeatherConfig.stormSpawnDistance());
                if (dx * dx + dz * dz > radarRange * radarRange) continue;
                snaps.add(new WeatherCellSnapshot(c.x, c.z, c.radius, c.intensity,
                    (float) c.velX, (float) c.velZ, c.isMature() && c.type.isSevere()));
            }
            // One packet per player carries local readings, wind and deck settings, the scroll
            // offsets and all snapshot lists.
            PacketDistributor.sendToPlayer(player, new WeatherSyncPayload(
                r.temperatureC(), r.humidityPct(), (float) wind[0], (float) wind[1],
                (float) windDir, (float) windSpeed(),
                WeatherConfig.cloudBandBottom(), WeatherConfig.cloudBandTop(),
                seedOffX, seedOffZ, (float) WeatherConfig.cloudDriftFactor(),
                globalWetness, cloudScrollX, cloudScrollZ, snaps,
                cloudSnaps, tornSnaps, squallSnaps, cycloneSnaps));
        }
    }

    /**
     * Writes the storm lists, spawn cooldowns, wind, scroll, wetness override, aim mode, daily
     * counters and funnel chunks; other timers and globalWetness are not written and start from
     * defaults after load.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (WeatherCell c : cells) list.add(c.save());
        tag.put("cells", list);
        ListTag cloudList = new ListTag();
        for (CloudLayer c : clouds) cloudList.add(c.save());
        tag.put("clouds", cloudList);
        ListTag squallList = new ListTag();
        for (SquallLine s : squalls) squallList.add(s.save());
        tag.put("squalls", squallList);
        tag.putInt("squallCooldown", squallCooldown);
        ListTag cycloneList = new ListTag();
        for (Cyclone c : cyclones) cycloneList.add(c.save());
        tag.put("cyclones", cycloneList);
        tag.putInt("cycloneCooldown", cycloneCooldown);
        tag.putDouble("windDir", windDir);
        tag.putDouble("windDirTarget", windDirTarget);
        tag.putDouble("scrollX", cloudScrollX);
        tag.putDouble("scrollZ", cloudScrollZ);
        tag.putFloat("wetnessOverride", wetnessOverride);
        tag.putBoolean("aimMode", aimModeOn);
        tag.putLong("weatherDay", weatherDay);
        tag.putInt("guaranteedToday", guaranteedSupercellsToday);
        tag.putInt("guaranteedSpawned", guaranteedSpawnedToday);
        tag.putInt("tornadicToday", tornadicToday);
        long[] tornadoChunks = new long[funnelChunks.size()];
        int ti = 0;
        // Only chunk positions of funnels are saved; the funnels themselves are saved as entities
        // by the game.
        for (Long l : funnelChunks.values()) tornadoChunks[ti++] = l;
        tag.putLongArray("tornadoChunks", tornadoChunks);
        // Legacy positions not yet migrated are written back so they survive until their chunk
        // loads.
        tag.putLongArray("reinforced", flattenLegacy(legacyReinforced));
        tag.putLongArray("playerPlaced", flattenLegacy(legacyPlaced));
        return tag;
    }

    /**
     * Builds a fresh manager and fills it from the tag; missing keys give defaults so older saves
     * load.
     */
    public static WeatherManager load(CompoundTag tag, HolderLookup.Provider registries) {
        WeatherManager m = new WeatherManager();
        ListTag list = tag.getList("cells", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++)
            m.cells.add(WeatherCell.load(list.getCompound(i)));
        ListTag cloudList = tag.getList("clouds", Tag.TAG_COMPOUND);
        for (int i = 0; i < cloudList.size(); i++)
            m.clouds.add(CloudLayer.load(cloudList.getCompound(i)));
        ListTag squallList = tag.getList("squalls", Tag.TAG_COMPOUND);
        for (int i = 0; i < squallList.size(); i++)
            m.squalls.add(SquallLine.load(squallList.getCompound(i)));
        // A missing cooldown is -1, so the gap is rolled on the first tick with players.
        m.squallCooldown = tag.contains("squallCooldown") ? tag.getInt("squallCooldown") : -1;
        ListTag cycloneList = tag.getList("cyclones", Tag.TAG_COMPOUND);
        for (int i = 0; i < cycloneList.size(); i++)
            m.cyclones.add(Cyclone.load(cycloneList.getCompound(i)));
        m.cycloneCooldown = tag.contains("cycloneCooldown") ? tag.getInt("cycloneCooldown") : -1;
        m.windDir = tag.getDouble("windDir");
        // A missing target takes the saved heading, so the wind does not start turning toward 0.
        m.windDirTarget = tag.contains("windDirTarget") ? tag.getDouble("windDirTarget") : m.windDir;
        m.aimModeOn = tag.getBoolean("aimMode");
        // Daily counters load only when the day key is present; otherwise the first tick rolls a
        // new day.
        if (tag.contains("weatherDay")) {
            m.weatherDay = tag.getLong("weatherDay");
            m.guaranteedSupercellsToday = tag.getInt("guaranteedToday");
            m.guaranteedSpawnedToday = tag.getInt("guaranteedSpawned");
            m.tornadicToday = tag.getInt("tornadicToday");
        }
        m.cloudScrollX = tag.getDouble("scrollX");
        m.cloudScrollZ = tag.getDouble("scrollZ");
        m.wetnessOverride = tag.contains("wetnessOverride") ? tag.getFloat("wetnessOverride") : -1f;
        // Funnel chunks wait here until the first tick, when a level is at hand to request them.
        m.pendingTornadoChunks = tag.getLongArray("tornadoChunks");
        // Legacy positions are grouped by chunk again so migrateLegacyInto can move them chunk by
        // chunk.
        for (long v : tag.getLongArray("reinforced")) m.legacyAdd(m.legacyReinforced, v);
        for (long v : tag.getLongArray("playerPlaced")) m.legacyAdd(m.legacyPlaced, v);
        return m;
    }
}
