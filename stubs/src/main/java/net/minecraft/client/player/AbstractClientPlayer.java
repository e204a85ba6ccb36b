// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player): a player on the client side, mirroring its server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
        this.clientLevel = level;
    }

    /**
     * Always the wide default skin here; Minecraft takes the skin from the player's tab-list info,
     * falling back to a UUID-based default.
     */
    public PlayerSkin getSkin() { return DEFAULT_SKIN; }

    /** Stand-in: copies position, rotation, motion, health, abilities and held items from the server's player. */
    public void syncFrom(Entity server) {
        setOldPosAndRot();
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        setDeltaMovement(server.getDeltaMovement());
        setShiftKeyDown(server.isShiftKeyDown());
        setOnGround(server.onGround());
        tickCount = server.tickCount;
        if (server instanceof Player p) {
            setHealth(p.getHealth());
            getAbilities().instabuild = p.getAbilities().instabuild;
            getAbilities().flying = p.getAbilities().flying;
            getAbilities().invulnerable = p.getAbilities().invulnerable;
            getAbilities().mayfly = p.getAbilities().mayfly;
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) getInventory().setItem(i, p.getInventory().getItem(i).copy());
            getInventory().selected = p.getInventory().selected;
        }
        getEntityData().copyFrom(server.getEntityData());
    }
}
