/*
 * Starts one game on hand-written, partial config files and checks, both on disk and in the loaded
 * config objects, three things: values given in the files are kept, absent keys are filled in with
 * defaults, and keys the config classes do not know survive the rewrite. boot runs once before all
 * tests and stop once after them, so both tests read the same started game and the same files.
 */
package com.example.tudursvehiclemod.start;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.*;
import com.example.tudursvehiclemod.client.*;
import com.google.gson.*;
import java.io.*;
import java.nio.file.*;
import launcher.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Edited config files are read at start, missing keys come back, unknown keys stay. */
class ConfigTest {
    private static Path dir;
    private static Launcher launcher;

    @BeforeAll
    static void boot() {
        dir = TestGame.newGameDir();
        // The config classes fix their paths when first loaded, so the files are written by hand: each
        // misses keys (projectileForcedChunkLimit, farVehicleRenderDistance, ...) and has an unknown one.
        TestGame.write(dir, "config/tudursvehiclemod-server.json", "{\"vehicleSpeedMultiplier\": 2.0, \"someFutureSetting\": 7}");
        TestGame.write(dir, "config/tudursvehiclemod.json",
                "{\"statusEffectChatNotification\": false, \"someFutureSetting\": \"x\"}");
        launcher = TestGame.start(dir);
    }

    @AfterAll
    static void stop() {
        launcher.stop();
    }

    /**
     * Parses the file fresh from disk on each call, so the assertions see what the start wrote
     * back.
     */
    static JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(file))).getAsJsonObject();
    }

    @Test
    void serverConfigIsCompletedAndRead() throws IOException {
        JsonObject file = read("tudursvehiclemod-server.json");
        // The written file has no projectileForcedChunkLimit, so 300 can only be the default that
        // the start filled in.
        assertEquals(300, file.get("projectileForcedChunkLimit").getAsInt());
        assertEquals(7, file.get("someFutureSetting").getAsInt());
        assertEquals(2.0, file.get("vehicleSpeedMultiplier").getAsDouble());
        assertEquals(300, VehicleModServerConfig.get().projectileForcedChunkLimit);
        assertEquals(2.0, VehicleModServerConfig.get().vehicleSpeedMultiplier);
    }

    @Test
    void clientConfigIsCompletedHeldAndRead() throws IOException {
        JsonObject file = read("tudursvehiclemod.json");
        // The client file likewise gains farVehicleRenderDistance, while its own false flag and
        // unknown key are kept.
        assertEquals(2048, file.get("farVehicleRenderDistance").getAsInt());
        assertEquals("x", file.get("someFutureSetting").getAsString());
        assertFalse(VehicleModClient.getConfig().statusEffectChatNotification);
    }
}
