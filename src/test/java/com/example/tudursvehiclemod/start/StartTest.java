/*
 * Starts one game from an empty folder, set up once before the tests and shut down once after
 * them, and checks what the two entrypoints leave behind. That covers both config files written
 * with every default key, the client config loaded, the built-in ship definition present and the
 * status effects command answering. It also covers each network payload registered for one
 * direction only with its receiver, each entity type given a renderer, and the other registrations
 * listed below.
 */
package com.example.tudursvehiclemod.start;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.*;
import com.example.tudursvehiclemod.asset.*;
import com.example.tudursvehiclemod.client.*;
import com.example.tudursvehiclemod.client.render.*;
import com.example.tudursvehiclemod.entity.*;
import com.example.tudursvehiclemod.item.*;
import com.example.tudursvehiclemod.network.*;
import com.example.tudursvehiclemod.registry.*;
import com.google.gson.*;
import java.nio.file.*;
import java.util.*;
import launcher.*;
import net.fabricmc.fabric.api.client.networking.v1.*;
import net.fabricmc.fabric.api.client.rendering.v1.*;
import net.fabricmc.fabric.api.networking.v1.*;
import net.minecraft.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host boots the mod through both entrypoints from an empty game folder. */
class StartTest {
    private static Path dir;
    private static Launcher launcher;

    @BeforeAll
    static void boot() {
        dir = TestGame.newGameDir();
        launcher = TestGame.start(dir);
    }

    @AfterAll
    static void stop() {
        launcher.stop();
    }

    @Test
    void emptyGameFolderStartsWritesBothConfigsAndRunsTheCommand() throws Exception {
        launcher.tick(2);
        // Only the key sets are compared, so each file must hold a key for every serialized field
        // of its config class, whatever the values are.
        for (Object config : List.of(new VehicleModServerConfig(), new VehicleModConfig())) {
            String file = config instanceof VehicleModConfig ? "tudursvehiclemod.json" : "tudursvehiclemod-server.json";
            assertEquals(new Gson().toJsonTree(config).getAsJsonObject().keySet(),
                    JsonParser.parseString(Files.readString(dir.resolve("config").resolve(file))).getAsJsonObject().keySet());
        }
        assertNotNull(VehicleModClient.getConfig());
        // The mod's own ship definition is loaded at server start.
        assertTrue(VehicleRegistry.get(class_2960.method_60655("tudursvehiclemod", "ship")).isPresent());
        launcher.input("/statuseffects");
        // The output is passed as a supplier, so the whole log is built for the message only when
        // the check fails.
        assertTrue(launcher.output().contains("[chat] [tvm] Status effects: difficulty normal (the server config)"),
                launcher.output()::toString);
    }

    @Test
    void everyPartIsRegisteredOnItsSide() throws Exception {
        // Client-to-server payloads have a codec only in the C2S registry.
        for (class_8710.class_9154<?> id : List.of(StatusRepairPayload.ID, StandbyTogglePayload.ID,
                FireSupportActionPayload.ID, FarVehicleRequestPayload.ID)) {
            assertNotNull(PayloadTypeRegistry.playC2S().codec(id), id::toString);
            assertNull(PayloadTypeRegistry.playS2C().codec(id), id::toString);
            // Comparing booleans makes the check strict both ways: StandbyTogglePayload must have
            // no server receiver, and every other payload must have one.
            assertEquals(id != StandbyTogglePayload.ID, ServerPlayNetworking.receiver(id) != null, id::toString);
        }
        // Server-to-client payloads are the mirror case: a codec only in the S2C registry and a
        // client receiver for each.
        for (class_8710.class_9154<?> id : List.of(StatusEffectEventPayload.ID, DefinitionFingerprintPayload.ID,
                ServerSettingsSyncPayload.ID, FireSupportStatePayload.ID, FarVehicleSnapshotPayload.ID)) {
            assertNotNull(PayloadTypeRegistry.playS2C().codec(id), id::toString);
            assertNull(PayloadTypeRegistry.playC2S().codec(id), id::toString);
            assertNotNull(ClientPlayNetworking.receiver(id), id::toString);
        }
        assertNotNull(class_3929.provider(ModScreenHandlers.FIRE_SUPPORT_CENTER));
        assertNotNull(class_3929.provider(ModScreenHandlers.VEHICLE_CONVERTER));
        // Every entity type the mod registers has a renderer.
        for (var field : ModEntityTypes.class.getFields()) {
            assertNotNull(EntityRendererRegistry.get((class_1299<?>) field.get(null)), field::getName);
        }
        assertNotNull(EntityModelLayerRegistry.get(DummyPilotModelLayers.DUMMY_PILOT));
        for (class_1299<? extends class_1309> type : List.of(ModEntityTypes.DUMMY_PILOT,
                ModEntityTypes.CARRIER_RUNWAY_PLATFORM, ModEntityTypes.FIRE_SUPPORT_GUNNER)) {
            assertNotNull(class_5135.method_26873(type));
        }
        class_2960 center = class_2960.method_60655("tudursvehiclemod", "fire_support_center");
        // The block and its block entity type share one id, and each registry lookup must return
        // the very same object.
        assertSame(ModBlocks.FIRE_SUPPORT_CENTER, class_7923.field_41175.method_10223(center));
        assertSame(ModBlockEntities.FIRE_SUPPORT_CENTER, class_7923.field_41181.method_10223(center));
        assertNotNull(class_7923.field_49658.method_10221(ModComponents.FIRE_SUPPORT_LINK));

        // The entity load hook feeds the vehicle tracker.
        ShipEntity ship = new ShipEntity(ModEntityTypes.SHIP, launcher.world());
        launcher.world().method_8649(ship);
        assertTrue(VehicleContacts.loadedIn(launcher.world()).contains(ship));
    }
}
