/*
 * Drives the Trackwarden mod end to end through a scripted server. Each test feeds console lines
 * that run commands as the console or as a named player, set train fields and advance ticks, then
 * compares the lines the server printed. Every message goes into one shared list, so run clears it
 * first and returns a snapshot of what its own lines produced. The mod is loaded once for the
 * class, and the server and the train map are shared by all tests, so each test ends by posting
 * the stop event and emptying the trains and the output.
 */
package com.minovia.trackwarden;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.entity.Train;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TrackwardenTest {
    private static final List<String> LINES = new ArrayList<>();
    /**
     * The server appends each chat, action-bar and console message to LINES, which makes the list
     * the tests' only view of output.
     */
    private static final MinecraftServer SERVER = new MinecraftServer(LINES::add);
    /**
     * Prefix of an action-bar alert to steve about train A; tests append the issue phrase.
     */
    private static final String ALERT = "steve (action bar): [Trackwarden] A ";

    // Loaded once: NeoForge.EVENT_BUS is static.
    @BeforeAll
    static void load() throws Exception {
        // Loading also posts RegisterCommandsEvent, so both command roots exist from here on.
        SERVER.loadMod(Trackwarden.class.getName());
    }

    @AfterEach
    void stop() {
        // The stop event wipes subscriptions and remembered issues, as
        // stopClearsSubscriptionsAndLastSeenIssues shows; without it one test's subscription would
        // alert in the next.
        SERVER.stop();
        Create.RAILWAYS.trains.clear();
        LINES.clear();
    }

    private static List<String> run(String... lines) throws Exception {
        LINES.clear();
        for (String line : lines) {
            SERVER.console(line);
        }
        // Copied so that the next run's clear does not empty the returned list.
        return List.copyOf(LINES);
    }

    private static List<String> reportedNames() throws Exception {
        // Keeps entry lines and takes the text between " - " and the first colon, e.g. " - S1:
        // stalled, ..." gives S1.
        return run("/trackwarden report").stream().filter(line -> line.startsWith(" - "))
                .map(line -> line.substring(3, line.indexOf(':'))).toList();
    }

    @Test
    void bothRootsPrintHelp() throws Exception {
        String help = "[Trackwarden] Commands: report, alerts on|off";
        // Both roots must print the same help.
        assertEquals(List.of(help, help), run("/trackwarden", "/trainwarden"));
    }

    @Test
    void alertsAreForPlayersAndOneSubscriptionUnderBothRoots() throws Exception {
        // The console gets 0 and a refusal, while steve gets 1.
        assertEquals(0, SERVER.command(null, "trackwarden alerts on"));
        // On under one root and off under the other must leave steve unsubscribed.
        assertEquals(1, SERVER.command("steve", "trainwarden alerts on"));
        assertEquals(1, SERVER.command("steve", "trackwarden alerts off"));
        assertEquals("[Trackwarden] Only players can receive alerts.", LINES.get(0));
        // Twenty ticks always include one poll, whatever the tick count, so a subscriber would
        // have been alerted.
        assertEquals(List.of(), run("train A derailed=true", "tick 20"));
    }

    @Test
    void reportListsTenProblemTrainsWorstFirstThenByName() throws Exception {
        // Stalled trains: a target speed is set and speed stays 0.
        for (int index = 1; index <= 8; index++) {
            SERVER.console("train S" + index + " targetSpeed=0.12345");
        }
        run("train B derailed=true", "train A derailed=true", "train W carriageWaitingForChunks=2", "train I invalid=true", "train H");
        List<String> lines = run("/trackwarden report");
        assertEquals(List.of("[Trackwarden] Train report: 13 trains", "Healthy 1, stalled 8, waiting for chunks 1, derailed 2, invalid 1"),
                lines.subList(0, 2));
        // Entries start at index 2: A, B, I, W, then S1; 0.12345 prints as 0.123.
        assertEquals(" - S1: stalled, speed 0.000 b/t, target 0.123 b/t", lines.get(6));
        // Ten entries fill indexes 2 to 11; 12 problem trains minus 10 shown leaves 2.
        assertEquals("... and 2 more problem trains.", lines.get(12));
        // Derailed, invalid, waiting, then stalled, by name within each; S7 and S8 do not fit.
        assertEquals(List.of("A", "B", "I", "W", "S1", "S2", "S3", "S4", "S5", "S6"), reportedNames());

        Create.RAILWAYS.trains.clear();
        LINES.clear();
        assertEquals(1, SERVER.command(null, "trackwarden report"));
        assertEquals("All clear: no problem trains.", LINES.get(2));
    }

    @Test
    void pollingAlertsOnlineSubscribersWhenAnIssueChanges() throws Exception {
        run("steve /trackwarden alerts on", "train A derailed=true", "train Healthy");
        // Stops one tick short of the next multiple of 20 (count 7 gets 12 ticks, reaching 19), so
        // no poll runs yet.
        assertEquals(List.of(), run("tick " + (19 - SERVER.getTickCount() % 20)));
        // The next tick reaches the multiple of 20 and the poll alerts steve; the healthy train
        // sends nothing.
        assertEquals(List.of(ALERT + "is derailed"), run("tick 1"));
        // An issue unchanged since the last poll is not sent again.
        assertEquals(List.of(), run("tick 20"));
        assertEquals(List.of(ALERT + "has recovered"), run("train A derailed=false", "tick 20"));
        // steve is offline, so nothing reaches him.
        assertEquals(List.of(), run("leave steve", "train A invalid=true", "tick 20"));
        // Any command brings steve back online, and index 1 skips his help reply; leaving did not
        // end his subscription, so the new stall reaches him.
        assertEquals(ALERT + "is stalled", run("steve /trackwarden", "train A invalid=false targetSpeed=1", "tick 20").get(1));
    }

    @Test
    void stopClearsSubscriptionsAndLastSeenIssues() throws Exception {
        run("steve /trackwarden alerts on", "train A derailed=true", "tick 20");
        // After this, alex is the only subscriber and A's derailment counts as new.
        SERVER.stop();
        assertEquals(List.of("alex (chat): [Trackwarden] Train alerts on.", "alex (action bar): [Trackwarden] A is derailed"),
                run("alex /trackwarden alerts on", "tick 20"));
    }

    @Test
    void issuesFollowTheirRulesInSeverityOrder() throws Exception {
        // Both is derailed and invalid; waiting starts at 0 chunks (the default is -1); a recorded
        // speedBeforeStall stalls even at speed 1; target -0.002 at speed 0.001 stalls, while Slow
        // and Moving stay healthy.
        run("train Both derailed=true invalid=true", "train Wait carriageWaitingForChunks=0",
                "train Recorded speedBeforeStall=0.2 speed=1 targetSpeed=1", "train Reverse targetSpeed=-0.002 speed=0.001",
                "train Slow targetSpeed=0.001", "train Moving targetSpeed=0.5 speed=-0.5");
        // Created through train() so it is in the map; with its name nulled, the report falls back
        // to its UUID's first eight characters.
        Train nameless = SERVER.train("Nameless");
        nameless.name = null;
        nameless.invalid = true;
        assertEquals(List.of("Both", nameless.id.toString().substring(0, 8), "Wait", "Recorded", "Reverse"), reportedNames());
        assertEquals("Healthy 2, stalled 2, waiting for chunks 1, derailed 1, invalid 1", LINES.get(1));
    }
}
