// Stand-in for Minecraft's DataComponents (net.minecraft.core.component): the item component kinds in use.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    /**
     * Built with no codec, so codec() gives null; Minecraft's component persists.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("custom_data"), DataComponentType.<CustomData>builder().build());
}
