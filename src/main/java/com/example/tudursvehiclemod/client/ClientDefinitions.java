/*
 * Keeps this client's vehicle and weapon definitions in step with a remote server. On join it
 * re-reads the client's own definitions and lets LOAD listeners edit the copies. It then commits
 * them to the registries and refreshes the vehicles already in the world. Next it compares
 * per-entry content hashes with the fingerprint the server sends. The join callback and the
 * fingerprint packet can arrive in either order, so both paths use the shared serverFingerprint
 * and loadedForRemote fields, and the comparison runs only once a load and a fingerprint both
 * exist. Differences are logged, offered to MISMATCH listeners, and otherwise shown in chat as
 * counts plus a few names.
 */
package com.example.tudursvehiclemod.client;

import com.example.tudursvehiclemod.asset.DefinitionFingerprint;
import com.example.tudursvehiclemod.asset.DummyPilotSkinRegistry;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.asset.VehicleDefinitionReloadListener;
import com.example.tudursvehiclemod.asset.VehicleRegistry;
import com.example.tudursvehiclemod.asset.WeaponStats;
import com.example.tudursvehiclemod.asset.WeaponStatsLoader;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.network.DefinitionFingerprintPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When joining a <em>remote</em> server this client re-reads its own vehicle /
 * weapon definitions from its own packs. If the server reports a different
 * content fingerprint ({@link DefinitionFingerprintPayload}) the differences are
 * warned about (names only), unless a {@link ClientDefinitionEvents#MISMATCH}
 * listener claims it. Single-player is untouched.
 */
@Environment(EnvType.CLIENT)
public final class ClientDefinitions {
    private static final Logger LOGGER = LoggerFactory.getLogger("VehicleMod/ClientDefinitions");
    /**
     * Largest number of names written in the chat detail line; any further names are cut to "...".
     */
    private static final int CHAT_NAME_LIMIT = 3;

    /**
     * Last fingerprint the server sent. It may be stored before load has run, and it is cleared on
     * disconnect.
     */
    @Nullable
    private static DefinitionFingerprintPayload serverFingerprint;
    /**
     * True once load has run for the current connection. onServerFingerprint uses it so that a
     * fingerprint arriving before the join callback is only stored, not checked.
     */
    private static boolean loadedForRemote;

    private ClientDefinitions() {
    }

    static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> onJoin(client));
        // Like the fingerprint receiver, the reset goes through client.execute, so both shared
        // fields are written from the client's task queue.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            serverFingerprint = null;
            loadedForRemote = false;
        }));
        ClientPlayNetworking.registerGlobalReceiver(DefinitionFingerprintPayload.ID,
                (payload, context) -> context.client().execute(() ->
                        onServerFingerprint(context.client(), payload)));
    }

    public static boolean isRemote(class_310 client) {
        // Remote means a connection exists while no integrated server runs in this process.
        // Single-player, where an integrated server is running, gives false, so none of this
        // class's loading or checking runs there.
        return client.method_1562() != null && !client.method_1496();
    }

    @Nullable
    public static DefinitionFingerprintPayload getServerFingerprint() {
        return serverFingerprint;
    }

    /** Re-reads this client's own definitions for the current remote server. */
    public static void reload() {
        // Does nothing away from a remote server. After re-reading, it compares again with the
        // server fingerprint if one has already arrived.
        class_310 client = class_310.method_1551();
        if (!isRemote(client)) return;
        load(client);
        if (serverFingerprint != null) check(client, serverFingerprint);
    }

    private static void onJoin(class_310 client) {
        if (!isRemote(client)) return;
        load(client);
        // The fingerprint may already have arrived before this callback; check it now if so.
        if (serverFingerprint != null) check(client, serverFingerprint);
    }

    /** Re-read this client's own definitions, push them, and refresh live vehicles. */
    private static void load(class_310 client) {
        long start = System.nanoTime();
        // The loader results are copied into HashMaps so LOAD listeners can add, remove or replace
        // entries without touching the loaders' own maps.
        Map<class_2960, VehicleDefinition> vehicles =
                new HashMap<>(VehicleDefinitionReloadListener.loadWithoutResourceManager());
        // The weapon loader is reloaded first, so getAll returns fresh configs.
        WeaponStatsLoader.reload();
        Map<String, WeaponStats> weapons = new HashMap<>(WeaponStatsLoader.getAll());

        ClientDefinitionEvents.LOAD.invoker().onLoad(
                new ClientDefinitionEvents.LoadContext(vehicles, weapons, client.method_1558()));

        // The maps are committed only after every LOAD listener has run, edits included. A
        // listener that throws is logged by the event, and the remaining listeners still run.
        WeaponStatsLoader.setAll(weapons);
        VehicleRegistry.setAll(vehicles);
        DummyPilotSkinRegistry.reload();
        // Refresh vehicles already in the world against the new definitions.
        if (client.field_1687 != null) {
            // Each vehicle already in the client world re-reads its definition, so vehicles
            // spawned under the old definitions pick up the new ones.
            for (class_1297 entity : client.field_1687.method_18112()) {
                if (entity instanceof AbstractVehicleEntity vehicle) {
                    vehicle.tudursvehiclemod$refreshDefinition();
                }
            }
        }
        // Set only after the registries are filled, so a fingerprint that arrives later is checked
        // against committed definitions.
        loadedForRemote = true;
        LOGGER.info("Loaded {} vehicle definition(s) and {} weapon config(s) from this client's "
                        + "own packs for a remote server ({} ms)",
                vehicles.size(), weapons.size(), (System.nanoTime() - start) / 1_000_000L);
    }

    private static void onServerFingerprint(class_310 client, DefinitionFingerprintPayload payload) {
        // Stored even when not remote or not yet loaded, so onJoin or reload can run the check
        // later.
        serverFingerprint = payload;
        if (!isRemote(client) || !loadedForRemote) return; // checked once our load has run
        check(client, payload);
    }

    private static void check(class_310 client, DefinitionFingerprintPayload server) {
        Map<String, Long> ourVehicles = DefinitionFingerprint.currentVehicles();
        Map<String, Long> ourWeapons = DefinitionFingerprint.currentWeapons();
        // Argument order matches the MismatchReport fields. With server {a:1, b:2} and ours {b:3,
        // c:4}, vehiclesMissing is {a}, vehiclesDifferent is {b} and vehiclesExtra is {c}.
        ClientDefinitionEvents.MismatchReport report = new ClientDefinitionEvents.MismatchReport(
                missing(server.vehicles(), ourVehicles),
                different(server.vehicles(), ourVehicles),
                // Entries only on this client are unknown to the server and not a
                // mismatch. Logged, not warned.
                missing(ourVehicles, server.vehicles()),
                missing(server.weapons(), ourWeapons),
                different(server.weapons(), ourWeapons),
                missing(ourWeapons, server.weapons()),
                client.method_1558());

        if (!report.vehiclesExtra().isEmpty() || !report.weaponsExtra().isEmpty()) {
            LOGGER.info("Only on this client (not used by the server): vehicles {}, weapons {}",
                    report.vehiclesExtra(), report.weaponsExtra());
        }
        // Extras alone count as a match: they are only logged at info level, no MISMATCH listener
        // is called and nothing reaches chat.
        if (!report.affectsPlay()) {
            LOGGER.info("Vehicle definitions and weapon configs match the server ({} vehicles, {} weapons)",
                    server.vehicles().size(), server.weapons().size());
            return;
        }

        LOGGER.warn("Vehicle definitions / weapon configs differ from the server. Vehicles missing here: {}, different: {}. Weapons missing here: {}, different: {}",
                report.vehiclesMissing(), report.vehiclesDifferent(),
                report.weaponsMissing(), report.weaponsDifferent());

        // The warning above is logged either way. Chat output is skipped when any listener returns
        // true.
        if (ClientDefinitionEvents.MISMATCH.invoker().onMismatch(report)) return;

        // Chat lines are only sent while a local player exists.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43469(
                    "message.tudursvehiclemod.definition_mismatch",
                    report.vehiclesMissing().size() + report.vehiclesDifferent().size(),
                    report.weaponsMissing().size() + report.weaponsDifferent().size()
            ).method_27692(class_124.field_1054), false);
            // A TreeSet merges and sorts the names, so a name in several sets appears once and the
            // names shown are the alphabetically first ones.
            Set<String> names = new TreeSet<>();
            names.addAll(report.vehiclesMissing());
            names.addAll(report.vehiclesDifferent());
            names.addAll(report.weaponsMissing());
            names.addAll(report.weaponsDifferent());
            // For example, names {a, b, c, d, e} give "a, b, c, ...", while exactly three names
            // give "a, b, c" with no ellipsis.
            String shown = names.stream().limit(CHAT_NAME_LIMIT).collect(Collectors.joining(", "))
                    + (names.size() > CHAT_NAME_LIMIT ? ", ..." : "");
            client.field_1724.method_7353(class_2561.method_43469(
                    "message.tudursvehiclemod.definition_mismatch_detail", shown
            ).method_27692(class_124.field_1080), false);
        }
    }

    /** Ids/names present in {@code a} but absent from {@code b}. */
    private static Set<String> missing(Map<String, Long> a, Map<String, Long> b) {
        // The keys are copied first, so removeAll leaves map a unchanged.
        Set<String> out = new TreeSet<>(a.keySet());
        out.removeAll(b.keySet());
        return out;
    }

    /** Ids/names present in both maps but with a different content hash. */
    private static Set<String> different(Map<String, Long> server, Map<String, Long> ours) {
        Set<String> out = new TreeSet<>();
        // Keys absent from ours are skipped here because missing already reports them.
        server.forEach((key, hash) -> {
            Long mine = ours.get(key);
            if (mine != null && !mine.equals(hash)) out.add(key);
        });
        return out;
    }
}
