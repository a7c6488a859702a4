// Stand-in for Minecraft's CommandSourceStack: who runs a command, the console or a player, and
// where its replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Null when the console runs the command. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (player != null) {
            player.displayClientMessage(message.get(), false);
        } else {
            server.output.accept(message.get().getString());
        }
    }

    public void sendFailure(Component message) {
        sendSuccess(() -> message, false);
    }
}
