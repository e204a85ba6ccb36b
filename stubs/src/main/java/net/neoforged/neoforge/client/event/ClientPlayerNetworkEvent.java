// Stand-in for NeoForge's ClientPlayerNetworkEvent (net.neoforged.neoforge.client.event): joining, leaving, respawning.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * These events carry no player or connection here, unlike NeoForge's.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }

    public static class Clone extends ClientPlayerNetworkEvent {
    }
}
