/*
 * Exercises the fire support center block entity in a running world. boot writes an addon with two
 * vehicles on one model, lays stone and places the center from the player's held item. The tests
 * bind drone control sticks to vehicles and put them in the center's unit slots. They drive the
 * center either through the client screen, where press clicks buttons by label, or directly
 * through act, which calls the block entity's action handler. Results are read from the encoded
 * state, the lines in game.output() and the entities in the world; every test boots its own game,
 * and stop runs after each one.
 */
package com.example.tudursvehiclemod.firesupport;

import static com.example.tudursvehiclemod.block.FireSupportCenterBlockEntity.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.block.FireSupportCenterBlockEntity;
import com.example.tudursvehiclemod.client.screen.FireSupportScreen;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.FireSupportGunnerEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;
import com.example.tudursvehiclemod.item.ModComponents;
import com.example.tudursvehiclemod.registry.ModEntityTypes;
import com.example.tudursvehiclemod.registry.ModItems;
import com.example.tudursvehiclemod.screen.FireSupportScreenHandler;

import java.nio.file.Path;
import java.util.UUID;

import launcher.Launcher;
import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The fire support center, driven from the launcher's world the way the game drives it. */
class FireSupportCenterTest {
    /**
     * The center sits at y 64, on top of the stone layer that boot lays at y 63.
     */
    static final class_2338 CENTER = new class_2338(0, 64, 0);
    /**
     * Shared gun settings: velocity 3, gravity 0.05 and a muzzle offset 1.5 up and 1 forward. The
     * trailing comma and space let further keys be spliced in after this text.
     */
    static final String GUN = "\"weapon_type\": \"machine_gun\", \"velocity\": 3, \"gravity\": 0.05, \"offsets\": [[0, 1.5, 1]], ";
    /**
     * Set by boot; stop assumes every test called boot first.
     */
    Launcher game;
    class_3222 player;
    FireSupportCenterBlockEntity center;

    @AfterEach
    void stop() {
        game.stop();
    }

    /** Boots with two addon vehicles, stone ground, and a center placed by the player standing next to it. */
    void boot() {
        Path dir = TestGame.newGameDir();
        String ns = "addons/test/assets/test/";
        TestGame.write(dir, ns + "models/boat.obj", "o hull\nv -1 0 -2\nv 1 0 -2\nv 1 1 2\nf 1 2 3\n");
        TestGame.write(dir, ns + "weapons/test_gun.json", "{\"damage\": 2}");
        TestGame.write(dir, ns + "vehicles/gunboat.json", "{\"name\": \"Gunboat\", \"model\": \"test:models/boat.obj\","
                + " \"seats\": [[0, 1, 0], [0, 1, 1]], \"weapons\": ["
                + "{\"weapon_name\": \"test_gun\", " + GUN + "\"seat_index\": 1, \"cooldown_ticks\": 5, \"aim_range\": {\"min_pitch\": -60, \"max_pitch\": 20}},"
                + "{\"weapon_name\": \"test_gun\", \"weapon_type\": \"cannon\", \"seat_index\": 1, \"aim_range\": {}},"
                + "{\"weapon_name\": \"test_gun\", \"weapon_type\": \"cas\", \"display_name\": \"Strike\", \"seat_index\": -1, \"velocity\": 3}]}");
        // One seat, 2 rounds of ammo, a 1-tick cooldown and yaw limited to -10..10, so a target
        // off to the side is out of its arc.
        TestGame.write(dir, ns + "vehicles/narrow.json", "{\"model\": \"test:models/boat.obj\", \"seats\": [[0, 1, 0]], \"weapons\": ["
                + "{\"weapon_name\": \"test_gun\", " + GUN + "\"ammo\": 2, \"cooldown_ticks\": 1, \"aim_range\": {\"min_yaw\": -10, \"max_yaw\": 10}}]}");
        game = TestGame.start(dir);
        // Stone at y 63 over x and z from -4 to 36 covers the center, both spawn points at x 20.5
        // and 30.5, and targets near z 20.
        for (int x = -4; x <= 36; x++) {
            for (int z = -4; z <= 36; z++) {
                game.world().method_8652(new class_2338(x, 63, z), class_2246.field_10340.method_9564(), 3);
            }
        }
        player = game.player();
        player.method_5808(0.5, 64, 2.5, 0, 0);
        hold(ModItems.FIRE_SUPPORT_CENTER);
        // Clicking the stone below CENTER places the center at CENTER, where the next line reads
        // it back.
        useOnBlock(CENTER.method_10069(0, -1, 0));
        center = (FireSupportCenterBlockEntity) game.world().method_8321(CENTER);
    }

