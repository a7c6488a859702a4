/*
 * Builds the chat command tree that exposes the train monitor. The same tree is registered under
 * two root names. Each leaf hands its command source straight to the shared service, and the value
 * the service returns becomes the command result.
 */
package com.minovia.trackwarden;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

final class TrackwardenCommands {
    private TrackwardenCommands() {
    }

    /**
     * Both roots are built from the same service, so they behave identically and share alert
     * subscriptions.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher, TrainWatchService service) {
        dispatcher.register(root("trackwarden", service));
        dispatcher.register(root("trainwarden", service));
    }

    /**
     * A bare root prints help, report lists train status, and alerts on/off toggles the caller's
     * subscription.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String name, TrainWatchService service) {
        return Commands.literal(name)
                .executes(context -> service.help(context.getSource()))
                .then(Commands.literal("report")
                        .executes(context -> service.report(context.getSource())))
                .then(Commands.literal("alerts")
                        .then(Commands.literal("on")
                                .executes(context -> service.setAlerts(context.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(context -> service.setAlerts(context.getSource(), false))));
    }
}
