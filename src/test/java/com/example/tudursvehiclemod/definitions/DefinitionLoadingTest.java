/*
 * Checks that a server start reads the test addon's vehicle and weapon JSON files into the
 * registries and lookup helpers, skips and logs a malformed file, and writes a measured
 * belly-landing offset to a generated record file. The first test starts the game twice on the
 * same folder to show that the record is reused when the model and gear are unchanged. The second
 * test adds competing addons to show three rules: the first addon by folder name wins a duplicate
 * id or weapon name, a broken weapon file is skipped, and a pinned offset overrides the measured
 * one. Only the log text printed during start is asserted on.
 */
package com.example.tudursvehiclemod.definitions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.asset.BellyLandingOffsets;
import com.example.tudursvehiclemod.asset.ElevatorParts;
import com.example.tudursvehiclemod.asset.PartLinks;
import com.example.tudursvehiclemod.asset.RollSettings;
import com.example.tudursvehiclemod.asset.StatusEffectChances;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.asset.VehicleRegistry;
import com.example.tudursvehiclemod.asset.WeaponStatsLoader;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.registry.ModEntityTypes;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import launcher.Launcher;
import net.minecraft.class_2960;
import org.junit.jupiter.api.Test;

/** Vehicle and weapon definitions read from the addon folders at server start. */
class DefinitionLoadingTest {
    /**
     * Ids of the addon's two vehicles, in the "testpack" namespace that matches the folder under
     * assets.
     */
    private static final class_2960 JET = class_2960.method_60655("testpack", "jet");
    private static final class_2960 BOAT = class_2960.method_60655("testpack", "boat");

    /**
     * Path, relative to the game folder, of the jet's measured-offset record, written in a
     * generated folder beside the addon's assets.
     */
    private static final String RECORD = "addons/testaddon/tudursvehiclemod-generated/testpack/vehicles/jet.belly-landing-offset.txt";

    @Test
    void serverStartLoadsAddonDefinitionsAndSkipsBrokenFiles() throws Exception {
        Path game = TestAddon.write();
        // JSON cut off before its closing brace, so parsing fails for this one file; loading must
        // skip it and go on with the rest.
        TestGame.write(game, TestAddon.DIR + "vehicles/broken.json", "{\"model\": \"testpack:models/boat.obj\",");
        StringBuilder log = new StringBuilder();
        Launcher launcher = TestAddon.start(game, log);
        try {
            // The addon's two vehicles and one weapon, plus the mod's built-in ship.
            assertTrue(log.toString().contains("Loaded 3 vehicle definition(s) and 1 weapon config(s) ("), log::toString);
            // The skip message names the absolute path, so the expected text resolves the same
            // relative path against the game folder.
            assertTrue(log.toString().contains("Skipped vehicle file " + game.resolve(TestAddon.DIR + "vehicles/broken.json")), log::toString);
            assertTrue(log.toString().contains("skipped 1 broken file(s)"), log::toString);

            VehicleDefinition jet = VehicleRegistry.get(JET).orElseThrow();
            assertEquals(1.25f, jet.maxSpeed());
            assertEquals("rocket", jet.weapons().getFirst().weaponName());
            assertEquals(4, jet.weapons().getFirst().ammo());
            assertEquals(150f, VehicleRegistry.get(BOAT).orElseThrow().maxHealth());
            // The three values come from roll_rate, max_roll and roll_response in jet.json; the
            // boat sets none of them, so it gets NONE.
            assertEquals(new RollSettings.Values(30f, 60f, 0.2f), RollSettings.of(JET));
            assertEquals(RollSettings.Values.NONE, RollSettings.of(BOAT));
            assertEquals(0.5f, StatusEffectChances.of(JET));
            assertEquals("elevator", ElevatorParts.of(JET).getFirst().part());
            // The jet's toggle part "gear" lists "wheel" in child_parts, so the wheel's parent is
            // the gear.
            assertEquals("gear", PartLinks.parentOfPart(JET, "wheel"));
            assertEquals(0.5f, BellyLandingOffsets.of(JET));
            // The boat gives no status_effect_chance, and 1 is what comes back for it.
            assertEquals(1f, StatusEffectChances.of(BOAT));
            assertEquals(12f, WeaponStatsLoader.get("rocket").damage());
            assertEquals(2f, WeaponStatsLoader.get("rocket").explosionPower());

            // A ship with no definition id of its own gets the built-in ship's definition.
            ShipEntity ship = new ShipEntity(ModEntityTypes.SHIP, launcher.world());
            assertEquals(VehicleRegistry.get(class_2960.method_60655("tudursvehiclemod", "ship")).orElseThrow(), ship.getDefinition());

            // The gear reaches from y 0 (the body's lowest point) down to -0.5.
            assertEquals("1\nsource parts\nmodel testpack:models/jet.obj\ngear gear\noffset 0.5\n", Files.readString(game.resolve(RECORD)));
        } finally {
            launcher.stop();
        }

        // A second start with the same model and gear reuses the record and leaves the file alone.
        Path file = game.resolve(RECORD);
        // A fixed old timestamp is stamped on the record; any rewrite during the second start
        // would replace it, so equality afterwards shows the file was not written.
        FileTime old = FileTime.fromMillis(946_684_800_000L);
        Files.setLastModifiedTime(file, old);
        // The second start's log is not checked, so it goes to a throwaway builder.
        launcher = TestAddon.start(game, new StringBuilder());
        try {
            assertEquals(old, Files.getLastModifiedTime(file));
        } finally {
            launcher.stop();
        }
    }

    @Test
    void addonOrderPinnedOffsetsAndBrokenWeaponFiles() {
        Path game = TestAddon.write();
        // Folder "aaa" sorts before "testaddon", so this rocket (damage 9) wins over the test
        // addon's rocket (damage 12).
        TestGame.write(game, "addons/aaa/assets/x/weapons/rocket.json", "{\"damage\": 9}");
        // A malformed weapon file; after it is skipped, only the name "rocket" is left, which is
        // why getAll has size 1.
        TestGame.write(game, "addons/aaa/assets/x/weapons/bad.json", "{\"damage\": }");
        // Folder "zzz" sorts after "testaddon", so this boat with max_health 999 loses and the
        // boat keeps 150.
        TestGame.write(game, "addons/zzz/assets/testpack/vehicles/boat.json", "{\"model\": \"testpack:models/boat.obj\", \"max_health\": 999}");
        // Uses the jet model with its gear, which would measure 0.5, but belly_landing_offset 2 is
        // pinned and must win.
        TestGame.write(game, TestAddon.DIR + "vehicles/pinned.json", "{\"model\": \"testpack:models/jet.obj\", \"belly_landing_offset\": 2,"
                + " \"toggle_parts\": [{\"part\": \"gear\", \"trigger\": \"landing_gear\"}]}");
        StringBuilder log = new StringBuilder();
        Launcher launcher = TestAddon.start(game, log);
        try {
            // The first addon by name keeps a weapon name; a broken weapon file is skipped and logged.
            assertEquals(9f, WeaponStatsLoader.get("rocket").damage());
            assertTrue(log.toString().contains("Skipped weapon file " + game.resolve("addons/aaa/assets/x/weapons/bad.json")), log::toString);
            assertEquals(1, WeaponStatsLoader.getAll().size());
            // The first addon by name keeps an id; a pinned belly-landing offset wins over the measured one.
            assertEquals(150f, VehicleRegistry.get(BOAT).orElseThrow().maxHealth());
            assertEquals(2f, BellyLandingOffsets.of(class_2960.method_60655("testpack", "pinned")));
        } finally {
            launcher.stop();
        }
    }
}
