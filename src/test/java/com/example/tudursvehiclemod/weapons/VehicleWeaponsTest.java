/*
 * Tests weapon fire and hull hits on an addon gunboat in a running game. boot writes gunboat and
 * barge definitions with box-shaped OBJ models and resets the config values the tests change. It
 * then lays a stone floor, spawns the ship and seats the player in seat 0; every test calls boot
 * first, and stop ends the game. Helpers spawn dummy targets, aim the player with Ballistics, list
 * live rounds and read health from saveData. The tests trace rounds, firing limits, rocket blast,
 * forced chunks and arrow hits.
 */
package com.example.tudursvehiclemod.weapons;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.DamageScaling;
import com.example.tudursvehiclemod.entity.LoadedProjectiles;
import com.example.tudursvehiclemod.entity.DummyPilotEntity;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.entity.projectile.Ballistics;
import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEvents;
import com.example.tudursvehiclemod.registry.ModEntityTypes;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import launcher.Launcher;
import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A seated player fires a vehicle's machine gun and rocket; arrows crossing its hull hit it. */
class VehicleWeaponsTest {
    static final String A = "addons/test/assets/testns/";
    /**
     * Read by the block damage listener, which stays registered across games in the JVM, so this
     * flag is static too.
     */
    static final AtomicBoolean ALLOW_BLOCKS = new AtomicBoolean(true);
    /**
     * Keeps the listener to a single registration per JVM, however many times the rocket test
     * boots.
     */
    static boolean listening;

    Launcher game;
    class_3218 world;
    ShipEntity ship;

    /** Boots with the test addon: a gunboat whose seat 0 works a machine gun (weapon 0) and a rocket (weapon 1). */
    void boot() {
        Path dir = TestGame.newGameDir();
        // The machine gun has 3 rounds, a 2-tick cooldown and a pitch range of -45 to 45. The
        // rocket has no ammo entry and a 20-tick time fuse.
        TestGame.write(dir, A + "vehicles/gunboat.json", """
            {"status_effect_chance":0,"model":"testns:models/gunboat.obj","seats":[{"x":0,"y":1,"z":0}],
             "weapons":[
              {"weapon_name":"test_mg","weapon_type":"machine_gun","velocity":2.0,"gravity":0.05,"ammo":3,
               "cooldown_ticks":2,"offsets":[{"x":0,"y":1,"z":2}],
               "aim_range":{"min_yaw":-90,"max_yaw":90,"min_pitch":-45,"max_pitch":45}},
              {"weapon_name":"test_rocket","weapon_type":"rocket","velocity":1.5,"gravity":0.0,"cooldown_ticks":1,
               "time_fuse_ticks":20,"offsets":[{"x":0,"y":1,"z":2}]}]}
            """);
        // Damage 6 matches the 20-to-14 check on the target, and tracer_ratio 2 makes shot 0 a red
        // tracer.
        TestGame.write(dir, A + "weapons/test_mg.json", "{\"damage\":6,\"effects\":{\"tracer_ratio\":2,\"tracer_color\":\"#FF0000\"}}");
        TestGame.write(dir, A + "weapons/test_rocket.json",
                "{\"damage\":0,\"explosion_power\":3,\"bullet_model\":\"testns:models/rocket.obj\"}");
        // A box 2 wide, 1 high and 8 long, from z -4 to 4. The hull reaches well past the ship's
        // entity box, and the arrow tests rely on that.
        TestGame.write(dir, A + "models/gunboat.obj", """
            v -1 0 -4
v 1 0 -4
v 1 0 4
v -1 0 4
v -1 1 -4
v 1 1 -4
v 1 1 4
v -1 1 4
            f 1 4 3 2
f 5 6 7 8
f 1 2 6 5
f 2 3 7 6
f 3 4 8 7
f 4 1 5 8
            """);
        // A 2 x 2 x 3 barge, sized 2 wide and 2 high.
        TestGame.write(dir, A + "vehicles/barge.json", "{\"model\":\"testns:models/barge.obj\",\"width\":2,\"height\":2}");
        TestGame.write(dir, A + "models/barge.obj", "v -1 0 -1.5\nv 1 0 -1.5\nv 1 0 1.5\nv -1 0 1.5\nv -1 2 -1.5\nv 1 2 -1.5\n"
                + "v 1 2 1.5\nv -1 2 1.5\nf 1 4 3 2\nf 5 6 7 8\nf 1 2 6 5\nf 2 3 7 6\nf 3 4 8 7\nf 4 1 5 8\n");
        game = TestGame.start(dir);
        world = game.world();
        VehicleModServerConfig config = VehicleModServerConfig.get();
        // The config is shared across the JVM, so boot resets every value the other tests change.
        config.weaponDamageMultiplier = 1;
        config.explosionBlockMultiplier = 1;
        config.projectileForcedChunkLimit = 300;
        // The ship rests on a stone floor.
        fill(world, -1, 63, -4, 1, 63, 4);
        ship = new ShipEntity(ModEntityTypes.SHIP, world);
        ship.setVehicleDefinitionId(class_2960.method_60655("testns", "gunboat"));
        ship.method_5808(0.5, 64, 0.5, 0, 0);
        world.method_8649(ship);
        // Seat 0 works both weapons, so the firing calls below need this rider; the tick after
        // lets the mount take effect.
        assertTrue(ship.tudursvehiclemod$mountToSeat(game.player(), 0));
        game.tick();
    }

