// Stand-in for Minecraft's ServerPlayer: a named player whose messages are printed as lines.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayer {
    private final MinecraftServer server;
    private final String name;

    public ServerPlayer(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public UUID getUUID() {
        // Name-derived here; a real player's UUID comes from its game profile.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        server.output.accept(name + (actionBar ? " (action bar): " : " (chat): ") + message.getString());
    }
}
