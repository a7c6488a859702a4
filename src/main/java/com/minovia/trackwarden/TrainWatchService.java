/*
 * Classifies every train in the railway's train map into one issue category, then reports those
 * categories or announces changes to them. The report command and the periodic tick both take
 * fresh snapshots. Tick compares each snapshot with the issue remembered for that train id and
 * sends action-bar alerts to subscribed players only when a train enters a new problem or
 * recovers. Subscribers and remembered issues live in a set and a map owned by this instance, and
 * clear empties both.
 */
package com.minovia.trackwarden;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.entity.Train;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

final class TrainWatchService {
    /**
     * Tick work runs only when the server tick count divides evenly by this, for example on ticks
     * 0, 20 and 40, skipping the nineteen ticks between.
     */
    private static final int POLL_INTERVAL_TICKS = 20;
    /**
     * Caps the problem lines in a report; with 14 problems, 10 are listed and a trailer counts the
     * 4 hidden.
     */
    private static final int MAX_REPORT_LINES = 10;
    /**
     * Speeds whose absolute value is at or below this count as zero when deciding whether a train
     * is stalled.
     */
    private static final double ZERO_EPSILON = 0.001D;

    /**
     * Holds only player ids, so a subscriber who is offline stays in the set and broadcast simply
     * skips them.
     */
    private final Set<UUID> alertSubscribers = new HashSet<>();
    /**
     * The issue from the previous poll, per train id; tick compares against it to decide whether
     * to alert.
     */
    private final Map<UUID, TrainIssue> lastIssues = new HashMap<>();

    int help(CommandSourceStack source) {
        source.sendSuccess(() -> prefixed(Component.translatable("command.trackwarden.help")), false);
        return 1;
    }

