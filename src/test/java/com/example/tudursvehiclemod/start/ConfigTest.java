package com.example.tudursvehiclemod.start;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.*;
import com.example.tudursvehiclemod.client.*;
import com.example.tudursvehiclemod.entity.*;
import com.example.tudursvehiclemod.network.*;
import com.example.tudursvehiclemod.registry.*;
import com.google.gson.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import launcher.*;
import net.fabricmc.fabric.api.networking.v1.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2 and 3: edited config files are read at start, missing keys come back, unknown keys stay. */
class ConfigTest {
    private static Path dir;
    private static Launcher launcher;

    @BeforeAll
    static void boot() {
        dir = TestGame.newGameDir();
        // The config classes fix their paths when first loaded, so the files are written by hand: each
        // misses keys (projectileForcedChunkLimit, farVehicleRenderDistance, ...) and has an unknown one.
        TestGame.write(dir, "config/tudursvehiclemod-server.json", "{\"vehicleSpeedMultiplier\": 2.0,"
                + " \"vehicleSpeedMultiplierByType\": {\"ship\": 0.5}, \"someFutureSetting\": 7}");
        TestGame.write(dir, "config/tudursvehiclemod.json",
                "{\"statusEffectChatNotification\": false, \"someFutureSetting\": \"x\"}");
        launcher = TestGame.start(dir);
        launcher.tick(2);
    }

    @AfterAll
    static void stop() {
        launcher.stop();
    }

    static JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(file))).getAsJsonObject();
    }

    @Test
    void serverConfigIsCompletedAndItsValuesReachTheClient() throws IOException {
        JsonObject file = read("tudursvehiclemod-server.json");
        assertEquals(300, file.get("projectileForcedChunkLimit").getAsInt());
        assertEquals(7, file.get("someFutureSetting").getAsInt());
        assertEquals(2.0, file.get("vehicleSpeedMultiplier").getAsDouble());
        assertEquals(300, VehicleModServerConfig.get().projectileForcedChunkLimit);
        // The speed settings went to the client on join.
        VehicleSpeedScaling.Settings synced = VehicleSpeedScaling.settings(launcher.clientWorld());
        assertEquals(2.0F, synced.common());
        assertEquals(0.5F, synced.forType(ModEntityTypes.SHIP));
        assertEquals(2.0F, synced.forType(ModEntityTypes.AIRCRAFT));
    }

    @Test
    void clientConfigIsCompletedHeldAndRead() throws IOException {
        JsonObject file = read("tudursvehiclemod.json");
        assertEquals(2048, file.get("farVehicleRenderDistance").getAsInt());
        assertEquals("x", file.get("someFutureSetting").getAsString());
        assertFalse(VehicleModClient.getConfig().statusEffectChatNotification);
        // Chat notifications are off: an inflicted effect prints nothing, a repair answer still shows.
        ServerPlayNetworking.send(launcher.player(), new StatusEffectEventPayload(0, 0, 1, 0, 0, ""));
        ServerPlayNetworking.send(launcher.player(), new StatusEffectEventPayload(10, -1, 0, 0, 0, ""));
        launcher.tick(2);
        assertEquals(List.of("[action bar] Nothing to repair"), launcher.output());
    }
}