    AbstractVehicleEntity spawn(String name, double x) {
        // Every test vehicle is a SHIP entity; its behaviour comes from the definition id set
        // next.
        AbstractVehicleEntity v = ModEntityTypes.SHIP.method_5883(game.world(), class_3730.field_52444);
        v.setVehicleDefinitionId(class_2960.method_60655("test", name));
        v.method_5808(x, 64, 0.5, 0, 0);
        game.world().method_8649(v);
        return v;
    }

    /** The server side of a right click on a block: the block's use unless sneaking with an item, then the item's. */
    class_1269 useOnBlock(class_2338 pos) {
        // The hit is at the block's center point; the player's own movement and looking play no
        // part in it.
        class_3965 hit = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (!player.method_5715()) {
            class_1269 r = game.world().method_8320(pos).method_55781(stack, game.world(), player, class_1268.field_5808, hit);
            // Any result other than field_5811 ends the click; otherwise, and always when
            // sneaking, the held item's use runs.
            if (r != class_1269.field_5811) return r;
        }
        return stack.method_7909().method_7884(new class_1838(player, class_1268.field_5808, hit));
    }

    class_1799 hold(class_1792 item) {
        // Replaces the main slot with a fresh stack, then returns whatever the main hand now
        // holds.
        player.method_5673(class_1304.field_6173, new class_1799(item));
        return player.method_5998(class_1268.field_5808);
    }

    /** A stick bound by using it on the vehicle. */
    class_1799 stickFor(AbstractVehicleEntity vehicle) {
        class_1799 stick = hold(ModItems.DRONE_CONTROL_STICK);
        // The stick links only by being used on the vehicle; any result other than field_5812
        // means no binding.
        assertEquals(class_1269.field_5812, vehicle.method_5688(player, class_1268.field_5808));
        return stick;
    }

    void useItem() {
        // Calls the held item's use directly, with no block involved.
        player.method_5998(class_1268.field_5808).method_7909().method_7836(game.world(), player, class_1268.field_5808);
    }

    /** Clicks the screen's button with that label, then lets the action and the new state pass. */
    void press(String label) {
        FireSupportScreen screen = (FireSupportScreen) game.client().field_1755;
        class_339 button = screen.method_25396().stream().filter(w -> w.method_25369().getString().equals(label)).findFirst().orElseThrow();
        // Clicks one pixel inside the button's top-left corner. Labels show the current state, so
        // a toggle is found by its present text, such as "Active: Off".
        assertTrue(screen.click(button.method_46426() + 1, button.method_46427() + 1));
        // Two ticks let the click reach the server and the new state come back to the screen.
        game.tick(2);
    }

    class_2487 shown() {
        // The state as the client screen handler last received it, not the server's own copy.
        return ((FireSupportScreen) game.client().field_1755).method_17577().tudursvehiclemod$getState();
    }

    String status(int unit) {
        // Reads the server-side state directly; a unit with no status reads as "".
        return center.tudursvehiclemod$encodeState(game.world()).method_68569("Units").method_68582(unit).method_68564("Status", "");
    }

    String last() {
        return game.output().getLast();
    }

    void act(int action, int a, int b, int c) {
        // a, b and c depend on the action; for ACTION_SET_RELATIVE they are x, y and z offsets
        // from the center.
        center.tudursvehiclemod$handleAction(game.world(), player, action, a, b, c);
    }

