// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): sees the server level's blocks, keeps its own entity and block-entity copies.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * Mirrors a server level in the same process, unlike Minecraft's ClientLevel, which is filled from
 * network packets: chunks and blocks are read straight from the server's chunk source. tickClient
 * copies time, weather, block entities (from update tags, within eight chunks of the first player)
 * and non-player entities into local copies, and syncs players by UUID.
 */
public class ClientLevel extends Level {
    private static final int BLOCK_ENTITY_CHUNK_RADIUS = 8;
    private final ServerLevel server;
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server.dimensionType(), true);
        this.server = server;
    }

    /** Stand-in: the server level this client level mirrors. */
    public ServerLevel serverLevel() { return server; }

    @Override public ChunkSource getChunkSource() { return server.getChunkSource(); }
    @Override public List<AbstractClientPlayer> players() { return players; }

    public void addPlayer(AbstractClientPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be != null ? be : refreshBlockEntity(pos);
    }

    /** Stand-in: the client's block-entity copies. */
    public List<BlockEntity> clientBlockEntities() { return new ArrayList<>(blockEntities.values()); }

    /** Stand-in client tick: time, block-entity copies from update tags, entity copies (created, moved, synced data, removed). */
    public void tickClient(boolean tickEntities) {
        gameTime = server.getGameTime();
        dayTime = server.getDayTime();
        rainLevel = server.getRainLevel(1f);
        thunderLevel = server.getThunderLevel(1f);
        for (BlockPos pos : server.drainBlockUpdates()) refreshBlockEntity(pos);
        copyNearbyBlockEntities();
        Set<Integer> seen = new HashSet<>();
        for (Entity e : server.getAllEntities()) {
            if (e.isRemoved()) continue;
            if (e instanceof Player) {
                for (AbstractClientPlayer p : players) if (p.getUUID().equals(e.getUUID())) p.syncFrom(e);
                continue;
            }
            seen.add(e.getId());
            Entity c = getEntity(e.getId());
            if (c != null && !c.getUUID().equals(e.getUUID())) {
                c.discard();
                c = null;
            }
            if (c == null) {
                c = e.getType().create(this);
                if (c == null) continue;
                c.setId(e.getId());
                c.setUUID(e.getUUID());
                c.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
                c.getEntityData().copyFrom(e.getEntityData());
                addFreshEntity(c);
            } else {
                c.setOldPosAndRot();
                if (tickEntities) c.tick();
            }
            c.setPos(e.getX(), e.getY(), e.getZ());
            c.setYRot(e.getYRot());
            c.setXRot(e.getXRot());
            c.setDeltaMovement(e.getDeltaMovement());
            c.getEntityData().copyFrom(e.getEntityData());
        }
        for (Entity c : getAllEntities()) {
            if (!(c instanceof Player) && !seen.contains(c.getId())) c.discard();
        }
    }

    private void copyNearbyBlockEntities() {
        if (players.isEmpty()) return;
        int cx = players.get(0).getBlockX() >> 4, cz = players.get(0).getBlockZ() >> 4;
        for (int x = cx - BLOCK_ENTITY_CHUNK_RADIUS; x <= cx + BLOCK_ENTITY_CHUNK_RADIUS; x++) {
            for (int z = cz - BLOCK_ENTITY_CHUNK_RADIUS; z <= cz + BLOCK_ENTITY_CHUNK_RADIUS; z++) {
                LevelChunk chunk = server.getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                for (BlockPos pos : new ArrayList<>(chunk.getBlockEntities().keySet())) {
                    if (!blockEntities.containsKey(pos)) refreshBlockEntity(pos);
                }
            }
        }
    }

    @Nullable
    private BlockEntity refreshBlockEntity(BlockPos pos) {
        pos = pos.immutable();
        BlockEntity real = server.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4) ? server.getBlockEntity(pos) : null;
        BlockEntity copy = blockEntities.get(pos);
        if (real == null || real.isRemoved()) {
            if (copy != null) {
                copy.setRemoved();
                blockEntities.remove(pos);
            }
            return null;
        }
        BlockState state = real.getBlockState();
        if (copy != null && copy.getType() != real.getType()) {
            copy.setRemoved();
            copy = null;
        }
        if (copy == null) {
            copy = real.getType().create(pos, state);
            if (copy == null) return null;
            copy.setLevel(this);
            blockEntities.put(pos, copy);
        } else if (copy.getBlockState() != state) {
            copy.setBlockState(state);
        }
        copy.loadWithComponents(real.getUpdateTag(registryAccess()), registryAccess());
        return copy;
    }

    /**
     * A fixed blue scaled only by time of day and rain, unlike Minecraft, which starts from the
     * biome's sky color and also dims for thunder and brightens for lightning flashes.
     */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        float day = (float) Math.max(0.0, Math.min(1.0, Math.cos(getTimeOfDay(partialTick) * Math.PI * 2) * 2 + 0.5));
        float wet = 1f - getRainLevel(partialTick) * 0.75f * 0.6f;
        return new Vec3(0.47 * day * wet, 0.65 * day * wet, 1.0 * day * wet);
    }

    /** Stand-in: leaving this level; entity copies leave with it. */
    public void disconnect() {
        for (Entity c : getAllEntities()) removeEntityInternal(c);
        blockEntities.clear();
        players.clear();
    }

    /**
     * distanceDelay is ignored here, while Minecraft's ClientLevel delays a flagged sound by its
     * distance from the camera.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except == Minecraft.getInstance().player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }
}
