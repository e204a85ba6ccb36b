// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): handles the packets the single-JVM server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * Unlike Minecraft, neither handler first hands the packet to the client thread; both act at
     * once on the calling thread.
     */
    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        if (minecraft.level == null) return;
        BlockEntity be = minecraft.level.getBlockEntity(packet.getPos());
        if (be != null && be.getType() == packet.getType() && !packet.getTag().isEmpty())
            be.loadWithComponents(packet.getTag(), minecraft.level.registryAccess());
    }

    @Override
    public void handleStopSoundEvent(ClientboundStopSoundPacket packet) {
        minecraft.getSoundManager().stop(packet.getName(), packet.getSource());
    }
}
