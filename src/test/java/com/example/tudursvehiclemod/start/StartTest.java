package com.example.tudursvehiclemod.start;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.asset.VehicleRegistry;
import com.example.tudursvehiclemod.client.VehicleModClient;
import com.example.tudursvehiclemod.client.VehicleModConfig;
import com.example.tudursvehiclemod.client.render.DummyPilotModelLayers;
import com.example.tudursvehiclemod.entity.LoadedProjectiles;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.entity.VehicleContacts;
import com.example.tudursvehiclemod.item.ModComponents;
import com.example.tudursvehiclemod.network.*;
import com.example.tudursvehiclemod.registry.*;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import launcher.Launcher;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1676;
import net.minecraft.class_3218;
import net.minecraft.class_9222;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3929;
import net.minecraft.class_5135;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: the host boots the mod through both entrypoints from an empty game folder. */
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

    static Set<String> keys(Object config) {
        return new Gson().toJsonTree(config).getAsJsonObject().keySet();
    }

    static Set<String> fileKeys(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().keySet();
    }

    @Test
    void emptyGameFolderStartsWritesBothConfigsAndRunsTheCommand() throws IOException {
        launcher.tick(2);
        assertEquals(keys(new VehicleModServerConfig()), fileKeys(dir.resolve("config/tudursvehiclemod-server.json")));
        assertEquals(keys(new VehicleModConfig()), fileKeys(dir.resolve("config/tudursvehiclemod.json")));
        assertNotNull(VehicleModClient.getConfig());
        // The mod's own ship definition is loaded at server start.
        assertTrue(VehicleRegistry.get(class_2960.method_60655("tudursvehiclemod", "ship")).isPresent());
        launcher.input("/statuseffects");
        assertTrue(launcher.output().contains("[chat] [tvm] Status effects: difficulty normal (the server config)"),
                launcher.output()::toString);
    }

    @Test
    void repairKeyReachesTheRiddenVehicleAndItsAnswerIsShown() {
        class_304 key = KeyBindingHelper.keyBindings().stream()
                .filter(k -> k.method_1431().equals("key.tudursvehiclemod.status_repair")).findFirst().orElseThrow();
        // Not riding: the press is used up and nothing is sent.
        key.press();
        launcher.tick(2);
        ShipEntity ship = new ShipEntity(ModEntityTypes.SHIP, launcher.world());
        launcher.world().method_8649(ship);
        launcher.player().method_5873(ship, true);
        // The client's copy of the ship, as entity tracking would add it.
        ShipEntity clientShip = new ShipEntity(ModEntityTypes.SHIP, launcher.clientWorld());
        launcher.clientWorld().addEntity(clientShip);
        launcher.clientPlayer().method_5873(clientShip, true);
        key.press();
        launcher.tick(3);
        assertEquals(1, launcher.output().stream().filter("[action bar] Nothing to repair"::equals).count(),
                launcher.output()::toString);
        launcher.player().method_5848();
        launcher.clientPlayer().method_5848();
        ship.method_31472();
    }

    @Test
    void everyPartIsRegisteredOnItsSide() {
        for (class_8710.class_9154<?> id : List.of(StatusRepairPayload.ID, StandbyTogglePayload.ID,
                FireSupportActionPayload.ID, FarVehicleRequestPayload.ID)) {
            assertNotNull(PayloadTypeRegistry.playC2S().codec(id), id::toString);
            assertNull(PayloadTypeRegistry.playS2C().codec(id), id::toString);
            assertEquals(id != StandbyTogglePayload.ID, ServerPlayNetworking.receiver(id) != null, id::toString);
        }
        for (class_8710.class_9154<?> id : List.of(StatusEffectEventPayload.ID, DefinitionFingerprintPayload.ID,
                ServerSettingsSyncPayload.ID, FireSupportStatePayload.ID, FarVehicleSnapshotPayload.ID)) {
            assertNotNull(PayloadTypeRegistry.playS2C().codec(id), id::toString);
            assertNull(PayloadTypeRegistry.playC2S().codec(id), id::toString);
            assertNotNull(ClientPlayNetworking.receiver(id), id::toString);
        }
        assertNotNull(class_3929.provider(ModScreenHandlers.FIRE_SUPPORT_CENTER));
        assertNotNull(class_3929.provider(ModScreenHandlers.VEHICLE_CONVERTER));
        for (class_1299<?> type : List.of(ModEntityTypes.VEHICLE_PROJECTILE, ModEntityTypes.VEHICLE_MODEL_PROJECTILE,
                ModEntityTypes.DUMMY_PILOT, ModEntityTypes.FIRE_SUPPORT_GUNNER)) {
            assertNotNull(EntityRendererRegistry.get(type), type::toString);
        }
        assertNotNull(EntityModelLayerRegistry.get(DummyPilotModelLayers.DUMMY_PILOT));
        assertNotNull(class_5135.method_26873(ModEntityTypes.DUMMY_PILOT));
        assertNotNull(class_5135.method_26873(ModEntityTypes.CARRIER_RUNWAY_PLATFORM));
        assertNotNull(class_5135.method_26873(ModEntityTypes.FIRE_SUPPORT_GUNNER));
        assertSame(ModBlocks.FIRE_SUPPORT_CENTER, class_7923.field_41175.method_10223(id("fire_support_center")));
        for (String item : List.of("fire_support_center", "fire_support_designator", "drone_control_stick",
                "drone_route_book", "vehicle_converter")) {
            assertTrue(class_7923.field_41178.method_10250(id(item)), item);
        }
        assertSame(ModBlockEntities.FIRE_SUPPORT_CENTER, class_7923.field_41181.method_10223(id("fire_support_center")));
        assertSame(ModComponents.FIRE_SUPPORT_LINK, class_7923.field_49658.method_10223(id("fire_support_link")));
        for (String entity : List.of("ship", "aircraft", "helicopter", "submarine", "static_emplacement", "vehicle_projectile",
                "vehicle_model_projectile", "dummy_pilot", "carrier_runway_platform", "fire_support_gunner")) {
            assertTrue(class_7923.field_41177.method_10250(id(entity)), entity);
        }

        // Entity load / unload hooks feed the vehicle and projectile trackers.
        ShipEntity ship = new ShipEntity(ModEntityTypes.SHIP, launcher.world());
        launcher.world().method_8649(ship);
        assertTrue(VehicleContacts.loadedIn(launcher.world()).contains(ship));
        // A vanilla projectile, such as an arrow.
        class_1676 round = new class_1676(class_1299.class_1300.<class_1676>method_5903(null, class_1311.field_17715).method_5905(null), launcher.world()) {
            protected void method_5693(class_9222.class_9223 builder) {
            }

            protected void method_5749(class_11368 view) {
            }

            protected void method_5652(class_11372 view) {
            }

            public boolean method_64397(class_3218 world, class_1282 source, float amount) {
                return false;
            }
        };
        launcher.world().method_8649(round);
        assertTrue(LoadedProjectiles.any(launcher.world()));
        round.method_31472();
        ship.method_31472();
        assertFalse(LoadedProjectiles.any(launcher.world()));
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("tudursvehiclemod", path);
    }
}
