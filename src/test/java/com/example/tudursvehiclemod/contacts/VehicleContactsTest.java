/*
 * Tests vehicle contacts and avoidance steering against a box hull. Each test writes the hull
 * model, two vehicle definitions that use it and a stone floor, then spawns two overlapping
 * bunkers and a distant plane. It asks for contacts once and waits for the common fork-join pool,
 * because hull grids are built there. Tests then place entities, tick and compare each vehicle's
 * contact set, or call CollisionAvoidance.steer with a course and a filter that picks which
 * vehicles to avoid.
 */
package com.example.tudursvehiclemod.contacts;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.CollisionAvoidance;
import com.example.tudursvehiclemod.entity.VehicleContacts;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import launcher.Launcher;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Hull voxels built in the background, contacts with vehicles and living entities, avoidance steering. */
class VehicleContactsTest {
    /**
     * A closed box from (-3, 0, -4) to (3, 4, 4), 6 wide, 4 tall and 8 long, made of 12 triangles.
     */
    static final String HULL = "v -3 0 -4\nv 3 0 -4\nv 3 4 -4\nv -3 4 -4\nv -3 0 4\nv 3 0 4\nv 3 4 4\nv -3 4 4\n"
            + "f 1 2 3\nf 1 3 4\nf 5 7 6\nf 5 8 7\nf 1 5 6\nf 1 6 2\nf 4 3 7\nf 4 7 8\nf 1 4 8\nf 1 8 5\nf 2 6 7\nf 2 7 3\n";

    static final class Zombie extends class_1314 {
        static final class_1299<Zombie> TYPE = class_1299.class_1300.<Zombie>method_5903(Zombie::new, class_1311.field_17715)
                .method_17687(0.6F, 1.95F).method_5905(null);

        Zombie(class_1299<? extends class_1314> type, class_1937 world) {
            super(type, world);
        }
    }

    Launcher game;
    AbstractVehicleEntity one;
    AbstractVehicleEntity two;
    AbstractVehicleEntity plane;

    @BeforeEach
    void boot() {
        Path dir = TestGame.newGameDir();
        String a = "addons/t/assets/t/";
        TestGame.write(dir, a + "models/hull.obj", HULL);
        TestGame.write(dir, a + "vehicles/bunker.json", "{\"model\": \"t:models/hull.obj\"}");
        TestGame.write(dir, a + "vehicles/plane.json", "{\"model\": \"t:models/hull.obj\"}");
        game = TestGame.start(dir);
        // The player stays clear of the hulls.
        game.player().method_5814(-15, 0, 15);
        // The test mob's attributes must be registered before any of them is spawned.
        FabricDefaultAttributeRegistry.register(Zombie.TYPE, class_1314.method_26828());
        // Stone at y -1 over x -20..19 and z -40..19 gives every entity a floor at y 0.
        for (int x = -20; x < 20; x++) for (int z = -40; z < 20; z++) {
            game.world().method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 3);
        }
        one = spawn("bunker", 0, 0);
        // The second bunker spans x 1..7 and z -2..6, so it overlaps the first, which spans x
        // -3..3 and z -4..4.
        two = spawn("bunker", 4, 2);
        plane = spawn("plane", -10, -30);
        game.tick();
        // Asking for contacts requests the hull grids; they are built off the server thread.
        VehicleContacts.contactsFor(one);
        VehicleContacts.contactsFor(plane);
        // The wait lasts up to 30 seconds, and fails the setup if the grids are not finished by
        // then.
        assertTrue(ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS));
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    AbstractVehicleEntity spawn(String kind, double x, double z) {
        // Any kind other than plane spawns as a static emplacement.
        class_1299<? extends AbstractVehicleEntity> type = kind.equals("plane") ? ModEntityTypes.AIRCRAFT : ModEntityTypes.STATIC_EMPLACEMENT;
        AbstractVehicleEntity vehicle = type.method_5883(game.world(), class_3730.field_52444);
        vehicle.setVehicleDefinitionId(class_2960.method_60655("t", kind));
        vehicle.method_5808(x, 0, z, 0, 0);
        game.world().method_8649(vehicle);
        return vehicle;
    }

    Zombie zombie(double x, double y, double z) {
        Zombie zombie = Zombie.TYPE.method_5883(game.world(), class_3730.field_52444);
        zombie.method_5875(true);
        zombie.method_5814(x, y, z);
        game.world().method_8649(zombie);
        return zombie;
    }

    static Set<class_1297> touching(AbstractVehicleEntity vehicle) {
        return VehicleContacts.contactsFor(vehicle).stream().map(VehicleContacts.Contact::other).collect(Collectors.toSet());
    }

    @Test
    void contactsAndSteering() {
        // Deep inside the first hull, clear of its faces.
        Zombie zombie = zombie(0, 1, 0);
        game.tick();
        // The zombie at x 0 is inside the first hull but more than a block short of the second,
        // which starts at x 1, so only the first sees it.
        assertEquals(Set.of(two, zombie), touching(one));
        assertEquals(Set.of(one), touching(two));

        // An aircraft flying straight at the hull, left of its centre line, is nudged further left.
        plane.method_5808(-1.5, 2, -30, 0, 0);
        class_243 nudge = CollisionAvoidance.steer(plane, new class_243(0, 0, 1), other -> true);
        // The nudge must point to -X and be mostly sideways rather than vertical.
        assertTrue(nudge.field_1352 < -0.05 && Math.abs(nudge.field_1352) > Math.abs(nudge.field_1351), "nudge " + nudge);
        // The nudge's length is capped at MAX_STEER_FRACTION, with a small tolerance.
        assertTrue(nudge.method_1033() <= CollisionAvoidance.MAX_STEER_FRACTION + 1e-9, "nudge " + nudge);
    }

    @Test
    void contactAndSteeringRules() {
        // A bunker at x 15 spans x 12..18, clear of the others.
        AbstractVehicleEntity apart = spawn("bunker", 15, 0);
        // A rider inside its own vehicle's hull is no contact.
        assertTrue(zombie(4, 1, 2).method_5873(two, true, true));
        game.tick();
        assertEquals(Set.of(), touching(apart));
        assertEquals(Set.of(one), touching(two));
        // An unloaded vehicle is no longer touched.
        two.method_31472();
        game.tick();
        assertEquals(Set.of(), touching(one));

        // No nudge off course, below the minimum speed, or for vehicles the caller does not avoid.
        plane.method_5808(-1.5, 2, -30, 0, 0);
        // Three courses: heading away (-Z), sideways (+X), and along +Z at 0.04, below the minimum
        // speed; each must give a zero nudge.
        for (class_243 course : List.of(new class_243(0, 0, -1), new class_243(1, 0, 0), new class_243(0, 0, 0.04))) {
            assertEquals(class_243.field_1353, CollisionAvoidance.steer(plane, course, other -> true), "course " + course);
        }
        // A filter that avoids nothing also gives a zero nudge on a course straight at the hull.
        assertEquals(class_243.field_1353, CollisionAvoidance.steer(plane, new class_243(0, 0, 1), other -> false));
    }
}