    @Test
    void screenUnitsAndActions() {
        boot();
        AbstractVehicleEntity vehicle = spawn("gunboat", 30.5);
        stickFor(vehicle);
        assertEquals(class_1269.field_5812, useOnBlock(CENTER));
        game.tick();
        FireSupportScreenHandler handler = (FireSupportScreenHandler) player.field_7512;
        assertInstanceOf(FireSupportScreen.class, game.client().field_1755);
        handler.method_7601(player, 34); // shift-click the stick from the hotbar into unit slot 0
        assertTrue(center.method_5438(0).method_7909() == ModItems.DRONE_CONTROL_STICK);
        game.tick(20);
        assertEquals("Gunboat", shown().method_68569("Units").method_68582(0).method_68564("Name", ""));

        FireSupportScreen screen = (FireSupportScreen) game.client().field_1755;
        ((class_342) screen.method_25396().get(9)).method_1852("20");
        press("Apply");
        assertArrayEquals(new int[] {0, 64, 20}, shown().method_10561("Target").orElseThrow());
        assertEquals("READY", shown().method_68569("Units").method_68582(0).method_68564("Status", ""));
        press("Active: Off");
        assertEquals("[action bar] Fire support started", last());
        game.tick(20);
        assertEquals("ENGAGING", shown().method_68569("Units").method_68582(0).method_68564("Status", ""));
        // The gunner takes seat 1, the seat_index of the gun.
        assertInstanceOf(FireSupportGunnerEntity.class, vehicle.tudursvehiclemod$getSeatOccupant(1));
        // A round flies from the vehicle (x 30) over the target point (0.5, 65, 20.5).
        class_1297 round = game.world().entities().stream().filter(e -> e instanceof VehicleProjectileEntity)
                .max(java.util.Comparator.comparingDouble(class_1297::method_23317)).orElseThrow();
        while (round.method_23317() > 0.5 && !round.method_31481()) game.tick();
        assertEquals(20.5, round.method_23321(), 1.5);
        assertEquals(65, round.method_23318(), 1.5);

        press("Active: On");
        assertEquals("[action bar] Fire support stopped", last());
        game.tick(40);
        // Within 40 ticks of stopping, every gunner has been removed from the world.
        assertTrue(game.world().entities().stream().noneMatch(e -> e instanceof FireSupportGunnerEntity));

        // Redstone control: power starts the center, losing it stops it.
        press("Redstone: Off");
        // Powers the block one step along +x from the center; the center turns active at once,
        // with no tick in between.
        game.world().setRedstonePower(CENTER.method_10069(1, 0, 0), 15);
        assertTrue(center.tudursvehiclemod$isActive());
        game.tick();
        assertInstanceOf(FireSupportGunnerEntity.class, vehicle.tudursvehiclemod$getSeatOccupant(1));
        game.world().setRedstonePower(CENTER.method_10069(1, 0, 0), 0);
        assertFalse(center.tudursvehiclemod$isActive());
        assertEquals("[action bar] Fire support stopped", last());
    }

