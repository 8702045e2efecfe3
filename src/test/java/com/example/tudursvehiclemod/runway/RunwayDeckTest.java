/*
 * Tests runway decks that the collision code adds as slabs to an entity's world collision shapes.
 * Each test boots with two definitions sharing one runway: "carrier", which is always solid, and
 * "hatch", which is solid only when its hatch is open. Carriers spawn at y 0, so with height_y 2
 * the deck top is at 2. deckTops keeps only the slabs RunwayDeckCollision.withRunways adds after
 * the vanilla shapes. onDeck expresses a position in the carrier's rotated frame, which shows the
 * client player keeps its spot while the carrier moves and turns.
 */
package com.example.tudursvehiclemod.runway;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.RunwayDeckCollision;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Entities stand on a carrier's deck, the client player rides along, old deck tiles are discarded. */
class RunwayDeckTest {
    Launcher game;

    @BeforeEach
    void boot() {
        Path dir = TestGame.newGameDir();
        String a = "addons/t/assets/t/vehicles/";
        // Left without its closing brace so the hatch definition can append more keys.
        String runway = "{\"center_x\": 0, \"height_y\": 2, \"start_z\": -6, \"end_z\": 6, \"width\": 4";
        TestGame.write(dir, a + "carrier.json", "{\"model\": \"t:none.obj\", \"runways\": [" + runway + "}]}");
        TestGame.write(dir, a + "hatch.json", "{\"model\": \"t:none.obj\", \"runways\": [" + runway
                + ", \"hatch_gated\": true, \"hatch_offset_y\": 0.5}]}");
        game = TestGame.start(dir);
        // Stone under the carriers on the server and, above the carrier's box, under the client player.
        for (int x = -10; x < 40; x++) for (int z = -10; z < 40; z++) {
            game.world().method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 3);
            game.clientWorld().method_8652(new class_2338(x, 1, z), class_2246.field_10340.method_9564(), 3);
        }
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    AbstractVehicleEntity carrier(class_1937 world, String kind, double x, double z) {
        AbstractVehicleEntity carrier = ModEntityTypes.SHIP.method_5883(world, class_3730.field_52444);
        carrier.setVehicleDefinitionId(class_2960.method_60655("t", kind));
        carrier.method_5808(x, 0, z, 0, 0);
        world.method_8649(carrier);
        return carrier;
    }

    /** Tops of the deck slabs the collision mixin adds to the world's shapes for the entity moving down by 0.5. */
    List<Double> deckTops(class_1297 entity) {
        class_238 b = entity.method_5829();
        // The box is lowered by 0.5 so that a deck just under the feet falls inside it.
        class_238 box = new class_238(b.field_1323, b.field_1322 - 0.5, b.field_1321, b.field_1320, b.field_1325, b.field_1324);
        List<class_265> vanilla = game.world().method_20743(entity, box);
        List<class_265> all = RunwayDeckCollision.withRunways(game.world(), entity, box, vanilla);
        // withRunways returns the vanilla shapes followed by the deck slabs, so the sublist after
        // vanilla's size holds only slabs; each slab's maximum along that axis is its top.
        return all.subList(vanilla.size(), all.size()).stream().map(s -> s.method_1105(class_2350.class_2351.field_11052)).toList();
    }

    /** The player's position in the deck's frame (right, forward). */
    static double[] onDeck(class_1297 player, AbstractVehicleEntity deck) {
        double yaw = Math.toRadians(deck.method_36454());
        double dx = player.method_23317() - deck.method_23317();
        double dz = player.method_23321() - deck.method_23321();
        // Rotates the offset by the deck's yaw: right = dx·cos + dz·sin, forward = -dx·sin +
        // dz·cos; at yaw 0 this is simply (dx, dz).
        return new double[]{dx * Math.cos(yaw) + dz * Math.sin(yaw), -dx * Math.sin(yaw) + dz * Math.cos(yaw)};
    }