    /**
     * Both corners are inclusive, so fill(-1, 63, -4, 1, 63, 4) places 3 by 9 stone blocks.
     */
    static void fill(class_3218 world, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            world.method_8652(new class_2338(x, y, z), class_2246.field_10340.method_9564(), 3);
    }

    /**
     * A fresh snapshot of the vehicle rounds alive in the server world at the moment of the call.
     */
    List<VehicleProjectileEntity> rounds() {
        return world.entities().stream().filter(e -> e instanceof VehicleProjectileEntity)
                .map(e -> (VehicleProjectileEntity) e).toList();
    }

    /**
     * Places a dummy at x 0.5, y 64 and the given z, with one stone block beneath it.
     */
    DummyPilotEntity target(double z) {
        DummyPilotEntity target = new DummyPilotEntity(ModEntityTypes.DUMMY_PILOT, world);
        target.method_5808(0.5, 64, z, 0, 0);
        world.method_8649(target);
        fill(world, 0, 63, (int) Math.floor(z), 0, 63, (int) Math.floor(z));
        return target;
    }

    /** The seated player aims the gun at the target's middle, as the gunner would. */
    void aimAt(DummyPilotEntity target) {
        // Ship and target share x 0.5, so the solver gets the z gap as its horizontal distance. It
        // aims 0.9 above the target's feet, with the gun's velocity 2 and gravity 0.05.
        class_243 muzzle = ship.tudursvehiclemod$getWeaponMuzzleWorldPos(ship.getDefinition().weapons().get(0));
        Ballistics.Elevation elevation = Ballistics.solveElevation(target.method_23321() - muzzle.field_1350,
                target.method_23318() + 0.9 - muzzle.field_1351, 2.0, 0.05, false, 1200);
        // Negated, because the solver returns degrees up while the player's pitch is negative when
        // looking up.
        game.player().method_36457((float) -elevation.degreesUp());
    }

    /** The ship's health as it saves it. */
    float health() {
        // Parses the string saved under Health; the empty default would fail to parse if the key
        // were missing.
        return Float.parseFloat(ship.saveData().method_68564("Health", ""));
    }

    @AfterEach
    void stop() {
        if (game != null) game.stop();
    }

    @Test
    void gunRoundFliesByBallisticsAndHitsWithWeaponDamage() {
        boot();
        DummyPilotEntity target = target(22.5);
        aimAt(target);
        class_243 muzzle = ship.tudursvehiclemod$getWeaponMuzzleWorldPos(ship.getDefinition().weapons().get(0));
        // With a null target the gun fires along the rider's view, as set by aimAt.
        assertTrue(ship.tryFireWeapon(0, null));
        VehicleProjectileEntity round = rounds().getFirst();
        assertFalse(round instanceof VehicleModelProjectileEntity);
        // The round starts exactly at the muzzle position computed before firing.
        assertEquals(muzzle, round.method_73189());
        assertEquals(0xFFFF0000, round.tudursvehiclemod$getTracerColor(), "shot 0 of tracer ratio 2 is a tracer");
        class_243 pos = muzzle;
        class_243 velocity = round.method_18798();
        // A speed of 2 matches the velocity in the gun's definition.
        assertEquals(2.0, velocity.method_1033(), 1e-6);
        int ticks = 0;
        // Replays the flight with Ballistics.step once per game tick. While the round lives, its
        // position must match the prediction within 1e-6, and it must end within 20 ticks.
        while (!round.method_31481()) {
            velocity = Ballistics.step(velocity, 0.05);
            pos = pos.method_1019(velocity);
            game.tick();
            if (!round.method_31481()) assertTrue(round.method_73189().method_1022(pos) < 1e-6, "tick " + ticks);
            assertTrue(++ticks < 20);
        }
        // Ending lower than the muzzle after more than 8 ticks shows that gravity bent the path
        // onto the target.
        assertTrue(pos.field_1351 < muzzle.field_1351 + 1.0 && ticks > 8, "the round arced down onto the target");
        // The dummy starts at 20 health and loses exactly the gun's damage of 6.
        assertEquals(20 - 6, target.method_6032(), 1e-4);
        assertEquals(0, world.getForcedChunks().size(), "the round's chunks are let go once it is gone");
    }