    @Test
    void designatorRemoteControlAndSaving() {
        boot();
        AbstractVehicleEntity vehicle = spawn("gunboat", 30.5);
        // Puts a copy of the bound stick straight into unit slot 0, bypassing the screen.
        center.method_5447(0, stickFor(vehicle).method_7972());
        hold(ModItems.FIRE_SUPPORT_DESIGNATOR);
        useItem();
        assertEquals("[action bar] This designator is not linked to a center", last());
        // Sneaking makes useOnBlock skip the center's own use, so the designator's use links it
        // instead.
        player.method_5660(true);
        assertEquals(class_1269.field_5812, useOnBlock(CENTER));
        assertEquals("[action bar] Designator linked to the center at 0, 64, 0", last());
        player.method_5660(false);

        // Without sneaking, the click opens the center's screen.
        useOnBlock(CENTER);
        game.tick();
        press("Remote: Off");
        // Each press advances the mode shown on the button: Relative, then Waypoint, then
        // designator mode, which the saved state reads as DESIGNATOR.
        press("Mode: Relative");
        press("Mode: Waypoint");
        game.tick();
        // Remote control keeps chunk (0, 0), which holds the center, and chunk (1, 0), which holds
        // the vehicle at x 30.5 (30 >> 4 = 1), forced loaded.
        assertTrue(game.world().getForcedChunks().containsAll(java.util.List.of(new class_1923(0, 0), new class_1923(1, 0))));
        // A block ahead of the player gives the designator a point to hit 50 blocks from the
        // center along z.
        game.world().method_8652(new class_2338(0, 65, 50), class_2246.field_10340.method_9564(), 3);
        useItem();
        assertEquals("[action bar] Target set to 0, 65, 50 (50 blocks from the center)", last());
        assertArrayEquals(new int[] {0, 65, 50}, center.tudursvehiclemod$encodeState(game.world()).method_10561("Target").orElseThrow());

        press("Arc: Low");
        // "Arc: Low" switches to high arc, and "Auto" moves the weapon choice to the first gun,
        // "#1"; both must survive saving and loading.
        press("Auto");
        class_2487 saved = center.saveData();
        FireSupportCenterBlockEntity loaded = new FireSupportCenterBlockEntity(CENTER, game.world().method_8320(CENTER));
        // A fresh block entity loaded from the saved data must encode the same mode, arc and
        // weapon and save identical data.
        loaded.loadData(saved);
        class_2487 state = loaded.tudursvehiclemod$encodeState(game.world());
        assertEquals("DESIGNATOR", state.method_68564("Mode", ""));
        assertTrue(state.method_68566("HighArc", false));
        assertEquals("#1", state.method_68569("Units").method_68582(0).method_68564("Weapon", ""));
        assertEquals(saved, loaded.saveData());

        // Replacing the center's block releases every chunk it forced.
        game.world().method_8652(CENTER, class_2246.field_10124.method_9564(), 3);
        game.tick();
        assertTrue(game.world().getForcedChunks().isEmpty());
    }

    @Test
    void targetResolution() {
        boot();
        // A relative z of 99999 is clamped: the target comes out at z 4096.
        act(ACTION_SET_RELATIVE, 0, 0, 99999);
        assertArrayEquals(new int[] {0, 64, 4096}, center.tudursvehiclemod$encodeState(game.world()).method_10561("Target").orElseThrow());
        // Switches to waypoint mode, where with no route book there is no target to start on.
        act(ACTION_CYCLE_MODE, 0, 0, 0);
        act(ACTION_TOGGLE_ACTIVE, 0, 0, 0);
        assertEquals("[action bar] Fire support has no target", last());
        class_1799 book = hold(ModItems.DRONE_ROUTE_BOOK);
        useOnBlock(new class_2338(5, 63, 5));
        useOnBlock(new class_2338(10, 63, 10));
        player.method_5660(true);
        useOnBlock(new class_2338(20, 63, 20));
        center.method_5447(BOOK_SLOT, book.method_7972());
        // The resolved point is the top center of the clicked block: x and z plus 0.5, and y one
        // above the stone at 63.
        assertEquals(new class_243(20.5, 64, 20.5), center.tudursvehiclemod$resolveTarget());
        act(ACTION_STEP_WAYPOINT, -1, 0, 0);
        assertEquals(new class_243(25.5, 64, 25.5), center.tudursvehiclemod$resolveTarget());
        // Another cycle leaves waypoint mode for designator mode; with nothing designated,
        // resolveTarget returns null.
        act(ACTION_CYCLE_MODE, 0, 0, 0);
        assertNull(center.tudursvehiclemod$resolveTarget());
    }

