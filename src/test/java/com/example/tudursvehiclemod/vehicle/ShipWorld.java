/*
 * Builds the game the ship tests share. It writes an addon boat definition and, optionally, a
 * server config file, starts the game, then places water and stone blocks directly in the server
 * world. spawn and driveForward act on the launcher it returns, and the caller owns that launcher
 * and must stop it.
 */
package com.example.tudursvehiclemod.vehicle;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import java.nio.file.Path;

import launcher.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;

/** A game with an addon boat definition, a water pool (surface at 62 + 8/9) and a stone pad at y 70 near x, z 100. */
final class ShipWorld {
    /**
     * The y at which a floating ship rests on the one-layer pool placed at y 62. The float test
     * checks against it, and SpeedScalingSyncTest spawns ships right at it.
     */
    static final double SURFACE = 62 + 8.0 / 9.0;

    private ShipWorld() {
    }

    static Launcher start(String serverConfig) {
        Path dir = TestGame.newGameDir();
        // The boat is 3 wide and has two seats, seat 0 at its centre and seat 1 one block aft. Its
        // single damage zone, 1 deep and centred 1.5 forward at the bow, doubles hits with a floor
        // of 5.
        TestGame.write(dir, "addons/boats/assets/testns/vehicles/boat.json", """
                {"name": "Boat", "model": "testns:models/boat.obj", "width": 3, "height": 1.5,
                 "max_health": 40, "max_fuel": 200, "max_speed": 0.4, "turn_speed": 3,
                 "seats": [{"x": 0, "y": 0.5, "z": 0}, {"x": 0, "y": 0.5, "z": -1}],
                 "damage_zones": [{"center": [0, 0.5, 1.5], "size": [3, 1, 1], "damage_factor": 2, "min_damage": 5}]}""");
        // Null writes no server config file at all.
        if (serverConfig != null) TestGame.write(dir, "config/tudursvehiclemod-server.json", serverConfig);
        Launcher launcher = TestGame.start(dir);
        // A 21 by 61 sheet of water at y 62. It reaches z 50 so a ship driving toward +Z has room
        // to run.
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 50; z++) {
                launcher.world().method_8652(new class_2338(x, 62, z), class_2246.field_10382.method_9564(), 3);
            }
        }
        // A 5 by 5 stone pad at y 70, well away from the water, for the falling check.
        for (int x = 99; x <= 103; x++) {
            for (int z = 99; z <= 103; z++) {
                launcher.world().method_8652(new class_2338(x, 70, z), class_2246.field_10340.method_9564(), 3);
            }
        }
        return launcher;
    }

    /** Spawns a boat facing +Z at that point, as a new entity of the ship type. */
    static ShipEntity spawn(Launcher launcher, double x, double y, double z) {
        ShipEntity ship = new ShipEntity(ModEntityTypes.SHIP, launcher.world());
        ship.setVehicleDefinitionId(class_2960.method_12829("testns:boat"));
        ship.method_5808(x, y, z, 0F, 0F);
        launcher.world().method_8649(ship);
        return ship;
    }

    /** The player uses the ship (taking the first free seat) and holds forward for the given ticks. */
    static void driveForward(Launcher launcher, ShipEntity ship, int ticks) {
        ship.method_5688(launcher.player(), class_1268.field_5808);
        launcher.player().field_6250 = 1F;
        launcher.tick(ticks);
        // Forward input is cleared so later ticks do not keep driving.
        launcher.player().field_6250 = 0F;
    }
}
