/*
 * Writes a truncated server config and starts a game on it, then checks that the file is treated
 * as absent. The speed multiplier falls back to 1.0 both in the server config and in the scaling
 * the client world sees, and the file is replaced by the full default serialization.
 */
package com.example.tudursvehiclemod.start;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.*;
import com.example.tudursvehiclemod.entity.*;
import com.google.gson.*;
import java.nio.file.*;
import launcher.*;
import org.junit.jupiter.api.Test;

/** A server config that is not valid JSON falls back to the defaults. */
class MalformedServerConfigTest {
    @Test
    void malformedServerConfigFallsBackToDefaults() throws Exception {
        Path dir = TestGame.newGameDir();
        // The text stops after a comma with no closing brace, so it cannot parse as a JSON object.
        Path file = TestGame.write(dir, "config/tudursvehiclemod-server.json", "{\"vehicleSpeedMultiplier\": 3.0,");
        Launcher launcher = TestGame.start(dir);
        try {
            launcher.tick(2);
            assertEquals(1.0F, VehicleSpeedScaling.settings(launcher.clientWorld()).common());
            assertEquals(1.0, VehicleModServerConfig.get().vehicleSpeedMultiplier);
            // The defaults are written out in its place, every key listed.
            assertEquals(new Gson().toJsonTree(new VehicleModServerConfig()).getAsJsonObject(),
                    JsonParser.parseString(Files.readString(file)));
        } finally {
            launcher.stop();
        }
    }
}
