package com.dordazo.entity;

import com.dordazo.config.WeatherConfig;
import com.dordazo.weather.WeatherCell;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;
import com.dordazo.world.DisasterBounds;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * A touched-down funnel; its Y is the ground under it. The server moves it with its parent storm,
 * rips the blocks its wind beats within the shared budget and keeps its chunk loaded. Entities are
 * pushed by the manager through {@link #vortexVec}; the client copy only carries the synced shape.
 */
public class TornadoEntity extends Entity {

    private static final EntityDataAccessor<Float> DATA_CORE =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_PEAK =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_INTENSITY =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_DESCEND =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SWIRL =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.INT);

    /** Lower bounds of EF1..EF5 in m/s (86, 111, 136, 166 and 201 mph). */
    private static final float[] EF_MS = {86 / 2.23694f, 111 / 2.23694f, 136 / 2.23694f, 166 / 2.23694f, 201 / 2.23694f};
    /** EF0 starts at 65 mph; rolled natural EF5s top out at 120 m/s. */
    private static final float EF0_MS = 29.1f, TOP_MS = 120f;
    /** Cumulative odds of a natural funnel rating EF0..EF4 (the rest are EF5). */
    private static final float[] EF_ODDS = {0.38f, 0.72f, 0.89f, 0.97f, 0.995f};
    /** 40 mph, the weakest threshold in the default wind list. */
    private static final float WEAKEST_MS = 17.88f;

    private static final int ROPE = 0, CONE = 1, TRUNK = 2, WEDGE = 3, STOVEPIPE = 4;
    /** Natural funnels grow, weaken and rope out; command ones start mature; fixed ones never change. */
    private static final int NATURAL = 0, COMMAND = 1, FIXED = 2;
    /** Ticks an aim lasts after the last aimToward; aim mode renews it every 20. */
    private static final int AIM_HOLD = 60;
    /** Region ticket that keeps a funnel's chunks entity-ticking; renewed every 20 ticks. */
    private static final TicketType<ChunkPos> FUNNEL_TICKET =
            TicketType.create("dordazo_funnel", Comparator.comparingLong(ChunkPos::toLong), 300);

    private UUID parentCell;
    private int mode = COMMAND;
    private float baseWidth = 20f, basePeak = 40f;
    private int baseStyle = CONE;
    private int age, lifetime = 4800;
    /** Per-funnel phase for wander and breathing. */
    private float phase;
    private double driftX, driftZ, velX, velZ;
    private double aimX, aimZ;
    private int aimTicks;
    /** Whether the parent was a live storm cell last tick (not saved: the first tick finds it again). */
    private boolean hadCell;
    private long lastTick = Long.MIN_VALUE;
    private int ripLeft, scourLeft;

    public TornadoEntity(EntityType<? extends TornadoEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CORE, 10f);
        builder.define(DATA_PEAK, 40f);
        builder.define(DATA_INTENSITY, 1f);
        builder.define(DATA_DESCEND, 0f);
        builder.define(DATA_SWIRL, 1f);
        builder.define(DATA_STYLE, CONE);
    }

    // ------------------------------------------------------------------ spawn modes

    /** A supercell's funnel: rolled rating, size, shape and lifetime; it follows the cell. */
    public void initFromCell(WeatherCell cell) {
        rollNatural(5);
        parentCell = cell.id;
        velX = cell.velX;
        velZ = cell.velZ;
    }

    /** A squall line's or cyclone's funnel, moving with its parent at (vx, vz) blocks/tick. */
    public void initNatural(UUID parent, double vx, double vz) {
        rollNatural(3);
        parentCell = parent;
        driftX = velX = vx;
        driftZ = velZ = vz;
    }

    public void initCommand(float width, float peakMs, int style, int lifeTicks) {
        init(COMMAND, width, peakMs, style, lifeTicks);
    }

    public void initFixed(float width, float peakMs, int style, int lifeTicks) {
        init(FIXED, width, peakMs, style, lifeTicks);
    }

    private void init(int mode, float width, float peakMs, int style, int lifeTicks) {
        this.mode = mode;
        baseWidth = Math.max(1f, width);
        basePeak = Math.max(0f, peakMs);
        baseStyle = Mth.clamp(style, ROPE, STOVEPIPE);
        age = 0;
        lifetime = Math.max(1, lifeTicks);
        phase = random.nextFloat() * Mth.TWO_PI;
        // 2% turn against the configured rotation.
        entityData.set(DATA_SWIRL, WeatherConfig.dominantSwirl() * (random.nextFloat() < 0.02f ? -1f : 1f));
        updateShape();
    }

    /** Rolls an EF rating (capped at maxEf), a peak within its band, width, shape and lifetime. */
    private void rollNatural(int maxEf) {
        float u = random.nextFloat();
        int ef = 0;
        while (ef < 5 && u >= EF_ODDS[ef]) ef++;
        ef = Math.min(ef, maxEf);
        float lo = ef == 0 ? EF0_MS : EF_MS[ef - 1];
        float hi = ef == 5 ? TOP_MS : EF_MS[ef];
        float peak = lo + random.nextFloat() * (hi - lo);
        // EF0 about 7..17 blocks wide, EF5 about 97..227.
        float width = (12f + ef * 30f) * (0.6f + 0.8f * random.nextFloat());
        int style = switch (ef) {
            case 0, 1 -> random.nextBoolean() ? ROPE : CONE;
            case 2, 3 -> new int[]{CONE, TRUNK, STOVEPIPE}[random.nextInt(3)];
            default -> random.nextFloat() < 0.7f ? WEDGE : STOVEPIPE;
        };
        // EF0 lives about the minimum, EF5 about the maximum, each +-15%.
        int min = WeatherConfig.tornadoMinLifetimeTicks(), max = WeatherConfig.tornadoMaxLifetimeTicks();
        int life = Mth.clamp((int) ((min + (max - min) * ef / 5f) * (0.85f + 0.3f * random.nextFloat())), min, max);
        init(NATURAL, width, peak, style, life);
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        lastTick = level.getGameTime();
        if (++age >= lifetime) {
            discard();
            return;
        }
        WeatherManager mgr = WeatherManager.get(level);
        steer(level, mgr);
        updateShape();
        if (age % 20 == 0) requestChunksAt(level, chunkHere());
        if (age < WeatherConfig.tornadoDamageDelayTicks()) return;
        if (playerWithin(level, WeatherConfig.tornadoDamageRange())) ripTerrain(level, mgr);
        if (age % 20 == 0 && getDescend() >= 0.15f) batterEntities(level);
    }

    /** Follows the aim point, else the parent cell, else its own drift or the wind; capped at the max travel speed. */
    private void steer(ServerLevel level, WeatherManager mgr) {
        double max = WeatherConfig.tornadoMaxTravelBt();
        double tx, tz;
        double[] cell = mgr.cellPosition(parentCell);
        if (cell == null && hadCell) {
            // The parent storm is gone: the funnel ropes out within 10 s.
            lifetime = Math.min(lifetime, age + 200);
        }
        hadCell = cell != null;
        if (aimTicks > 0) {
            aimTicks--;
            double dx = aimX - getX(), dz = aimZ - getZ(), d = Math.sqrt(dx * dx + dz * dz);
            tx = d > 2.0 ? dx / d * max : 0.0;
            tz = d > 2.0 ? dz / d * max : 0.0;
        } else if (cell != null) {
            // Rides with the cell and is pulled back once outside its inner 35%.
            double dx = cell[0] - getX(), dz = cell[1] - getZ(), d = Math.sqrt(dx * dx + dz * dz);
            double pull = d > cell[4] * 0.35 ? (d - cell[4] * 0.35) * 0.01 / d : 0.0;
            tx = cell[2] + dx * pull;
            tz = cell[3] + dz * pull;
        } else if (driftX != 0.0 || driftZ != 0.0) {
            tx = driftX;
            tz = driftZ;
        } else {
            double[] w = WindEngine.prevailing(mgr, getX(), getZ(), level.getGameTime());
            tx = w[0] * 0.8;
            tz = w[1] * 0.8;
        }
        double wander = max * 0.3;
        tx += Math.sin(age * 0.004 + phase) * wander;
        tz += Math.cos(age * 0.0053 + phase * 1.7) * wander;
        velX += (tx - velX) * 0.05;
        velZ += (tz - velZ) * 0.05;
        double sp = Math.sqrt(velX * velX + velZ * velZ);
        if (sp > max) {
            velX *= max / sp;
            velZ *= max / sp;
        }
        double nx = getX() + velX, nz = getZ() + velZ;
        int bx = Mth.floor(nx), bz = Mth.floor(nz);
        // Keeps its height over unloaded ground.
        double y = level.getChunkSource().getChunkNow(bx >> 4, bz >> 4) != null
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz) : getY();
        setPos(nx, y, nz);
    }

    /** Lifecycle strength 0..1: natural funnels grow over the first 20% of life, all but fixed ones weaken over the last 20%. */
    private float strength() {
        if (mode == FIXED) return 1f;
        float t = age / (float) Math.max(1, lifetime);
        float grow = mode == NATURAL ? Mth.clamp(t / 0.2f, 0f, 1f) : 1f;
        float fade = Mth.clamp((1f - t) / 0.2f, 0f, 1f);
        float env = Math.min(0.4f + 0.6f * grow, 0.25f + 0.75f * fade);
        // Breathes by up to 6%, never above the set peak.
        return Mth.clamp(env * (0.97f + 0.03f * (float) Math.sin(age * 0.013 + phase)), 0f, 1f);
    }

    private void updateShape() {
        float s = strength();
        boolean fixed = mode == FIXED;
        entityData.set(DATA_INTENSITY, s);
        entityData.set(DATA_PEAK, basePeak * s);
        entityData.set(DATA_CORE, Math.max(0.5f, baseWidth * 0.5f * (fixed ? 1f : 0.6f + 0.4f * s)));
        // Fades in over the form time, lifts over its last 5 seconds.
        int form = WeatherConfig.tornadoFormTicks();
        float down = form <= 0 ? 1f : Math.min(1f, age / (float) form);
        entityData.set(DATA_DESCEND, Mth.clamp(Math.min(down, (lifetime - age) / 100f), 0f, 1f));
        int style = baseStyle;
        if (mode == NATURAL) {
            // A weak wedge shows as a cone; every natural funnel ropes out at the end.
            if (age > lifetime * 0.85f) style = ROPE;
            else if (style == WEDGE && s < 0.6f) style = CONE;
        }
        entityData.set(DATA_STYLE, style);
    }

    private ChunkPos chunkHere() {
        return new ChunkPos(Mth.floor(getX()) >> 4, Mth.floor(getZ()) >> 4);
    }

    private boolean playerWithin(ServerLevel level, double range) {
        for (ServerPlayer p : level.players()) {
            double dx = p.getX() - getX(), dz = p.getZ() - getZ();
            if (dx * dx + dz * dz <= range * range) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ terrain

    /** Samples columns inside its damaging wind and rips or scours each, within this tick's budgets. */
    private void ripTerrain(ServerLevel level, WeatherManager mgr) {
        ripLeft = Math.min(WeatherConfig.blocksPerTick(), mgr.perTornadoBudget());
        scourLeft = WeatherConfig.scourPerTick();
        float core = getCoreRadius(), peak = getPeakWind();
        if (peak < WEAKEST_MS) return;
        // Out to where the wind falls to 40 mph, at most four cores and a margin.
        double reach = Math.min(core * Math.pow(peak / WEAKEST_MS, 1.0 / 0.6), core * 4.0 + 16.0);
        boolean inside = DisasterBounds.fullyInside(level, getX(), getZ(), reach);
        int debrisPct = WeatherConfig.debrisEnabled() ? WeatherConfig.debrisPercent() : 0;
        long time = level.getGameTime();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        int tries = Mth.clamp((ripLeft + scourLeft) / 4, 16, 256);
        for (int i = 0; i < tries && (ripLeft > 0 || scourLeft > 0); i++) {
            // Uniform in radius, so the core, where the wind peaks, is sampled most densely.
            double r = reach * random.nextDouble(), a = random.nextDouble() * Math.PI * 2.0;
            double px = getX() + Math.cos(a) * r, pz = getZ() + Math.sin(a) * r;
            mp.set(Mth.floor(px), Mth.floor(getY()), Mth.floor(pz));
            LevelChunk ch = level.getChunkSource().getChunkNow(mp.getX() >> 4, mp.getZ() >> 4);
            if (ch == null || (!inside && !DisasterBounds.mayDamage(level, mp))) continue;
            float wind = windSpeedAt(r) * (float) vortexRoughness(px, pz, r, core, time);
            if (wind >= WEAKEST_MS) column(level, mgr, ch, mp, wind, debrisPct);
        }
    }

    /**
     * Works down a column from the top like storm damage: each block below the first solid one takes
     * 8 m/s less; the first block the wind cannot rip is scoured and ends the column.
     */
    private void column(ServerLevel level, WeatherManager mgr, LevelChunk ch, BlockPos.MutableBlockPos mp,
                        float wind, int debrisPct) {
        // The heightmap holds the top motion-blocking block; plants stand one above it.
        int top = ch.getHeight(Heightmap.Types.MOTION_BLOCKING, mp.getX() & 15, mp.getZ() & 15) + 1;
        int depth = wind < 25f ? 1 : 2 + Mth.floor((wind - 25f) / 12f);
        int first = Integer.MIN_VALUE;
        for (int y = top; y >= top - depth; y--) {
            mp.setY(y);
            BlockState state = level.getBlockState(mp);
            if (state.isAir()) continue;
            if (first == Integer.MIN_VALUE) first = y;
            float eff = wind - (first - y) * 8f;
            if (!canWindRip(level, state, eff, mp, mgr)) {
                scour(level, mgr, mp, state, eff);
                return;
            }
            if (isLoose(state)) {
                if (scourLeft <= 0 || !mgr.consumeBlockBudget()) return;
                scourLeft--;
                mgr.stormBreakSound(level, mp, state, WeatherConfig.scourSoundPercent());
                level.removeBlock(mp, false);
            } else {
                if (ripLeft <= 0 || !mgr.consumeBlockBudget()) return;
                ripLeft--;
                rip(level, mgr, mp, state, debrisPct);
            }
        }
    }

    private static boolean isLoose(BlockState state) {
        return state.is(BlockTags.REPLACEABLE) || state.is(BlockTags.FLOWERS)
                || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.CROPS);
    }

    /**
     * Wears away a block the wind cannot rip: grass, podzol and mycelium are scraped to dirt at their
     * listed wind, logs lose their bark from three quarters of theirs.
     */
    private void scour(ServerLevel level, WeatherManager mgr, BlockPos pos, BlockState state, float eff) {
        if (scourLeft <= 0) return;
        float need = WeatherConfig.windThreshold(state);
        BlockState to = null;
        if (eff >= need && WeatherConfig.grassToDirt()
                && (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM))) {
            to = Blocks.DIRT.defaultBlockState();
        } else if (eff >= need * 0.75f && state.is(BlockTags.LOGS)) {
            to = stripped(state);
        }
        if (to == null || !mgr.consumeBlockBudget()) return;
        scourLeft--;
        mgr.stormBreakSound(level, pos, state, WeatherConfig.scourSoundPercent());
        level.setBlock(pos, to, 3);
    }

    /** The stripped form of a log or wood ("stripped_" + its id), keeping its axis; null if none. */
    private static BlockState stripped(BlockState log) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(log.getBlock());
        if (id.getPath().startsWith("stripped_")) return null;
        ResourceLocation sid = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "stripped_" + id.getPath());
        if (!BuiltInRegistries.BLOCK.containsKey(sid)) return null;
        BlockState s = BuiltInRegistries.BLOCK.get(sid).defaultBlockState();
        return log.hasProperty(BlockStateProperties.AXIS) && s.hasProperty(BlockStateProperties.AXIS)
                ? s.setValue(BlockStateProperties.AXIS, log.getValue(BlockStateProperties.AXIS)) : s;
    }

    /** Removes a beaten block: a reinforced one drops its iron bars, some become debris riding this funnel. */
    private void rip(ServerLevel level, WeatherManager mgr, BlockPos pos, BlockState state, int debrisPct) {
        if (mgr.isReinforced(level, pos)) {
            mgr.clearReinforced(level, pos);
            Block.popResource(level, pos, new ItemStack(Items.IRON_BARS));
        }
        // Only natural-protected blocks carry a placed mark.
        if (WeatherConfig.isNaturalProtected(state)) mgr.clearPlaced(level, pos);
        mgr.stormBreakSound(level, pos, state, WeatherConfig.blockBreakSoundPercent());
        level.removeBlock(pos, false);
        if (debrisPct <= 0 || WeatherConfig.isNoDebris(state) || random.nextInt(100) >= debrisPct) return;
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        DebrisEntity d = new DebrisEntity(level, state, this);
        d.moveTo(x, y, z);
        double[] v = vortexVec(x, y, z);
        d.setDeltaMovement(v[0] * 0.5, 0.25 + random.nextDouble() * 0.35, v[2] * 0.5);
        level.addFreshEntity(d);
    }

    /**
     * True when this wind removes this block: at or above its listed threshold (plus the reinforced
     * bonus); unlisted blocks are immune, natural-protected ones only go where a player placed them.
     */
    public static boolean canWindRip(ServerLevel level, BlockState state, float windMs, BlockPos pos, WeatherManager mgr) {
        if (state.isAir()) return false;
        float need = WeatherConfig.windThreshold(state);
        if (need >= Float.MAX_VALUE || windMs < need) return false;
        if (mgr.isReinforced(level, pos) && windMs < need + WeatherConfig.reinforceBonusMs()) return false;
        return !WeatherConfig.isNaturalProtected(state) || mgr.isPlayerPlaced(level, pos);
    }

    // ------------------------------------------------------------------ entities

    /** Once a second, exposed living things inside the core are struck by flying debris. */
    private void batterEntities(ServerLevel level) {
        double core = getCoreRadius();
        AABB box = new AABB(getX() - core, getY() - 4.0, getZ() - core, getX() + core, getY() + 96.0, getZ() + core);
        float dmg = 1f + getPeakWind() / 25f;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, l -> l.isAlive() && !isImmuneToStorm(l))) {
            double dx = e.getX() - getX(), dz = e.getZ() - getZ();
            if (dx * dx + dz * dz > core * core) continue;
            // Under a roof the debris misses.
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(e.getX()), Mth.floor(e.getZ()))
                    > Mth.floor(e.getEyeY())) continue;
            e.hurt(damageSources().fallingBlock(this), dmg);
        }
    }

    /** Creative and spectator players are untouched by wind, cold, lightning and debris. */
    public static boolean isImmuneToStorm(Entity e) {
        return e instanceof Player p && (p.isCreative() || p.isSpectator());
    }

    // ------------------------------------------------------------------ wind field

    /** Flow at a point in blocks/tick: inflow, swirl and updraft; exactly zero beyond reach. */
    public double[] vortexVec(double x, double y, double z) {
        double dx = getX() - x, dz = getZ() - z, r = Math.sqrt(dx * dx + dz * dz);
        double core = getCoreRadius(), reach = core * 30.0 + 160.0;
        if (r >= reach) return new double[3];
        double bt = windSpeedAt(r) * vortexRoughness(x, z, r, core, level().getGameTime()) * 0.05;
        // Updraft within two cores, turning to sink above the funnel top.
        double lift = bt * 0.35 * Mth.clamp(2.0 - r / core, 0.0, 1.0)
                * Mth.clamp(1.0 - (y - getY()) / 80.0, -0.3, 1.0);
        if (r < 1e-3) return new double[]{0.0, lift, 0.0};
        double nx = dx / r, nz = dz / r, s = getSwirl(), fade = Math.sqrt(1.0 - r / reach);
        // Same inflow/swirl split as WindEngine.windAt.
        return new double[]{(nx * 0.20 + nz * 1.15 * s) * bt * fade, lift, (nz * 0.20 - nx * 1.15 * s) * bt * fade};
    }

    /** Wind in m/s at horizontal distance r: solid-body inside the core, r^-0.6 outside, 0 beyond reach. */
    public float windSpeedAt(double r) {
        float core = getCoreRadius(), peak = getPeakWind();
        if (r >= core * 30.0 + 160.0) return 0f;
        return (float) (r <= core ? peak * r / core : peak * Math.pow(core / r, 0.6));
    }

    /**
     * Multiplier near 1 (0.78..1.22) on the vortex profile: a ripple around the core wall plus slow
     * gust cells. Pure, so server damage, instruments and client radar agree.
     */
    public static double vortexRoughness(double x, double z, double r, double coreR, double time) {
        double c = Math.max(coreR, 1.0), q = r / c;
        double ripple = 0.14 * Math.exp(-Math.abs(q - 1.0)) * Math.sin(q * 5.0 + (x - z) / c * 0.8 - time * 0.21);
        double gust = 0.08 * Math.sin(x * 0.031 + time * 0.047) * Math.cos(z * 0.027 - time * 0.039);
        return 1.0 + ripple + gust;
    }

    /** Enhanced Fujita rating 0..5 for a peak wind in m/s. */
    public static int efFromPeakWind(float peakMs) {
        int ef = 0;
        while (ef < 5 && peakMs >= EF_MS[ef]) ef++;
        return ef;
    }

    // ------------------------------------------------------------------ chunks and watchdog

    /** Keeps the chunk (and its neighbours) loaded and entity-ticking for 15 s. */
    public static void requestChunksAt(ServerLevel level, ChunkPos pos) {
        level.getChunkSource().addRegionTicket(FUNNEL_TICKET, pos, 3, pos);
    }

    public void requestInitialChunks(ServerLevel level) {
        requestChunksAt(level, chunkHere());
    }

    public void seedTickClock(long now) {
        if (lastTick == Long.MIN_VALUE) lastTick = now;
    }

    public long lastTickTime() {
        return lastTick;
    }

    /** Only a real death (not an unload) drops the funnel from the manager's saved chunk list. */
    @Override
    public void remove(RemovalReason reason) {
        if (level() instanceof ServerLevel level
                && (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED)) {
            WeatherManager.get(level).forgetFunnel(getUUID());
        }
        super.remove(reason);
    }

    // ------------------------------------------------------------------ merge and aim

    public double mergeRank() {
        return (double) getPeakWind() * getCoreRadius();
    }

    /** Averages both peaks and widths, then adds 50%; keeps the longer remaining life. */
    public void absorb(TornadoEntity gone) {
        basePeak = (basePeak + gone.basePeak) * 0.75f;
        baseWidth = (baseWidth + gone.baseWidth) * 0.75f;
        lifetime = Math.max(lifetime, age + gone.lifetime - gone.age);
        updateShape();
    }

    public boolean isAimed() {
        return aimTicks > 0;
    }

    public void aimToward(double x, double z) {
        aimX = x;
        aimZ = z;
        aimTicks = AIM_HOLD;
    }

    // ------------------------------------------------------------------ state

    public UUID getParentCell() {
        return parentCell;
    }

    public void setParentCell(UUID id) {
        parentCell = id;
    }

    public float getCoreRadius() {
        return entityData.get(DATA_CORE);
    }

    public float getPeakWind() {
        return entityData.get(DATA_PEAK);
    }

    public float getSwirl() {
        return entityData.get(DATA_SWIRL);
    }

    public float getIntensity() {
        return entityData.get(DATA_INTENSITY);
    }

    public float getDescend() {
        return entityData.get(DATA_DESCEND);
    }

    public int getStyle() {
        return entityData.get(DATA_STYLE);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        parentCell = tag.hasUUID("parent") ? tag.getUUID("parent") : null;
        mode = tag.getInt("mode");
        baseWidth = tag.getFloat("width");
        basePeak = tag.getFloat("peak");
        baseStyle = tag.getInt("style");
        age = tag.getInt("age");
        lifetime = Math.max(1, tag.getInt("lifetime"));
        phase = tag.getFloat("phase");
        entityData.set(DATA_SWIRL, tag.getFloat("swirl") < 0f ? -1f : 1f);
        driftX = tag.getDouble("driftX");
        driftZ = tag.getDouble("driftZ");
        velX = tag.getDouble("velX");
        velZ = tag.getDouble("velZ");
        aimX = tag.getDouble("aimX");
        aimZ = tag.getDouble("aimZ");
        aimTicks = tag.getInt("aimTicks");
        updateShape();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (parentCell != null) tag.putUUID("parent", parentCell);
        tag.putInt("mode", mode);
        tag.putFloat("width", baseWidth);
        tag.putFloat("peak", basePeak);
        tag.putInt("style", baseStyle);
        tag.putInt("age", age);
        tag.putInt("lifetime", lifetime);
        tag.putFloat("phase", phase);
        tag.putFloat("swirl", getSwirl());
        tag.putDouble("driftX", driftX);
        tag.putDouble("driftZ", driftZ);
        tag.putDouble("velX", velX);
        tag.putDouble("velZ", velZ);
        tag.putDouble("aimX", aimX);
        tag.putDouble("aimZ", aimZ);
        tag.putInt("aimTicks", aimTicks);
    }
}
