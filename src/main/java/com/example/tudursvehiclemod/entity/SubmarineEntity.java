/*
 * Extends ship movement with diving. With a water surface found, no sinking and a player driving,
 * it handles throttle, turning, roll and pitch itself and moves along the throttled velocity.
 * Otherwise it eases its pitch back toward level by 10% a tick and hands the tick to ShipEntity.
 * At the surface with no dive it uses the ship's float spring and wake trail; submerged it resets
 * the float lock and only prunes the wake.
 */
package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.asset.VehicleDefinition;

import java.util.OptionalDouble;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

/**
 * A ship that can dive: in water the driver's look pitch tilts the hull and the throttle drives
 * it along that pitch; level it holds its depth, and at the surface it floats like a ship.
 */
public class SubmarineEntity extends ShipEntity {
    /**
     * Limit in degrees on the look pitch that the hull steers toward when diving.
     */
    private static final float MAX_DIVE_PITCH = 30.0F;

    public SubmarineEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_2960 defaultDefinitionId() {
        return class_2960.method_60655("tudursvehiclemod", "submarine");
    }

    @Override
    protected void updateVehicleMovement(VehicleDefinition def) {
        OptionalDouble surface = tudursvehiclemod$findWaterSurfaceY();
        class_1297 driver = method_5642();
        // Out of water, sinking or without a player it behaves like a ship.
        if (surface.isEmpty() || tudursvehiclemod$isSinking() || !(driver instanceof class_1657 player)) {
            // Pitch decays 10% a tick toward level, so a sub that leaves the water or loses its
            // driver rights itself.
            method_36457(method_36455() * 0.9F);
            super.updateVehicleMovement(def);
            return;
        }
        // Throttle step per tick: 0.02 times throttleUpDown, or 0.02 when that is absent.
        float step = 0.02F * def.throttleUpDown().orElse(1.0F);
        float throttle = updateThrottle(player, step, def.reverseThrottle(), 1.0F);
        float sideways = getSyncedSidewaysInput();
        // Turning is skipped whenever isPivotTurnRestricted rejects this input.
        if (!isPivotTurnRestricted(def, sideways)) {
            float yawDelta = sideways * tudursvehiclemod$getEffectiveTurnSpeed();
            // Going astern flips the turn direction.
            if (cruiseSpeed < 0.0F) yawDelta = -yawDelta;
            method_36456(method_36454() - yawDelta);
            tudursvehiclemod$turnPassengerViews(yawDelta);
        }
        prevRoll = roll;
        // Banks to at most half of MAX_ROLL_DEGREES, closing the gap by the roll response each
        // tick.
        roll += (sideways * tudursvehiclemod$getRollSettings().maxOr(MAX_ROLL_DEGREES) * 0.5F - roll)
                * tudursvehiclemod$getRollSettings().responseOr(ROLL_SMOOTHING);

        // Less than 0.3 below the surface height, or anywhere above it, counts as at the surface.
        boolean atSurface = surface.getAsDouble() - method_23318() < 0.3;
        float targetPitch = class_3532.method_15363(player.method_36455(), -MAX_DIVE_PITCH, MAX_DIVE_PITCH);
        // At the surface it can only dive, not climb out.
        if (atSurface && targetPitch < 0.0F) targetPitch = 0.0F;
        // Pitch closes 10% of the gap per tick: from 0 toward a 30-degree dive it goes to 3, then
        // 5.7.
        method_36457(method_36455() + (targetPitch - method_36455()) * 0.1F);

        class_243 delta = approachThrottledVelocity(def, throttle, true);
        double vy = delta.field_1351;
        // Nose level or up to 0.5 degrees down counts as not diving; a steeper dive leaves the
        // spring alone.
        if (atSurface && method_36455() <= 0.5F) {
            // Not diving at the surface: it floats there like a ship. Submerged and level it holds its depth.
            vy = tudursvehiclemod$applySurfaceFloatSpring(surface.getAsDouble() + SURFACE_FLOAT_DEPTH, vy, 0.01, 0.9, 0.01, 0.005);
        } else {
            // Leaving the float branch resets its lock state, so the next surfacing starts the
            // spring afresh.
            tudursvehiclemod$resetSurfaceFloatLock();
        }
        // Horizontal speed keeps 96% per tick; the vertical speed is taken as computed.
        method_18799(new class_243(delta.field_1352 * 0.96, vy, delta.field_1350 * 0.96));
        method_5784(class_1313.field_6308, method_18798());
        // A wake is laid only at the surface; submerged, the existing trail is only pruned.
        if (atSurface) tudursvehiclemod$updateWakeTrail(surface.getAsDouble(), tudursvehiclemod$getSignedForwardSpeed(delta));
        else tudursvehiclemod$pruneWakeTrailOnly(0.0);
    }
}
