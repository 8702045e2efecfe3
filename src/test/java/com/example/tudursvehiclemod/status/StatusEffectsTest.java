/*
 * Exercises vehicle status effects end to end, with a fresh game folder for each test. It covers
 * the /statuseffects command and its per-world file, effects inflicted by hits, damage over time,
 * self-recovery, saving and loading, manual repair with the key binding and iron ingots, and the
 * difficulty presets. boot writes a small addon (a one-seat boat and two weapons), starts the game
 * and spawns the vehicle. run and ticks return only the output lines added during that call, so
 * each assertion sees just its own messages. The game is stopped after every test, even one that
 * fails.
 */
package com.example.tudursvehiclemod.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.client.VehicleModClient;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;
import com.example.tudursvehiclemod.entity.status.StatusEffectDifficulty;
import com.example.tudursvehiclemod.entity.status.StatusEffectSettings;
import com.example.tudursvehiclemod.entity.status.StatusEffectType;
import com.example.tudursvehiclemod.entity.status.StatusEffectValues;
import com.example.tudursvehiclemod.entity.status.VehicleStatusEffects;
import com.example.tudursvehiclemod.registry.ModEntityTypes;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import launcher.Launcher;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3730;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StatusEffectsTest {
    /**
     * The path is relative to the game folder; "/statuseffects world <id>" creates this file and
     * "world reset" deletes it.
     */
    private static final String WORLD_FILE = "world/data/tudursvehiclemod_status_effects.json";
    /**
     * JUnit creates a new instance for each test method, so each test gets its own new game
     * folder.
     */
    private final Path dir = TestGame.newGameDir();
    private Launcher game;
    private AbstractVehicleEntity vehicle;

    @AfterEach
    void stop() {
        // game is null when a test never booted, as in presets, or already stopped the game
        // itself, as in commandJob.
        if (game != null) game.stop();
    }

    /** Boots with a one-seat boat addon; the player rides a boat standing still on a stone pad. */
    private void boot(boolean riding) {
        TestGame.write(dir, "addons/a/assets/t/vehicles/boat.json", "{\"name\":\"Boat\","
                + "\"model\":\"t:models/boat.obj\",\"max_health\":100,\"max_fuel\":50,\"seats\":[{\"x\":0,\"y\":1,\"z\":0}]}");
        TestGame.write(dir, "addons/a/assets/t/models/boat.obj", "o hull\nv 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        // dud has a status effect chance of 0 and sure a chance of 1, which lets a hit test tell
        // the weapon's chance apart from the difficulty's chances.
        TestGame.write(dir, "addons/a/assets/t/weapons/dud.json", "{\"effects\": {\"status_effect_chance\": 0}}");
        TestGame.write(dir, "addons/a/assets/t/weapons/sure.json", "{\"effects\": {\"status_effect_chance\": 1}}");
        game = TestGame.start(dir);
        // Fills a 7 by 7 square, -3 to 3 on both axes, at y 63, just below the vehicle placed at y
        // 64.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) game.world().method_8652(new class_2338(x, 63, z), class_2246.field_10340.method_9564(), 3);
        }
        vehicle = spawn(game.world());
        vehicle.method_5814(0, 64, 0);
        if (!riding) return;
        // A repair press while not riding is used up: nothing is sent, then or once riding.
        assertEquals(List.of(), pressRepair());
        assertTrue(game.player().method_5873(vehicle, true, true));
        assertEquals(List.of(), ticks(2));
    }

    private static AbstractVehicleEntity spawn(net.minecraft.class_1937 world) {
        // Every test vehicle is a SHIP entity given the addon's t:boat definition before it is
        // added, so its maximum health of 100 comes from boat.json.
        AbstractVehicleEntity v = ModEntityTypes.SHIP.method_5883(world, class_3730.field_52444);
        v.setVehicleDefinitionId(class_2960.method_60655("t", "boat"));
        world.method_8649(v);
        return v;
    }

    private List<String> run(String... commands) {
        // The output size is recorded first so only lines added by these commands and the
        // following tick are returned; List.copyOf detaches the result from the live output list.
        int from = game.output().size();
        for (String command : commands) game.input(command);
        // Lines sent as payloads arrive with the next tick.
        game.tick();
        return List.copyOf(game.output().subList(from, game.output().size()));
    }

    private List<String> ticks(int n) {
        int from = game.output().size();
        game.tick(n);
        return List.copyOf(game.output().subList(from, game.output().size()));
    }

    private List<String> pressRepair() {
        // Finds the binding by its translation key; orElseThrow fails the test if no such binding
        // was registered.
        class_304 key = KeyBindingHelper.keyBindings().stream()
                .filter(k -> k.method_1431().equals("key.tudursvehiclemod.status_repair")).findFirst().orElseThrow();
        key.press();
        return ticks(3);
    }

    private float health() {
        // Health is read back as text from the saved data; an absent Health entry gives "" and
        // parseFloat throws.
        return Float.parseFloat(vehicle.saveData().method_68564("Health", ""));
    }

    private static class_1792 iron() {
        return class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "iron_ingot"));
    }

    private int ingots() {
        return game.player().method_31548().method_18861(iron());
    }

    /** A round of that weapon, as it is loaded with its world. */
    private VehicleProjectileEntity round(String weapon) {
        VehicleProjectileEntity round = new VehicleProjectileEntity(ModEntityTypes.VEHICLE_PROJECTILE, game.world());
        class_2487 saved = new class_2487();
        saved.method_10582("Weapon", weapon);
        round.loadData(saved);
        return round;
    }

    private VehicleStatusEffects effects() {
        return vehicle.tudursvehiclemod$getStatusEffects();
    }

    @Test
    void commandJob() throws Exception {
        boot(false);
        Path file = dir.resolve(WORLD_FILE);
        assertEquals(List.of("[chat] [tvm] Status effects: difficulty normal (the server config)"), run("/statuseffects"));
        // Three commands give three lines in order: setting hard writes the file, the status line
        // then names the world's own settings, and an unknown id lists the six valid ids.
        assertEquals(List.of("[chat] [tvm] This world's status effect difficulty is now hard (" + file + ")",
                "[chat] [tvm] Status effects: difficulty hard (this world's own settings)",
                "[chat] [tvm] Unknown difficulty: bogus (casual, easy, normal, hard, realistic, custom)"),
                run("/statuseffects world hard", "/statuseffects", "/statuseffects world bogus"));
        assertTrue(Files.exists(file));
        // The file is edited on disk and read again by reload, which now reports easy.
        Files.writeString(file, Files.readString(file).replace("\"hard\"", "\"easy\""));
        assertEquals(List.of("[chat] [tvm] Status effects: difficulty easy (this world's own settings)"), run("/statuseffects reload"));
        // An unknown id in the file degrades to normal.
        Files.writeString(file, "{\"difficulty\": \"nightmare\"}");
        assertEquals(List.of("[chat] [tvm] Status effects: difficulty normal (this world's own settings)"), run("/statuseffects reload"));
        assertEquals(List.of("[chat] [tvm] This world's own status effect settings were removed: the server config's apply (normal)",
                "[chat] [tvm] Status effects: difficulty normal (the server config)"), run("/statuseffects world reset", "/statuseffects"));
        assertFalse(Files.exists(file));
        // Inflicting and clearing both require riding a vehicle; an unknown effect name answers
        // with the four effect ids.
        assertEquals(List.of("[chat] [tvm] Get into a vehicle first.", "[chat] [tvm] Get into a vehicle first.",
                "[chat] [tvm] Unknown status effect (fire, flooding, engine_failure, fuel_leak)"),
                run("/statuseffects inflict fire 2", "/statuseffects clear", "/statuseffects inflict bogus 2"));

        assertTrue(game.player().method_5873(vehicle, true, true));
        // Severity 2 is shown as "serious"; the later lines show 1 as "minor" and 3 as "critical".
        assertEquals(List.of("[chat] Your vehicle is hit: Fire (serious)"), run("/statuseffects inflict fire 2"));
        // The per-world settings stop with the server.
        run("/statuseffects world realistic");
        assertEquals(StatusEffectDifficulty.REALISTIC, StatusEffectSettings.difficulty());
        // The difficulty is read after the game has stopped; game is set to null so the AfterEach
        // hook does not stop it a second time.
        game.stop();
        game = null;
        assertEquals(StatusEffectDifficulty.NORMAL, StatusEffectSettings.difficulty());
    }

    @Test
    void vehicleEffectsJob() {
        boot(true);
        assertEquals(List.of("[chat] Your vehicle is hit: Fire (serious)"), run("/statuseffects inflict fire 2"));
        float start = health();
        ticks(100);
        // Fire at severity 2 burns 0.008 of the max health (100) a second.
        assertEquals(start - 4F, health(), 0.01F);
        // The fire recovers by itself within the next 300 ticks, that is, no later than 20 s after
        // it was inflicted, with no repair press.
        assertEquals(List.of("[chat] Recovered by itself: Fire (serious)"), ticks(300));
        float after = health();
        ticks(40);
        assertEquals(after, health());

        run("/statuseffects inflict engine_failure 3", "/statuseffects inflict fuel_leak 1");
        // The effects are stored in the vehicle's saved data: clearing and then loading the
        // earlier tag brings back both effects with their severities.
        class_2487 saved = vehicle.saveData();
        assertEquals(List.of("[chat] [tvm] Status effects cleared."), run("/statuseffects clear"));
        assertTrue(effects().isEmpty());
        vehicle.loadData(saved);
        assertEquals(3, effects().severityOf(StatusEffectType.ENGINE_FAILURE));
        assertEquals(1, effects().severityOf(StatusEffectType.FUEL_LEAK));

        // Hard: a critical effect takes ten seconds and three ingots.
        run("/statuseffects world hard");
        assertEquals(List.of("[action bar] Not enough item.minecraft.iron_ingot to repair (1 needed)"), pressRepair());
        game.player().method_31548().method_7394(new class_1799(iron(), 5));
        // Hard manual repair takes 3, 6 and 10 s for severities 1, 2 and 3, so the critical engine
        // failure makes the countdown 10 s.
        assertEquals(List.of("[action bar] Repairing 2 effect(s), 10 s left; hold still"), pressRepair());
        // 60 ticks is 3 s, the minor fuel leak's time, so it finishes first.
        assertEquals(List.of("[chat] Repaired: Fuel leak (minor)"), ticks(60));
        assertEquals(List.of("[chat] Repaired: Engine failure (critical)",
                "[action bar] Repaired 2 effect(s) (used item.minecraft.iron_ingot x4)"), ticks(140));
        assertTrue(effects().isEmpty());
        assertEquals(1, ingots());

        // Engine failure caps the driver's throttle; without it the throttle rises.
        run("/statuseffects inflict engine_failure 3");
        game.player().field_6250 = 1F;
        ticks(10);
        assertEquals(0F, vehicle.getThrottle());
        run("/statuseffects clear");
        ticks(10);
        assertTrue(vehicle.getThrottle() > 0F);

        // Flooding slows the vehicle, on the client's copy as well.
        run("/statuseffects inflict flooding 2");
        // Looks up the entity with the same id in the client world, so the comparison covers the
        // value that reached the client.
        AbstractVehicleEntity copy = (AbstractVehicleEntity) game.clientWorld().method_8469(vehicle.method_5628());
        assertTrue(vehicle.tudursvehiclemod$getStatusSpeedMultiplier() < 1F);
        assertEquals(vehicle.tudursvehiclemod$getStatusSpeedMultiplier(), copy.tudursvehiclemod$getStatusSpeedMultiplier());
    }

    @Test
    void hitsRollSeverestFirstNeverLowerAndRaiseDamage() throws Exception {
        boot(true);
        // Custom chances: only fire, certain at the given levels.
        Path file = TestGame.write(dir, WORLD_FILE, "{\"difficulty\":\"custom\",\"custom\":{\"chances\":{\"fire\":[1,1,1]}}}");
        run("/statuseffects reload");
        var sources = game.world().method_48963();
        // Damage that is neither explosion nor projectile inflicts nothing.
        vehicle.method_64397(game.world(), new net.minecraft.class_1282(new net.minecraft.class_8110("generic", java.util.Set.of()), null, null), 10F);
        assertTrue(effects().isEmpty());
        // A round of a weapon whose status effect chance is 0 inflicts nothing; the same hit at 1 does.
        vehicle.method_64397(game.world(), sources.method_48811(round("dud"), null), 10F);
        assertTrue(effects().isEmpty());
        vehicle.method_64397(game.world(), sources.method_48811(round("sure"), null), 10F);
        assertEquals(3, effects().severityOf(StatusEffectType.FIRE));
        Files.writeString(file, "{\"difficulty\":\"custom\",\"custom\":{\"chances\":{\"fire\":[1,0,0]}}}");
        run("/statuseffects reload");
        float before = health();
        // A projectile hit rolls level 1 but never lowers the critical fire; critical takes 1.25x damage.
        vehicle.method_64397(game.world(), sources.method_48811(null, null), 10F);
        assertEquals(3, effects().severityOf(StatusEffectType.FIRE));
        // 10 damage x 1.25 for the critical fire = 12.5 health lost.
        assertEquals(before - 12.5F, health(), 0.001F);
        // Only the severest effect's multiplier counts (1.25, not 1.1 x 1.25).
        run("/statuseffects clear", "/statuseffects inflict fire 2", "/statuseffects inflict engine_failure 3");
        before = health();
        vehicle.method_64397(game.world(), sources.method_48811(null, null), 10F);
        // Serious fire's 1.1 is ignored because engine failure 3 is the severest, so again 10 x
        // 1.25 = 12.5 rather than 13.75.
        assertEquals(before - 12.5F, health(), 0.001F);
        // The hit's roll of fire 1 leaves the serious fire at 2.
        assertEquals(2, effects().severityOf(StatusEffectType.FIRE));
    }

    @Test
    void repairOrderAndItemPool() {
        boot(true);
        game.player().method_31548().method_7394(new class_1799(iron(), 3));
        // Normal: repairs are instant. No auto-repair goes first, then the longest countdown.
        run("/statuseffects inflict fire 1", "/statuseffects inflict flooding 2", "/statuseffects inflict engine_failure 3");
        List<String> lines = pressRepair();
        assertEquals(List.of("[chat] Repaired: Engine failure (critical)",
                "[action bar] Repaired 1 effect(s) (used item.minecraft.iron_ingot x3); some effects left: not enough repair items"), lines);
        game.player().method_31548().method_7394(new class_1799(iron(), 2));
        assertEquals(List.of("[chat] Repaired: Flooding (serious)",
                "[action bar] Repaired 1 effect(s) (used item.minecraft.iron_ingot x2); some effects left: not enough repair items"),
                pressRepair());
        assertEquals(1, effects().severityOf(StatusEffectType.FIRE));
        // With no ingots left, the minor fire still needs 1.
        assertEquals(List.of("[action bar] Not enough item.minecraft.iron_ingot to repair (1 needed)"), pressRepair());

        // A critical effect needs the vehicle still; a moving vehicle repairs the milder ones only.
        run("/statuseffects inflict engine_failure 3");
        game.player().method_31548().method_7394(new class_1799(iron(), 1));
        vehicle.method_18799(new net.minecraft.class_243(1, 0, 0));
        List<String> moving = pressRepair();
        // contains is used, so other lines produced during the same ticks do not break the check.
        assertTrue(moving.contains("[action bar] Repaired 1 effect(s) (used item.minecraft.iron_ingot x1); some effects left: the vehicle was moving"), moving.toString());
        assertEquals(3, effects().severityOf(StatusEffectType.ENGINE_FAILURE));
        // The single ingot goes to the minor fire; the critical engine failure stays because the
        // vehicle was moving.
        assertEquals(0, effects().severityOf(StatusEffectType.FIRE));

        // Chat lines follow the client config; repair lines always show.
        VehicleModClient.getConfig().statusEffectChatNotification = false;
        try {
            assertEquals(List.of(), run("/statuseffects inflict fire 2"));
            // Serious fire needs 2 ingots and the player has none left, and this repair line still
            // appears with chat lines off.
            assertEquals(List.of("[action bar] Not enough item.minecraft.iron_ingot to repair (2 needed)"), pressRepair());
        } finally {
            VehicleModClient.getConfig().statusEffectChatNotification = true;
        }
    }

    @Test
    void presets() {
        // A freshly constructed StatusEffectValues holds the defaults the presets are compared
        // against; CUSTOM hands back the very object it is given.
        StatusEffectValues custom = new StatusEffectValues();
        assertSame(custom, StatusEffectDifficulty.CUSTOM.values(custom));
        StatusEffectValues casual = StatusEffectDifficulty.CASUAL.values(null);
        StatusEffectValues easy = StatusEffectDifficulty.EASY.values(null);
        StatusEffectValues hard = StatusEffectDifficulty.HARD.values(null);
        StatusEffectValues realistic = StatusEffectDifficulty.REALISTIC.values(null);
        for (StatusEffectType type : List.of(StatusEffectType.FIRE, StatusEffectType.FLOODING)) {
            // Compared with the defaults, casual sets chance 0, easy keeps level 1 and zeroes
            // levels 2 and 3, hard scales level 1 by 1.25, and realistic scales level 3 by 3.
            assertEquals(0.0, casual.chance(type, 1));
            assertEquals(custom.chance(type, 1), easy.chance(type, 1));
            assertEquals(0.0, easy.chance(type, 2) + easy.chance(type, 3));
            assertEquals(custom.chance(type, 1) * 1.25, hard.chance(type, 1), 1e-9);
            assertEquals(custom.chance(type, 3) * 3, realistic.chance(type, 3), 1e-9);
        }
        // Default self-recovery takes 10 s at severity 1 and 20 s at severity 2; -1 at severity 3
        // means a critical effect never recovers by itself.
        assertEquals(List.of(10, 20, -1), List.of(custom.autoRepairSeconds[0], custom.autoRepairSeconds[1], custom.autoRepairSeconds[2]));
        assertEquals(List.of(3, 6, 10), List.of(hard.manualRepairSeconds[0], hard.manualRepairSeconds[1], hard.manualRepairSeconds[2]));
        assertEquals(10, hard.autoRepairSeconds[0]);
        assertEquals(-1, realistic.autoRepairSeconds[0]);
        assertEquals(0, easy.manualRepairSeconds[2]);
        // Presets never share the constant's array.
        hard.manualRepairSeconds[0] = 99;
        assertEquals(3, StatusEffectDifficulty.HARD_MANUAL_REPAIR_SECONDS[0]);
        // byId ignores surrounding spaces and letter case, and returns null for an unknown id.
        assertEquals(StatusEffectDifficulty.HARD, StatusEffectDifficulty.byId(" Hard "));
        assertNull(StatusEffectDifficulty.byId("bogus"));
        // next from CUSTOM wraps around to CASUAL.
        assertEquals(StatusEffectDifficulty.CASUAL, StatusEffectDifficulty.CUSTOM.next());
    }
}