    @Test
    void deckCarriesAndOldTilesGo() {
        AbstractVehicleEntity ship = carrier(game.world(), "carrier", 0, 0);
        game.tick();
        // x 0.5, z 1 lies inside the runway (width 4, z -6..6), and y 2 is exactly the deck top.
        game.player().method_5814(0.5, 2, 1);
        List<Double> tops = deckTops(game.player());
        assertFalse(tops.isEmpty());
        assertTrue(tops.stream().allMatch(top -> top == 2.0), "tops " + tops);

        // The client's copy of the carrier, made by the launcher's entity tracking.
        AbstractVehicleEntity copy = (AbstractVehicleEntity) game.clientWorld().method_8469(ship.method_5628());
        class_746 player = game.clientPlayer();
        player.method_5808(0.5, 2, 1, 0, 0);
        game.tick();
        double[] start = onDeck(player, copy);
        // The carrier drives off and turns toward the waypoint.
        ship.tudursvehiclemod$setGroundRoute(List.of(new class_243(20, 0, 30)));
        game.tick(30);
        // Heading toward 20, 30 moves the carrier to larger z and turns its yaw below -10.
        assertTrue(copy.method_23321() > 2 && copy.method_36454() < -10F, copy + " yaw " + copy.method_36454());
        double[] end = onDeck(player, copy);
        // The player's deck-frame position is unchanged to within 1e-6, so it was carried and
        // rotated with the deck.
        assertEquals(start[0], end[0], 1e-6);
        assertEquals(start[1], end[1], 1e-6);
        assertEquals(copy.method_36454(), player.method_36454(), 1e-3);
        assertEquals(2.0, player.method_23318(), 1e-9);

        // A deck tile entity stored by an older version is discarded when it first ticks.
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", "tudursvehiclemod:carrier_runway_platform");
        // Pos is stored as a string, as the discarded tile kind expects.
        nbt.method_10582("Pos", "3,0,3");
        class_1297 tile = class_7923.field_41177.method_17966(class_2960.method_12829(nbt.method_68564("id", "")))
                .orElseThrow().method_5883(game.world(), class_3730.field_52444);
        tile.loadData(nbt);
        assertTrue(game.world().method_8649(tile));
        game.tick();
        assertTrue(tile.method_31481());
        // Removed on its first tick and no longer found by its id.
        assertNull(game.world().method_8469(tile.method_5628()));
    }

    @Test
    void deckRules() {
        AbstractVehicleEntity ship = carrier(game.world(), "carrier", 0, 0);
        AbstractVehicleEntity hatch = carrier(game.world(), "hatch", 20, 0);
        game.tick();
        // No slabs for the carrier itself.
        assertTrue(deckTops(ship).isEmpty());
        // A hatch-gated deck is solid only with the hatch open, moved by the hatch.
        game.player().method_5814(20.5, 2, 1);
        // With the hatch closed, the hatch-gated deck adds no slab.
        assertTrue(deckTops(game.player()).isEmpty());
        hatch.tudursvehiclemod$setHatchOpen(true);
        // After 50 ticks the hatch is open, and the deck sits at 2.5, which is height_y 2 plus
        // hatch_offset_y 0.5.
        game.tick(50);
        game.player().method_5814(20.5, 2.5, 1);
        assertEquals(2.5, deckTops(game.player()).getFirst(), 1e-6);

        // A vehicle on a moving deck moves with it; the move packet handler then ignores its rider's moves.
        ship.tudursvehiclemod$setGroundRoute(List.of(new class_243(0, 0, 30)));
        // Setting a ground route installs an external motion controller; an empty route removes it
        // again.
        assertNotNull(ship.tudursvehiclemod$getExternalMotionController());
        game.tick(10);
        AbstractVehicleEntity gun = ModEntityTypes.STATIC_EMPLACEMENT.method_5883(game.world(), class_3730.field_52444);
        // The emplacement stands at deck height, one block ahead of the ship's current z.
        gun.method_5808(0.5, 2, ship.method_23321() + 1, 0, 0);
        game.world().method_8649(gun);
        double shipZ = ship.method_23321();
        double gunZ = gun.method_23321();
        game.tick();
        assertTrue(gun.tudursvehiclemod$isCarriedByRunwayLastTick());
        // In one tick the gun moves along z by exactly the ship's own step.
        assertEquals(ship.method_23321() - shipZ, gun.method_23321() - gunZ, 1e-9);
        ship.tudursvehiclemod$setGroundRoute(List.of());
        assertNull(ship.tudursvehiclemod$getExternalMotionController());
    }
}