    @Test
    void zeroWeaponMultiplierOnlyKnocksBack() {
        boot();
        // A multiplier of 0 removes all weapon damage, yet the round still lands and pushes the
        // target.
        VehicleModServerConfig.get().weaponDamageMultiplier = 0;
        DummyPilotEntity target = target(22.5);
        aimAt(target);
        assertTrue(ship.tryFireWeapon(0, null));
        game.tick(12);
        assertTrue(rounds().isEmpty());
        assertEquals(20, target.method_6032(), 1e-4);
        assertTrue(target.method_18798().field_1350 > 0.1, "pushed along the round's flight: " + target.method_18798());
        // Half the multiplier, half the damage; this time the gun lobs at the target by itself.
        VehicleModServerConfig.get().weaponDamageMultiplier = 0.5;
        // The target is put back and its motion zeroed, so the second shot meets the same state.
        target.method_5808(0.5, 64, 22.5, 0, 0);
        target.method_18799(class_243.field_1353);
        // tryFireWeaponAt solves its own aim toward the given point, 0.9 above the target's feet.
        assertTrue(ship.tudursvehiclemod$tryFireWeaponAt(0, target.method_73189().method_1031(0, 0.9, 0)));
        game.tick(12);
        // 6 damage at a multiplier of 0.5 is 3, leaving 17.
        assertEquals(20 - 3, target.method_6032(), 1e-4);
    }

    @Test
    void cooldownAmmoAndAimRangeGateFiring() {
        boot();
        // Shot 1 of 3; an immediate second try fails on the 2-tick cooldown.
        assertTrue(ship.tryFireWeapon(0, null));
        assertFalse(ship.tryFireWeapon(0, null), "still cooling down");
        game.tick(2);
        assertTrue(ship.tryFireWeapon(0, null));
        // A pitch of -60 is beyond min_pitch -45, so the next try is refused and uses no ammo.
        game.player().method_36457(-60);
        game.tick(2);
        assertFalse(ship.tryFireWeapon(0, null), "pitch outside the aim range");
        game.player().method_36457(0);
        // Back at pitch 0, shot 3 empties the gun.
        assertTrue(ship.tryFireWeapon(0, null));
        assertFalse(ship.tudursvehiclemod$hasShotsLeft(0));
        game.tick(2);
        int before = rounds().size();
        assertFalse(ship.tryFireWeapon(0, null));
        // Both firing paths refuse an empty gun and spawn no round.
        assertFalse(ship.tudursvehiclemod$tryFireWeaponAt(0, new class_243(0.5, 64, 30)));
        assertEquals(before, rounds().size());
        assertTrue(ship.tudursvehiclemod$hasShotsLeft(1), "the rocket's ammo is unlimited");
        assertTrue(ship.tryFireWeapon(1, null));
        VehicleProjectileEntity rocket = rounds().getLast();
        // The rocket is still alive after 19 ticks and is gone on the 20th, when its time fuse
        // runs out.
        game.tick(19);
        assertFalse(rocket.method_31481());
        game.tick();
        assertTrue(rocket.method_31481(), "time fuse of 20 ticks");
        // An empty seat fires nothing.
        game.player().method_5848();
        game.tick();
        assertFalse(ship.tryFireWeapon(1, null));
    }

    /**
     * Counts non-air blocks in x -2..2, y 62..67, z 11..14, which covers the wall from
     * rocketAtWall with one spare row of z on each side.
     */
    int stoneLeft() {
        int n = 0;
        for (int x = -2; x <= 2; x++) for (int y = 62; y <= 67; y++) for (int z = 11; z <= 14; z++)
            if (!world.method_8320(new class_2338(x, y, z)).method_26215()) n++;
        return n;
    }

