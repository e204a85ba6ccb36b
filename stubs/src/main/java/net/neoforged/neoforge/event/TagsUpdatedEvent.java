// Stand-in for NeoForge's TagsUpdatedEvent (net.neoforged.neoforge.event).
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    /**
     * Arguments are dropped; NeoForge's event keeps them.
     */
    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean fromClientPacket, boolean isIntegratedServerConnection) {
    }
}
