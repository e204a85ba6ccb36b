// Stand-in for NeoForge's RegisterKeyMappingsEvent (net.neoforged.neoforge.client.event).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();

    /**
     * Only stored here; NeoForge also adds it to the game options.
     */
    public void register(KeyMapping key) { mappings.add(key); }

    /** Stand-in: the key mappings registered. */
    public List<KeyMapping> mappings() { return mappings; }
}
