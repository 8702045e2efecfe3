/*
 * Checks that the server's speed multipliers reach the client world both on join and after a live
 * change, and that they scale how far a ship travels. The test starts with a common multiplier of
 * 0.5 and an Aircraft override, then drives one ship for 100 ticks. It then raises the common
 * value to 1 on the live config and drives a second ship for the same 100 ticks, so the two
 * distances can be compared. The launcher is stopped in finally because there is no AfterEach.
 */
package com.example.tudursvehiclemod.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.entity.VehicleSpeedScaling;
import com.example.tudursvehiclemod.entity.status.StatusEffectType;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import launcher.Launcher;
import org.junit.jupiter.api.Test;

/** Its own JVM: the server config is read once, from the file written before the first start. */
class SpeedScalingSyncTest {
    @Test
    void configMultipliersScaleTheShipAndReachTheClientOnJoinAndOnChange() {
        // The type key has spaces around Aircraft; the AIRCRAFT assertion below shows it still
        // reaches that type, while SHIP falls back to the common 0.5.
        Launcher launcher = ShipWorld.start("{\"vehicleSpeedMultiplier\": 0.5, \"vehicleSpeedMultiplierByType\": {\" Aircraft \": 2.0}}");
        try {
            // One tick is enough for the join-time settings to reach the client world.
            launcher.tick();
            VehicleSpeedScaling.Settings client = VehicleSpeedScaling.settings(launcher.clientWorld());
            assertEquals(0.5F, client.common());
            assertEquals(2.0F, client.forType(ModEntityTypes.AIRCRAFT));
            assertEquals(0.5F, client.forType(ModEntityTypes.SHIP));

            ShipEntity slow = ShipWorld.spawn(launcher, 0.5, ShipWorld.SURFACE, 0.5);
            ShipWorld.driveForward(launcher, slow, 100);
            // Distance run along +Z from the spawn z of 0.5.
            double slowRun = slow.method_23321() - 0.5;
            launcher.player().method_5848();
            // The rider gets off and the slow ship is discarded, so the fast run starts with a new
            // ship set up the same way.
            slow.method_31472();

            // Changed on the live config object; the client must report the new value ten ticks
            // later, which covers the on-change path.
            VehicleModServerConfig.get().vehicleSpeedMultiplier = 1.0;
            launcher.tick(10);
            assertEquals(1.0F, VehicleSpeedScaling.settings(launcher.clientWorld()).common());
            ShipEntity fast = ShipWorld.spawn(launcher, 0.5, ShipWorld.SURFACE, 0.5);
            ShipWorld.driveForward(launcher, fast, 100);
            double fastRun = fast.method_23321() - 0.5;
            assertTrue(fastRun > 8, "fast run " + fastRun);
            // Half the multiplier gives half the distance, within 0.02 of that ratio.
            assertEquals(0.5, slowRun / fastRun, 0.02);

            // Flooding slows the vehicle on top of the config multiplier.
            fast.tudursvehiclemod$getStatusEffects().inflict(StatusEffectType.FLOODING, 3, true);
            launcher.tick();
            float flooded = fast.tudursvehiclemod$getStatusEffects().speedMultiplier();
            assertTrue(flooded < 1F);
            // The common multiplier is back at 1 and the ship type has no override, so the
            // vehicle's multiplier must equal the flooding factor alone.
            assertEquals(flooded, VehicleSpeedScaling.multiplier(fast), 1e-6);
        } finally {
            launcher.stop();
        }
    }
}