    /** Builds the wall, fires the rocket straight ahead, ticks until it is gone; the stone blocks lost. */
    int rocketAtWall() {
        // A wall 5 wide, 6 high and 2 thick at z 12..13, ahead of the muzzle near z 2.5. It is
        // rebuilt on each call, so every rocket meets a whole wall.
        fill(world, -2, 62, 12, 2, 67, 13);
        int before = stoneLeft();
        // One tick lets the rocket's 1-tick cooldown from an earlier call run out.
        game.tick();
        assertTrue(ship.tryFireWeapon(1, null));
        VehicleProjectileEntity round = rounds().getFirst();
        assertInstanceOf(VehicleModelProjectileEntity.class, round);
        // At 1.5 blocks a tick the rocket reaches the wall about ten blocks ahead within these ten
        // ticks.
        game.tick(10);
        assertTrue(round.method_31481());
        return before - stoneLeft();
    }

    @Test
    void rocketBreaksBlocksUnlessVetoedOrScaledToZero() {
        boot();
        if (!listening) {
            VehicleProjectileEvents.ALLOW_BLOCK_DAMAGE.register(projectile -> ALLOW_BLOCKS.get());
            listening = true;
        }
        assertTrue(rocketAtWall() > 0);
        // The listener now vetoes block damage, so the same rocket must break nothing.
        ALLOW_BLOCKS.set(false);
        try {
            assertEquals(0, rocketAtWall());
        } finally {
            ALLOW_BLOCKS.set(true);
        }
        // With the listener allowing again, a block multiplier of zero also leaves the wall whole.
        VehicleModServerConfig.get().explosionBlockMultiplier = 0;
        assertEquals(0, rocketAtWall());

        // ScaledExplosionMixin reads the block scale from the explosion's calculator.
        VehicleModServerConfig.get().explosionBlockMultiplier = 0.5;
        // Holds the behaviour object the explosion call receives, captured by the overriding world
        // below.
        class_5362[] used = new class_5362[1];
        // A server world whose explosion method only records its behaviour argument, so the result
        // of DamageScaling.explode can be inspected without any blast.
        class_3218 recording = new class_3218(game.server(), class_1937.field_25179) {
            @Override
            public void method_55117(class_1297 entity, class_1282 source, class_5362 behavior, double x, double y,
                    double z, float power, boolean fire, class_7867 type) {
                used[0] = behavior;
            }
        };
        DamageScaling.explode(recording, null, 0, 64, 0, 4, false, class_1937.class_7867.field_40891);
        // Built with the recorded behaviour and power 4. Scaled by the behaviour's block scale of
        // 0.5, the value from method_55107 must come to 2.
        class_9892 explosion = new class_9892(recording, null, null, used[0], new class_243(0, 64, 0), 4, false,
                class_1927.class_4179.field_18686);
        assertEquals(2.0F, explosion.method_55107() * DamageScaling.blockScaleOf(used[0]));
        // A behaviour not made by DamageScaling carries a scale of 1.
        assertEquals(1.0F, DamageScaling.blockScaleOf(new class_5362()));
    }

    @Test
    void roundsKeepAtMostTheLimitOfChunksForced() {
        boot();
        // Only three rounds exist and the cooldown refuses most calls, but the limit of 1 must
        // hold on every tick anyway.
        VehicleModServerConfig.get().projectileForcedChunkLimit = 1;
        int most = 0;
        java.util.Set<class_1923> seen = new java.util.HashSet<>();
        for (int tick = 0; tick < 30; tick++) {
            ship.tryFireWeapon(0, null);
            game.tick();
            assertTrue(world.getForcedChunks().size() <= 1, "tick " + tick + ": " + world.getForcedChunks());
            most = Math.max(most, world.getForcedChunks().size());
            seen.addAll(world.getForcedChunks());
        }
        assertEquals(1, most);
        // Chunk (0, 1) covers z 16 to 31, so a round held a chunk other than the first while
        // flying toward +Z.
        assertTrue(seen.contains(new class_1923(0, 1)), "the rounds flew across chunks");
        while (!rounds().isEmpty()) game.tick();
        // Every round is gone by now; one more tick lets the release of their chunks show.
        game.tick();
        assertEquals(0, world.getForcedChunks().size());
    }

