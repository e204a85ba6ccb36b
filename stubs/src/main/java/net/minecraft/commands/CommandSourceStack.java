// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): who runs a command, where; prints its feedback.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;

    /** Stand-in constructor: level, position, entity (may be null) and permission level (the operator has 4). */
    public CommandSourceStack(ServerLevel level, Vec3 position, Entity entity, int permissionLevel) {
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * allowLogging is ignored; in the game true also broadcasts the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        print("[command] ", message.get());
    }

    public void sendFailure(Component message) {
        print("[command error] ", message);
    }

    private static void print(String prefix, Component message) {
        // Prints each line with formatting stripped; the game sends the styled component to the
        // source.
        for (String line : ChatFormatting.stripFormatting(message.getString()).split("\\R", -1)) {
            System.out.println(prefix + line);
        }
    }
}
