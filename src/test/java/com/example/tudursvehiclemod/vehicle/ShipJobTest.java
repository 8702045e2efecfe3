/*
 * Runs a ship through its main jobs in a ShipWorld game: floating, driving, turning, coasting and
 * falling onto land, seat assignment, damage, saving and loading, destruction and damage zones.
 * Each test starts its own launcher and stores it, so stop can end it even when an assertion fails
 * midway. The null check in stop covers a start that threw. Health, fuel and throttle are read
 * back through saveData, so the saved keys serve as the observable state.
 */
package com.example.tudursvehiclemod.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.entity.status.StatusEffectType;
import com.example.tudursvehiclemod.entity.status.VehicleStatusEffects;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import launcher.Launcher;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1667;
import net.minecraft.class_2487;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ShipJobTest {
    private Launcher launcher;

    @AfterEach
    void stop() {
        if (launcher != null) launcher.stop();
    }

    @Test
    void shipFloatsIsDrivenTurnsCoastsAndFallsOffWater() {
        launcher = ShipWorld.start(null);
        ShipEntity ship = ShipWorld.spawn(launcher, 0.5, 63.5, 0.5);
        // Sixty ticks let the ship spawned at 63.5 settle down to SURFACE.
        launcher.tick(60);
        assertEquals(ShipWorld.SURFACE, ship.method_23318(), 0.01);
        class_243 settled = ship.method_19538();
        // Forty more ticks with no change at all show the ship has come to rest rather than still
        // bobbing.
        launcher.tick(40);
        assertEquals(settled, ship.method_19538());
        assertEquals("Boat", ship.getDefinition().name());

        class_3222 player = launcher.player();
        // driveForward mounts the player, who becomes the controlling passenger, and holds forward
        // for 100 ticks, which brings the throttle to full.
        ShipWorld.driveForward(launcher, ship, 100);
        assertSame(player, ship.method_5642());
        assertEquals(1F, ship.getThrottle(), 1e-6);
        class_243 ahead = ship.method_19538();
        // x stays at exactly 0.5: facing +Z with no turn input, the ship moves only along z.
        assertEquals(0.5, ahead.field_1352, 1e-6);
        assertTrue(ahead.field_1350 > 8, "moved along its heading: " + ahead);

        float playerYaw = player.method_36454();
        // Cleared after twenty ticks so the later ticks do not keep turning the hull.
        player.field_6212 = 1F;
        launcher.tick(20);
        player.field_6212 = 0F;
        // Left input at 3 degrees a tick: the hull and the rider's view turn by -60.
        assertEquals(-60F, ship.method_36454(), 1e-3);
        assertEquals(playerYaw - 60F, player.method_36454(), 1e-3);
        // A yaw of -60 heads the hull partly toward +X, so its x grows past the starting 0.5.
        assertTrue(ship.method_23317() > 1.0, "turned toward +X: " + ship.method_19538());

        // Once the rider leaves, no one controls the ship and its throttle falls: to 0.5 after 50
        // ticks, and to 0 after 60 ticks more.
        player.method_5848();
        assertNull(ship.method_5642());
        launcher.tick(50);
        assertEquals(0.5F, ship.getThrottle(), 1e-4);
        launcher.tick(60);
        assertEquals(0F, ship.getThrottle());

        // Spawned over the stone pad at y 70, away from the water. It comes to rest at 71.0, the
        // top face of the pad blocks.
        ShipEntity dry = ShipWorld.spawn(launcher, 101.5, 80, 101.5);
        launcher.tick(5);
        assertTrue(dry.method_23318() < 79, "falls: " + dry.method_19538());
        launcher.tick(40);
        assertEquals(71.0, dry.method_23318(), 1e-6);
    }

    @Test
    void seatsTakeOneRiderEachAndSeatZeroDrives() {
        launcher = ShipWorld.start(null);
        ShipEntity ship = ShipWorld.spawn(launcher, 0.5, 63.5, 0.5);
        ShipEntity other = ShipWorld.spawn(launcher, 5.5, 63.5, 0.5);
        class_3222 player = launcher.player();
        // Taking seat 1 succeeds but leaves no controlling passenger; the driver appears only once
        // the player moves to seat 0 below.
        assertTrue(ship.tudursvehiclemod$mountToSeat(player, 1));
        assertNull(ship.method_5642());
        // Using the ship again with a null hand leaves the player's seat unchanged at 1.
        ship.method_5688(player, null);
        assertEquals(1, ship.tudursvehiclemod$getAssignedSeatIndex(player));
        // The other ship cannot take seat 1 while the player holds it, nor seat 2, which the
        // two-seat boat definition does not have.
        assertFalse(ship.tudursvehiclemod$mountToSeat(other, 1));
        assertFalse(ship.tudursvehiclemod$mountToSeat(other, 2));
        // The same rider may change seats, and moving to seat 0 makes it the controlling
        // passenger.
        assertTrue(ship.tudursvehiclemod$mountToSeat(player, 0));
        assertSame(player, ship.method_5642());
        assertEquals(0, ship.tudursvehiclemod$getAssignedSeatIndex(player));
        // A rider in seat 1 alone does not drive: its input moves nothing.
        assertTrue(ship.tudursvehiclemod$mountToSeat(player, 1));
        player.field_6250 = 1F;
        launcher.tick(20);
        player.field_6250 = 0F;
        assertEquals(0F, ship.getThrottle());
        // The client's copy seats the client's player where the server did.
        ShipEntity copy = (ShipEntity) launcher.clientWorld().method_8469(ship.method_5628());
        assertEquals(1, copy.tudursvehiclemod$getAssignedSeatIndex(launcher.clientPlayer()));
    }

    @Test
    void damageDestroysSinksAndSavingKeepsTheState() {
        launcher = ShipWorld.start(null);
        ShipEntity ship = ShipWorld.spawn(launcher, 0.5, 63.5, 0.5);
        // Forty ticks of driving burn fuel, which is checked later as below the boat's max_fuel of
        // 200.
        ShipWorld.driveForward(launcher, ship, 40);
        VehicleStatusEffects effects = ship.tudursvehiclemod$getStatusEffects();
        // Fire makes damageMultiplier differ from 1, so the health check below shows the
        // multiplier was applied.
        effects.inflict(StatusEffectType.FIRE, 2, true);
        float multiplier = effects.damageMultiplier();
        assertNotEquals(1F, multiplier);
        // Built with null for both entity arguments, unlike the arrow-sourced hits in the damage
        // zone test.
        class_1282 blast = launcher.world().method_48963().method_48819(null, null);
        assertTrue(ship.method_64397(launcher.world(), blast, 10F));
        class_2487 saved = ship.saveData();
        // Expected health is max_health 40 less 10 scaled by the fire multiplier; a multiplier of
        // 1.5, for example, would leave 25.
        assertEquals(40F - 10F * multiplier, Float.parseFloat(saved.method_68564("Health", "")), 1e-4);

        // A fresh entity given only the saved tag must save the same value under each listed key.
        ShipEntity loaded = new ShipEntity(ModEntityTypes.SHIP, launcher.world());
        loaded.loadData(saved);
        class_2487 again = loaded.saveData();
        for (String key : new String[] {"Definition", "Health", "Fuel", "Throttle", "StatusEffects"}) {
            // The two defaults differ, so a key missing from either tag fails instead of matching
            // by default.
            assertEquals(saved.method_68564(key, "?"), again.method_68564(key, "!"), key);
        }
        assertTrue(Float.parseFloat(again.method_68564("Fuel", "")) < 200F);
        assertTrue(again.method_68564("StatusEffects", "").contains("fire:"));
        // assertSame shows that loading resolves to the very same definition instance.
        assertSame(ship.getDefinition(), loaded.getDefinition());

        launcher.tick(20);
        // 1000 damage is far more than remains, so the ship is destroyed and its passengers are
        // removed, and any later hit is refused.
        assertTrue(ship.method_64397(launcher.world(), blast, 1000F));
        assertTrue(ship.tudursvehiclemod$isDestroyed());
        assertTrue(ship.method_5685().isEmpty());
        assertFalse(ship.method_64397(launcher.world(), blast, 1F));
        // The start height is taken after destruction, so the 40-tick sink is measured from the
        // wreck and must exceed one block.
        double startY = ship.method_23318();
        launcher.tick(40);
        assertTrue(ship.method_23318() < startY - 1.0, "sinks: " + ship.method_19538());

        // The wreck goes after the server config's despawn time, and stays while that is off.
        VehicleModServerConfig config = VehicleModServerConfig.get();
        // The server config is one shared object, so the finally puts back 300 seconds and enabled
        // for later tests in the same JVM.
        try {
            config.destroyedVehicleDespawnSeconds = 1;
            config.destroyedVehicleDespawnEnabled = false;
            // With despawn off, 30 ticks, more than the one-second despawn time, still leave the
            // wreck in place.
            launcher.tick(30);
            assertFalse(ship.method_31481());
            config.destroyedVehicleDespawnEnabled = true;
            // Once despawn is enabled, 21 ticks, one more than a second's 20, are enough to remove
            // the wreck.
            launcher.tick(21);
            assertTrue(ship.method_31481());
        } finally {
            config.destroyedVehicleDespawnSeconds = 300;
            config.destroyedVehicleDespawnEnabled = true;
        }
    }

    @Test
    void damageZonesScaleTheHitsThatLandInThem() {
        launcher = ShipWorld.start(null);
        ShipEntity ship = ShipWorld.spawn(launcher, 0.5, 63.5, 0.5);
        launcher.tick(40);
        // The boat faces +Z; its bow zone doubles a hit, with 5 at least, and the stern has no zone.
        for (double[] hit : new double[][] {{1.5, 1, 5}, {-1.5, 3, 3}, {1.5, 4, 8}}) {
            float before = Float.parseFloat(ship.saveData().method_68564("Health", ""));
            // Effects an earlier hit rolled scale this one too.
            float multiplier = ship.tudursvehiclemod$getStatusEffects().damageMultiplier();
            class_1667 arrow = new class_1667(class_1299.field_6122, launcher.world());
            // Only the arrow's position is set, 0.5 up and at the row's z offset; that position
            // decides whether the hit falls inside the zone.
            arrow.method_33574(ship.method_19538().method_1031(0, 0.5, hit[0]));
            assertTrue(ship.method_64397(launcher.world(), launcher.world().method_48963().method_48819(arrow, null), (float) hit[1]));
            assertEquals(before - hit[2] * multiplier, Float.parseFloat(ship.saveData().method_68564("Health", "")), 1e-4);
        }
    }
}
