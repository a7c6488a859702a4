/*
 * Wires a train monitor into server events: one service instance receives registered commands, is
 * polled after every server tick and is emptied when the server stops.
 */
package com.minovia.trackwarden;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod(Trackwarden.MOD_ID)
public final class Trackwarden {
    public static final String MOD_ID = "trackwarden";

    private final TrainWatchService trainWatch = new TrainWatchService();

    /**
     * All three listeners go on the game event bus here, so they share the single service created
     * with this instance.
     */
    public Trackwarden() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        TrackwardenCommands.register(event.getDispatcher(), trainWatch);
    }

    private void onServerTick(ServerTickEvent.Post event) {
        trainWatch.tick(event.getServer());
    }

    private void onServerStopped(ServerStoppedEvent event) {
        // Emptying here keeps subscriptions and remembered train issues from carrying into a later
        // server run of the same process.
        trainWatch.clear();
    }
}