    /**
     * Only a player source can subscribe, because the set is keyed by player UUID; any other
     * source gets a failure message and result 0. Repeating on or off changes nothing, since this
     * is a set.
     */
    int setAlerts(CommandSourceStack source, boolean enabled) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(prefixed(Component.translatable("command.trackwarden.players_only")));
            return 0;
        }

        if (enabled) {
            alertSubscribers.add(player.getUUID());
        } else {
            alertSubscribers.remove(player.getUUID());
        }

        source.sendSuccess(() -> prefixed(Component.translatable(
                enabled ? "command.trackwarden.alerts_on" : "command.trackwarden.alerts_off"
        )), false);
        return 1;
    }

    /**
     * Counts trains per issue, then lists the non-healthy ones by falling severity, breaking ties
     * by displayed name. A derailed train therefore comes before an invalid one. The result is the
     * train count, but never below 1, so an empty railway still reports success.
     */
    int report(CommandSourceStack source) {
        List<TrainSnapshot> snapshots = snapshots();
        long healthy = snapshots.stream().filter(snapshot -> snapshot.issue() == TrainIssue.HEALTHY).count();
        long derailed = snapshots.stream().filter(snapshot -> snapshot.issue() == TrainIssue.DERAILED).count();
        long invalid = snapshots.stream().filter(snapshot -> snapshot.issue() == TrainIssue.INVALID).count();
        long waiting = snapshots.stream().filter(snapshot -> snapshot.issue() == TrainIssue.WAITING_FOR_CHUNKS).count();
        long stalled = snapshots.stream().filter(snapshot -> snapshot.issue() == TrainIssue.STALLED).count();

        source.sendSuccess(() -> prefixed(Component.translatable("report.trackwarden.header", snapshots.size())), false);
        source.sendSuccess(() -> Component.translatable(
                "report.trackwarden.summary",
                Component.literal(Long.toString(healthy)).withStyle(ChatFormatting.GREEN),
                Component.literal(Long.toString(stalled)).withStyle(ChatFormatting.YELLOW),
                Component.literal(Long.toString(waiting)).withStyle(ChatFormatting.GOLD),
                Component.literal(Long.toString(derailed)).withStyle(ChatFormatting.RED),
                Component.literal(Long.toString(invalid)).withStyle(ChatFormatting.DARK_RED)
        ).withStyle(ChatFormatting.GRAY), false);

        List<TrainSnapshot> problems = snapshots.stream()
                .filter(snapshot -> snapshot.issue() != TrainIssue.HEALTHY)
                .sorted(Comparator.comparingInt((TrainSnapshot snapshot) -> snapshot.issue().severity()).reversed()
                        .thenComparing(snapshot -> snapshot.name().getString()))
                .toList();

        int shown = Math.min(MAX_REPORT_LINES, problems.size());
        for (int index = 0; index < shown; index++) {
            TrainSnapshot snapshot = problems.get(index);
            source.sendSuccess(() -> Component.translatable(
                    "report.trackwarden.entry",
                    snapshot.name(),
                    issueComponent(snapshot.issue()),
                    formatSpeed(snapshot.speed()),
                    formatSpeed(snapshot.targetSpeed())
            ).withStyle(ChatFormatting.GRAY), false);
        }

        // All-clear appears only when no train has a problem; the hidden-count line appears only
        // when the cap shortened the list.
        if (problems.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("report.trackwarden.all_clear").withStyle(ChatFormatting.GREEN), false);
        } else if (problems.size() > shown) {
            int hidden = problems.size() - shown;
            source.sendSuccess(() -> Component.translatable("report.trackwarden.more", hidden).withStyle(ChatFormatting.DARK_GRAY), false);
        }

        return Math.max(snapshots.size(), 1);
    }

    /**
     * Called after every server tick, but does its work only once per poll interval.
     */
    void tick(MinecraftServer server) {
        if (server.getTickCount() % POLL_INTERVAL_TICKS != 0) {
            return;
        }

        Set<UUID> seen = new HashSet<>();
        for (TrainSnapshot snapshot : snapshots()) {
            seen.add(snapshot.id());
            // put returns the earlier issue, or null for a train not seen before. A new train that
            // is already broken therefore alerts at once, while a new healthy train stays silent.
            TrainIssue previous = lastIssues.put(snapshot.id(), snapshot.issue());
            // A switch between two problems, such as STALLED to DERAILED, also alerts; the same
            // problem repeated across polls does not.
            if (snapshot.issue() != TrainIssue.HEALTHY && snapshot.issue() != previous) {
                broadcast(server, Component.translatable("alert.trackwarden.issue", snapshot.name(), issueComponent(snapshot.issue())));
            } else if (snapshot.issue() == TrainIssue.HEALTHY && previous != null && previous != TrainIssue.HEALTHY) {
                broadcast(server, Component.translatable("alert.trackwarden.recovered", snapshot.name()));
            }
        }
        // Drops trains missing from this poll so the map cannot grow without bound; if such an id
        // appears again, it is treated as new.
        lastIssues.keySet().retainAll(seen);
    }

    void clear() {
        alertSubscribers.clear();
        lastIssues.clear();
    }

    /**
     * Copies the train collection first, so the loop walks a fixed list even if the map changes
     * meanwhile.
     */
    private List<TrainSnapshot> snapshots() {
        List<TrainSnapshot> snapshots = new ArrayList<>();
        for (Train train : List.copyOf(Create.RAILWAYS.trains.values())) {
            snapshots.add(new TrainSnapshot(
                    train.id,
                    trainName(train),
                    issue(train),
                    train.speed,
                    train.targetSpeed
            ));
        }
        return snapshots;
    }

    private void broadcast(MinecraftServer server, Component message) {
        // Walks a copy of the subscriber set. The true flag shows the message in the action bar
        // rather than in chat.
        for (UUID subscriberId : Set.copyOf(alertSubscribers)) {
            ServerPlayer player = server.getPlayerList().getPlayer(subscriberId);
            if (player != null) {
                player.displayClientMessage(prefixed(message), true);
            }
        }
    }

    /**
     * Checks run from highest severity down, so each train gets its most severe matching issue; a
     * train that is both derailed and invalid reports DERAILED.
     */
    private static TrainIssue issue(Train train) {
        if (train.derailed) {
            return TrainIssue.DERAILED;
        }
        if (train.invalid) {
            return TrainIssue.INVALID;
        }
        // Zero or above counts as waiting, so a negative value is the only way to pass this check.
        if (train.carriageWaitingForChunks >= 0) {
            return TrainIssue.WAITING_FOR_CHUNKS;
        }
        // Stalled either when a pre-stall speed is stored, or when the train is asked to move
        // (target 0.5) but its speed is within epsilon of zero (0.0005).
        if (train.speedBeforeStall != null || (Math.abs(train.targetSpeed) > ZERO_EPSILON && Math.abs(train.speed) <= ZERO_EPSILON)) {
            return TrainIssue.STALLED;
        }
        return TrainIssue.HEALTHY;
    }

    private static Component trainName(Train train) {
        if (train.name != null) {
            return train.name.copy().withStyle(ChatFormatting.AQUA);
        }

        // An unnamed train shows the first eight characters of its UUID, which is the first hex
        // group; a null id shows "unknown".
        String shortId = train.id == null ? "unknown" : train.id.toString().substring(0, 8);
        return Component.literal(shortId).withStyle(ChatFormatting.AQUA);
    }

    private static Component issueComponent(TrainIssue issue) {
        return Component.translatable(issue.translationKey()).withStyle(issue.color());
    }

    private static String formatSpeed(double speed) {
        // The root locale keeps the decimal point a dot; 0.12345 becomes "0.123 b/t".
        return String.format(Locale.ROOT, "%.3f b/t", speed);
    }

    /**
     * Restyles a copy, so the caller's component keeps its own style; the body is white after a
     * dark aqua tag.
     */
    private static MutableComponent prefixed(Component message) {
        return Component.literal("[Trackwarden] ")
                .withStyle(ChatFormatting.DARK_AQUA)
                .append(message.copy().withStyle(ChatFormatting.WHITE));
    }

    /**
     * A per-poll view of one train, so report and tick work with values read at a single moment.
     */
    private record TrainSnapshot(UUID id, Component name, TrainIssue issue, double speed, double targetSpeed) {
    }

    /**
     * Severity orders report lines, highest first; the translation key and color decide how each
     * issue is displayed.
     */
    private enum TrainIssue {
        HEALTHY(0, "issue.trackwarden.healthy", ChatFormatting.GREEN),
        STALLED(1, "issue.trackwarden.stalled", ChatFormatting.YELLOW),
        WAITING_FOR_CHUNKS(2, "issue.trackwarden.waiting_chunks", ChatFormatting.GOLD),
        INVALID(3, "issue.trackwarden.invalid", ChatFormatting.DARK_RED),
        DERAILED(4, "issue.trackwarden.derailed", ChatFormatting.RED);

        private final int severity;
        private final String translationKey;
        private final ChatFormatting color;

        TrainIssue(int severity, String translationKey, ChatFormatting color) {
            this.severity = severity;
            this.translationKey = translationKey;
            this.color = color;
        }

        int severity() {
            return severity;
        }

        String translationKey() {
            return translationKey;
        }

        ChatFormatting color() {
            return color;
        }
    }
}
