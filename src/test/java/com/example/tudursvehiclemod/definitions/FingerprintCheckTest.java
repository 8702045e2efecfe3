/*
 * Checks the definition check that runs on join. The server hashes its loaded vehicles and weapons
 * into a fingerprint payload, and the client compares that payload with its own definitions. When
 * they differ, the client either lets a MISMATCH listener claim the report or shows two chat
 * lines. The listeners are registered once before all tests and only read the static fields, so
 * each join swaps in that run's client edit and claim flag. join captures chat by wrapping
 * class_1657.MESSAGES for the length of one game and restores it in finally.
 */
package com.example.tudursvehiclemod.definitions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.asset.DefinitionFingerprint;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.client.ClientDefinitionEvents;
import com.example.tudursvehiclemod.client.ClientDefinitions;
import com.example.tudursvehiclemod.network.DefinitionFingerprintPayload;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import launcher.Launcher;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server sends its definition fingerprint on join and a client on a remote server compares it with its own
 * packs. Server and client share one JVM and so one registry; a client-side LOAD listener, as an addon would register
 * it, makes the client's definitions differ from the ones the server read and hashed.
 */
class FingerprintCheckTest {
    private static final class_2960 BOAT = class_2960.method_60655("testpack", "boat");
    /**
     * The edit applied by the LOAD listener, a no-op until a join sets it; volatile so the test
     * thread's write is visible to whichever thread calls the listener.
     */
    private static volatile Consumer<ClientDefinitionEvents.LoadContext> clientEdit = context -> { };
    /**
     * The value the MISMATCH listener returns; when it is true the report counts as claimed and no
     * chat lines are shown.
     */
    private static volatile boolean claim;
    /**
     * Reports collected by the MISMATCH listener; a copy-on-write list lets the listener add while
     * the test reads.
     */
    private static final List<ClientDefinitionEvents.MismatchReport> REPORTS = new CopyOnWriteArrayList<>();
    /**
     * The fingerprint the client held after the last join, taken from ClientDefinitions before the
     * game stops.
     */
    private static DefinitionFingerprintPayload received;

    @BeforeAll
    static void listeners() {
        // The lambda reads clientEdit on every call instead of capturing a fixed edit, so one
        // registration serves every join.
        ClientDefinitionEvents.LOAD.register(context -> clientEdit.accept(context));
        ClientDefinitionEvents.MISMATCH.register(report -> {
            REPORTS.add(report);
            return claim;
        });
    }

    /** Joins a fresh game with the test addon and returns the chat lines the player was shown. */
    private static List<class_2561> join(Consumer<ClientDefinitionEvents.LoadContext> edit, boolean claimMismatch) {
        clientEdit = edit;
        claim = claimMismatch;
        // Cleared so that REPORTS.getFirst() is the report from this join.
        REPORTS.clear();
        Path game = TestAddon.write();
        Launcher launcher = TestGame.start(game);
        List<class_2561> shown = new ArrayList<>();
        // Keeps the previous printer, so captured text still reaches it and it can be put back
        // afterwards.
        BiConsumer<class_2561, Boolean> print = class_1657.MESSAGES;
        class_1657.MESSAGES = (text, overlay) -> {
            shown.add(text);
            print.accept(text, overlay);
        };
        try {
            // Ticks the game so that the join and the fingerprint exchange happen before the
            // fingerprint is read.
            launcher.tick(2);
            received = ClientDefinitions.getServerFingerprint();
        } finally {
            // Restored even if ticking throws, so later joins and tests print through the original
            // printer.
            class_1657.MESSAGES = print;
            launcher.stop();
        }
        return shown;
    }

    /**
     * Copies every record component and changes only max speed; the arguments must follow the
     * record's component order.
     */
    private static VehicleDefinition withMaxSpeed(VehicleDefinition d, float maxSpeed) {
        return new VehicleDefinition(d.name(), d.model(), d.scale(), d.width(), d.height(), d.maxHealth(),
                d.maxFuel(), maxSpeed, d.turnSpeed(), d.throttleUpDown(), d.reverseThrottle(), d.seats(), d.weapons(),
                d.weaponParts(), d.toggleParts(), d.spinningParts(), d.ammoParts(), d.wheelParts(), d.steeringWheelParts(),
                d.crawlerTracks(), d.trackRollerParts(), d.vtolRotorParts(), d.runways(), d.cameraPositions());
    }

    @Test
    void joinComparesTheServersFingerprintWithTheClientsPacks() {
        // Same packs: the fingerprint arrives and matches, so nothing is shown.
        assertEquals(List.of(), join(context -> { }, false));
        assertNotNull(received);
        // With matching packs, the received payload equals the hashes computed locally from the
        // same shared registry.
        assertEquals(DefinitionFingerprint.currentVehicles(), received.vehicles());
        assertEquals(DefinitionFingerprint.currentWeapons(), received.weapons());
        assertTrue(received.vehicles().containsKey("testpack:jet") && received.weapons().containsKey("rocket"));

        // One value differs on the client: a yellow line with the counts and a gray one naming the vehicle.
        Consumer<ClientDefinitionEvents.LoadContext> slowerBoat =
                context -> context.vehicles().computeIfPresent(BOAT, (id, d) -> withMaxSpeed(d, 0.9f));
        List<class_2561> shown = join(slowerBoat, false);
        assertEquals(2, shown.size(), shown::toString);
        assertEquals("This server's definitions differ from yours: 1 vehicle(s) and 0 weapon(s)", shown.get(0).getString());
        assertEquals(List.of(class_124.field_1054), shown.get(0).formatting());
        assertEquals("Differing: testpack:boat", shown.get(1).getString());
        assertEquals(List.of(class_124.field_1080), shown.get(1).formatting());

        // A MISMATCH listener that claims the report silences both lines.
        assertEquals(List.of(), join(slowerBoat, true));
        // Even when the report is claimed and chat stays empty, the listener still received a
        // report naming the boat as differing.
        assertEquals(Set.of("testpack:boat"), REPORTS.getFirst().vehiclesDifferent());
    }

    @Test
    void missingEntriesCountExtrasDoNotAndChatListsThreeNames() {
        List<class_2561> shown = join(context -> {
            context.weapons().remove("rocket");
            // Every vehicle is made slower, so the jet, the boat and the built-in ship all differ,
            // giving the count of 3 vehicles.
            context.vehicles().replaceAll((id, d) -> withMaxSpeed(d, 0.9f));
            // A client-only id holding the boat's definition; it is reported as extra but not
            // counted in the chat line.
            context.vehicles().put(class_2960.method_60655("testpack", "extra"), context.vehicles().get(BOAT));
        }, false);
        ClientDefinitionEvents.MismatchReport report = REPORTS.getFirst();
        assertEquals(Set.of("rocket"), report.weaponsMissing());
        assertEquals(Set.of("testpack:extra"), report.vehiclesExtra());
        assertEquals(2, shown.size(), shown::toString);
        assertEquals("This server's definitions differ from yours: 3 vehicle(s) and 1 weapon(s)", shown.get(0).getString());
        // Differing names are sorted and only the first three are shown: "rocket", "testpack:boat"
        // and "testpack:jet" come before "tudursvehiclemod:ship", which is replaced by "...".
        assertEquals("Differing: rocket, testpack:boat, testpack:jet, ...", shown.get(1).getString());
    }
}
