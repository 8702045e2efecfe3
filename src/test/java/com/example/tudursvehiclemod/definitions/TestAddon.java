/*
 * Builds a fresh game folder holding one addon under addons/testaddon, with jet and boat
 * definitions, a rocket weapon and two OBJ models. It also starts a game while capturing its
 * standard error output. Both definition tests call write first, add their own files under the
 * returned folder, and then start.
 */
package com.example.tudursvehiclemod.definitions;

import com.example.tudursvehiclemod.TestGame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import launcher.Launcher;

/** An addon with two vehicles (the jet has landing gear reaching 0.5 below its body) and one weapon. */
final class TestAddon {
    /**
     * The addon's asset root, relative to the game folder; callers append paths to it to add files
     * to the same addon.
     */
    static final String DIR = "addons/testaddon/assets/testpack/";

    private TestAddon() {
    }

    static Path write() {
        Path game = TestGame.newGameDir();
        TestGame.write(game, DIR + "vehicles/jet.json", """
                {"name": "Jet", "model": "testpack:models/jet.obj", "max_speed": 1.25,
                 "roll_rate": 30, "max_roll": 60, "roll_response": 0.2, "status_effect_chance": 0.5,
                 "toggle_parts": [{"part": "gear", "trigger": "landing_gear", "angle": 90, "child_parts": "wheel"}],
                 "elevator_parts": [{"part": "elevator", "max_angle": 20}],
                 "weapons": [{"weapon_name": "rocket", "weapon_type": "rocket", "ammo": 4}]}""");
        TestGame.write(game, DIR + "vehicles/boat.json", """
                {"model": "testpack:models/boat.obj", "max_speed": 0.3, "max_health": 150}""");
        TestGame.write(game, DIR + "weapons/rocket.json", "{\"damage\": 12, \"explosion_power\": 2}");
        // The body's vertices have a lowest y of 0 and the gear's lowest y is -0.5, so the gear
        // reaches 0.5 below the body.
        TestGame.write(game, DIR + "models/jet.obj", """
                o body
                v -1 0 -1
                v 1 0 -1
                v 1 1 1
                f 1 2 3
                o gear
                v 0 -0.5 0
                v 0.1 -0.5 0
                v 0 0 0
                f 4 5 6
                """);
        // A single triangle with no "o" line.
        TestGame.write(game, DIR + "models/boat.obj", "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        return game;
    }

    /** Starts the game and returns it with what was logged (slf4j-simple writes to System.err) during the start. */
    static Launcher start(Path game, StringBuilder log) {
        // The current stream is kept so that it is restored even if the start throws.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            return TestGame.start(game);
        } finally {
            System.setErr(err);
            // Appended after the stream is restored, so output printed after the start is not
            // captured.
            log.append(captured);
        }
    }
}
