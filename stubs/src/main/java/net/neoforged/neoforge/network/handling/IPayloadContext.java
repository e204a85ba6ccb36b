// Stand-in for NeoForge's IPayloadContext (net.neoforged.neoforge.network.handling).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving client's player, or on the server the player who sent the payload. */
    Player player();

    /** Runs the work on the game thread; here every handler already runs there, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
