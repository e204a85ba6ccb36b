// Stand-in for Minecraft's ClientGamePacketListener (net.minecraft.network.protocol.game): the client's packet handler.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleStopSoundEvent(ClientboundStopSoundPacket packet);
}
