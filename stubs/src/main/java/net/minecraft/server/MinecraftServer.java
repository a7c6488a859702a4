// Stand-in for Minecraft's dedicated server with NeoForge: loads one mod as NeoForge does, then
// runs console lines from standard input and prints each message as one line.
package net.minecraft.server;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;
import com.simibubi.create.Create;
import com.simibubi.create.content.trains.entity.Train;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    public final Consumer<String> output;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(Consumer<String> output) {
        this.output = output;
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(System.out::println);
        server.loadMod(args[0]);
        Scanner input = new Scanner(System.in, StandardCharsets.UTF_8);
        while (input.hasNextLine()) {
            try {
                server.console(input.nextLine());
            } catch (Exception exception) {
                server.output.accept("Error: " + exception);
            }
        }
        server.stop();
    }

    /** Reads the mod's id, loads its lang file, constructs it and lets it register its commands. */
    public void loadMod(String className) throws Exception {
        Class<?> modClass = Class.forName(className);
        String id = modClass.getAnnotation(Mod.class).value();
        try (InputStreamReader lang = new InputStreamReader(
                modClass.getResourceAsStream("/assets/" + id + "/lang/en_us.json"), StandardCharsets.UTF_8)) {
            MutableComponent.LANGUAGE.putAll(new Gson().fromJson(lang, Map.class));
        }
        // Only a public no-argument constructor is used; NeoForge can also pass the mod's event
        // bus or container to it.
        modClass.getConstructor().newInstance();
        // Commands are registered once here, while NeoForge posts RegisterCommandsEvent each time
        // the server starts or reloads its data.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Runs one console line: a command, a player's command, leave, train or tick. */
    public void console(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +");
        if (line.startsWith("/")) {
            command(null, line.substring(1));
        } else if (words.length > 1 && words[1].startsWith("/")) {
            command(words[0], line.substring(line.indexOf('/') + 1));
        } else if (words[0].equals("leave")) {
            leave(words[1]);
        } else if (words[0].equals("tick")) {
            for (int count = Integer.parseInt(words[1]); count > 0; count--) {
                tick();
            }
        } else if (words[0].equals("train")) {
            Train train = train(words[1]);
            for (int index = 2; index < words.length; index++) {
                String[] pair = words[index].split("=", 2);
                Field field = Train.class.getField(pair[0]);
                field.set(train, pair[1].equals("null") ? null
                        : field.getType() == boolean.class ? (Object) Boolean.valueOf(pair[1])
                        : field.getType() == int.class ? (Object) Integer.valueOf(pair[1]) : Double.valueOf(pair[1]));
            }
        } else {
            throw new IllegalArgumentException("Unknown line: " + line);
        }
    }

    /** Runs a command as the console, or as the named player, who comes online. */
    public int command(String playerName, String command) {
        ServerPlayer player = null;
        if (playerName != null) {
            player = new ServerPlayer(this, playerName);
            playerList.players.put(player.getUUID(), player);
        }
        return dispatcher.execute(command, new CommandSourceStack(this, player));
    }

    public void leave(String playerName) {
        playerList.players.remove(new ServerPlayer(this, playerName).getUUID());
    }

    public Train train(String name) {
        for (Train train : Create.RAILWAYS.trains.values()) {
            if (train.name != null && train.name.getString().equals(name)) {
                return train;
            }
        }
        Train train = new Train(UUID.randomUUID(), Component.literal(name));
        Create.RAILWAYS.trains.put(train.id, train);
        return train;
    }

    public void tick() {
        tickCount++;
        // Posts only ServerTickEvent.Post and does no tick work; NeoForge posts Pre before each
        // tick's work and Post after it.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