    @Test
    void unitStatus() {
        boot();
        AbstractVehicleEntity gunboat = spawn("gunboat", 30.5);
        AbstractVehicleEntity narrow = spawn("narrow", 20.5);
        // Expected statuses by slot: 0 holds an unbound stick, giving UNREGISTERED. 1 is bound to
        // a random id with no vehicle, giving NOT_FOUND. 2 is the narrow vehicle at x 20.5, whose
        // ±10 yaw arc does not reach the target 0, 64, 20, giving OUT_OF_ARC. 3 is the gunboat,
        // whose gunner seat the player takes, giving SEAT_OCCUPIED. 4 is empty.
        center.method_5447(0, new class_1799(ModItems.DRONE_CONTROL_STICK));
        class_1799 lost = new class_1799(ModItems.DRONE_CONTROL_STICK);
        lost.method_57379(ModComponents.DRONE_VEHICLE, UUID.randomUUID());
        center.method_5447(1, lost);
        center.method_5447(2, stickFor(narrow).method_7972());
        center.method_5447(3, stickFor(gunboat).method_7972());
        gunboat.tudursvehiclemod$mountToSeat(player, 1);
        act(ACTION_SET_RELATIVE, 0, 0, 20);
        game.tick(20);
        assertEquals("UNREGISTERED NOT_FOUND OUT_OF_ARC SEAT_OCCUPIED EMPTY",
                status(0) + " " + status(1) + " " + status(2) + " " + status(3) + " " + status(4));
        act(ACTION_TOGGLE_ACTIVE, 0, 0, 0);
        // The notice is fifth from last, since four more messages follow it.
        assertEquals("[action bar] No unit can fire at the target", game.output().get(game.output().size() - 5));
        player.method_5848();
        player.method_5808(0.5, 64, 2.5, 0, 0); // back at the center: its redstone-style notices reach 24 blocks
        // A target 4000 blocks away is beyond the gunboat's reach, giving OUT_OF_RANGE.
        act(ACTION_SET_RELATIVE, 0, 0, 4000);
        game.tick(20);
        assertEquals("OUT_OF_RANGE", status(3));

        // The narrow vehicle alone, target straight ahead: two rounds, then it stops out of ammo.
        for (int slot = 0; slot < 4; slot++) if (slot != 2) center.method_5447(slot, class_1799.field_8037);
        // The target 20, 64, 20 lies straight ahead of the narrow vehicle at x 20.5 facing yaw 0,
        // well inside its ±10 yaw arc.
        act(ACTION_SET_RELATIVE, 20, 0, 20);
        act(ACTION_TOGGLE_ACTIVE, 0, 0, 0);
        assertEquals("[action bar] Fire support started", last());
        game.tick(20);
        // With 2 rounds and a 1-tick cooldown, 20 ticks empty the gun and the center stops itself.
        assertEquals("NO_AMMO", status(2));
        assertEquals("[action bar] Fire support stopped: out of ammo", game.output().get(game.output().size() - 2));
        assertEquals("[chat]  - Narrow: No ammo", last());
        assertFalse(center.tudursvehiclemod$isActive());
    }

    @Test
    void weaponChoice() {
        boot();
        AbstractVehicleEntity gunboat = spawn("gunboat", 30.5);
        center.method_5447(0, stickFor(gunboat).method_7972());
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Starts on auto (""), so three cycles read the gun, then the point weapon, then auto
            // again.
            act(ACTION_CYCLE_WEAPON, 0, 0, 0);
            labels.append(center.tudursvehiclemod$encodeState(game.world()).method_68569("Units").method_68582(0).method_68564("Weapon", "")).append('|');
        }
        // Auto -> gun (#1) -> the point weapon (the cannon is skipped) -> auto.
        assertEquals("#1|Strike||", labels.toString());
        // Two more cycles from auto select the point weapon again.
        act(ACTION_CYCLE_WEAPON, 0, 0, 0);
        act(ACTION_CYCLE_WEAPON, 0, 0, 0);
        act(ACTION_SET_RELATIVE, 0, 0, 20);
        act(ACTION_TOGGLE_ACTIVE, 0, 0, 0);
        game.tick(3);
        // The point weapon fires at the target by itself, with no gunner.
        assertTrue(game.world().entities().stream().anyMatch(e -> e instanceof VehicleProjectileEntity));
        // No passengers: the point weapon needed no gunner seated.
        assertTrue(gunboat.method_5685().isEmpty());
        // A stick for another vehicle in the slot puts the unit back on auto.
        center.method_5447(0, stickFor(spawn("narrow", 20.5)).method_7972());
        assertEquals("", center.tudursvehiclemod$encodeState(game.world()).method_68569("Units").method_68582(0).method_68564("Weapon", ""));
    }
}