    /** An arrow with ProjectileFinalSegmentMixin's HEAD injection into method_59860 played as the mixin does. */
    static class MixedArrow extends class_1667 {
        MixedArrow(class_1937 world, double x, double z, double speed) {
            super(class_1299.field_6122, world);
            method_5808(x, 64.5, z, 0, 0);
            method_18799(new class_243(speed, 0, 0));
            world.method_8649(this);
        }

        @Override
        protected class_9109 method_59860(class_239 hit) {
            if (hit.method_17783() != class_239.class_240.field_1333 && method_73183() instanceof class_3218 world) {
                // Element 0 of lastMove is used as the point the arrow moved from.
                class_243 from = AbstractVehicleEntity.tudursvehiclemod$lastMove(this)[0];
                if (AbstractVehicleEntity.tudursvehiclemod$tryHitOnFinalSegment(world, this, from, hit.method_17784())) {
                    return class_9109.field_48347;
                }
            }
            return super.method_59860(hit);
        }
    }

    @Test
    void arrowRemovedBeyondTheHullHitsItLate() {
        boot();
        // Starting health, read before any arrow flies.
        float health = health();
        // Across the hull's bow at z 3.5, outside the ship's entity box (z -0.5..1.5).
        MixedArrow arrow = new MixedArrow(world, -4, 3.5, 3);
        game.tick();
        // After one tick the arrow is in the loaded list, and its later removal can be noticed
        // from there.
        assertTrue(LoadedProjectiles.in(world).contains(arrow));
        game.tick();
        assertTrue(arrow.method_23317() > 1.5 && !arrow.method_31481(), "flew through the hull untouched");
        assertEquals(health, health());
        // Discarding it produces, one tick later, the hit that its flight alone did not.
        arrow.method_31472();
        game.tick();
        assertFalse(LoadedProjectiles.in(world).contains(arrow));
        float late = health();
        assertTrue(late < health, "hit late");
        // Unloaded with its chunk (not destroyed), or never crossing the hull: no hit.
        MixedArrow unloaded = new MixedArrow(world, -4, 3.5, 3);
        game.tick(2);
        // Removed with reason field_27000 rather than discarded; this is the unload case the
        // comment above names.
        unloaded.method_5650(class_1297.class_5529.field_27000);
        // z 8.5 lies past the hull's bow end at z 4.5, so this path never crosses it.
        MixedArrow wide = new MixedArrow(world, -4, 8.5, 3);
        game.tick(2);
        wide.method_31472();
        game.tick();
        assertEquals(late, health());
    }

    @Test
    void finalSegmentAcrossTheHullHitsIt() {
        boot();
        float health = health();
        // A wall right behind the hull stops the arrow: its last segment crosses the hull.
        fill(world, 3, 64, 3, 3, 64, 3);
        MixedArrow own = new MixedArrow(world, -3, 3.5, 7);
        // The player riding the ship owns this arrow, so the ship is not hit.
        own.method_7432(game.player());
        game.tick(2);
        assertTrue(own.method_31481());
        assertEquals(health, health(), "the shooter's own ride is not hit");
        MixedArrow arrow = new MixedArrow(world, -3, 3.5, 7);
        game.tick();
        assertTrue(arrow.method_31481());
        // The arrow starts at x -3 with speed 7, reaches the wall in one tick and takes 14 health.
        assertEquals(health - 14, health(), 1e-4, "twice the arrow's speed");
        game.tick();
        assertEquals(health - 14, health(), 1e-4, "no second, late hit");

        // The barge's box is its definition's size: a plain arrow through its bow, 1.5 up, hits it.
        fill(world, 9, 63, -1, 12, 63, 2);
        ShipEntity barge = new ShipEntity(ModEntityTypes.SHIP, world);
        barge.setVehicleDefinitionId(class_2960.method_60655("testns", "barge"));
        barge.method_5808(10.5, 64, 0.5, 0, 0);
        world.method_8649(barge);
        class_1667 plain = new class_1667(class_1299.field_6122, world);
        // A plain arrow with no override, 1.5 above the barge's base at y 64 and moving toward +X
        // across it. The barge's box must be 2 high, its definition's height, for the arrow to
        // strike it.
        plain.method_5808(7, 65.5, 1.5, 0, 0);
        plain.method_18799(new class_243(3, 0, 0));
        world.method_8649(plain);
        game.tick();
        assertTrue(plain.method_31481());
        assertTrue(Float.parseFloat(barge.saveData().method_68564("Health", "")) < barge.getMaxHealth());
    }
}
