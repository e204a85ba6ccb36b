// Stand-in for NeoForge's RegisterGuiLayersEvent (net.neoforged.neoforge.client.event).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalStateException("GUI layer " + id + " registered twice");
    }

    /** Stand-in: the layers registered, bottom to top (all above the vanilla HUD). */
    public Map<ResourceLocation, LayeredDraw.Layer> layers() { return layers; }
}
