// Stand-in for FML's FMLCommonSetupEvent (net.neoforged.fml.event.lifecycle).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Has no enqueueWork, unlike FML's event.
 */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
