/*
 * Moves a helicopter each tick. The engine counts as running while the hull is intact and there is
 * a player driver or a ground route. Its state decides whether the throttle follows input or
 * decays, and whether vertical speed eases toward a climb rate or falls. Yaw and roll come
 * straight from sideways input and horizontal velocity from approachThrottledVelocity. The hull
 * pitch is then set from cruise speed just before the move.
 */
package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.asset.VehicleDefinition;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

/**
 * A helicopter: hovers while the engine runs, the throttle drives it forward, the pilot's look
 * pitch climbs or descends and sideways input turns it on the spot. The hull tilts with speed
 * and banks into turns.
 */
public class HelicopterEntity extends AbstractVehicleEntity implements FreeCameraVehicle {
    /**
     * Bank limit and response fallbacks, used only when the roll settings give none.
     */
    private static final float MAX_ROLL_DEGREES = 15.0F;
    private static final float ROLL_SMOOTHING = 0.1F;
    /** Hull pitch at top speed, nose down. */
    private static final float FORWARD_TILT = 10.0F;

    public HelicopterEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_2960 defaultDefinitionId() {
        return class_2960.method_60655("tudursvehiclemod", "helicopter");
    }

    @Override
    protected void updateVehicleMovement(VehicleDefinition def) {
        class_243 v = method_18798();
        class_1297 driver = method_5642();
        class_1657 player = driver instanceof class_1657 driverPlayer ? driverPlayer : null;
        // The rotor holds it up while someone flies it (an empty tank stops the throttle instead).
        boolean engine = !tudursvehiclemod$isDestroyed() && (player != null || tudursvehiclemod$isFollowingGroundRoute());
        // With the engine on, input steps the throttle by 0.02 times throttleUpDown; otherwise it
        // decays by 0.02 per tick.
        float throttle = engine
                ? updateThrottle(player, 0.02F * def.throttleUpDown().orElse(1.0F), def.reverseThrottle(), 1.0F)
                : tudursvehiclemod$decayTowardZero(getThrottle(), 0.02F);
        setThrottleDirect(throttle);
        float top = def.maxSpeed() * VehicleSpeedScaling.multiplier(this);

        float sideways = getSyncedSidewaysInput();
        float yawDelta = sideways * tudursvehiclemod$getEffectiveTurnSpeed();
        // Unlike the aircraft, it turns on the spot with no forward speed.
        if (yawDelta != 0.0F) {
            method_36456(method_36454() - yawDelta);
            tudursvehiclemod$turnPassengerViews(yawDelta);
        }
        prevRoll = roll;
        // Roll closes 10% of the gap per tick toward the input times the bank limit: full sideways
        // input aims at 15 degrees.
        roll += (sideways * tudursvehiclemod$getRollSettings().maxOr(MAX_ROLL_DEGREES) - roll)
                * tudursvehiclemod$getRollSettings().responseOr(ROLL_SMOOTHING);

        class_243 delta = approachThrottledVelocity(def, throttle, false);
        double vy;
        if (engine) {
            // Looking up climbs, looking down descends, at up to half the top speed.
            float climb = player != null ? class_3532.method_15363(-player.method_36455() / 45.0F, -1.0F, 1.0F) : 0.0F;
            // Looking 45 degrees up gives full climb and 22.5 up half; looking down descends. With
            // a top of 1.0 and half climb the target is 0.25.
            double target = climb * top * 0.5;
            // Vertical speed closes 10% of the gap to the target per tick, so changes of look ease
            // in.
            vy = v.field_1351 + (target - v.field_1351) * 0.1;
        } else {
            // Without power it settles down slowly.
            vy = Math.max(-0.4, v.field_1351 - 0.02);
        }
        // Unpowered, the fall grows 0.02 per tick up to 0.4; a destroyed hull overrides both
        // branches and falls 0.08 faster each tick with no cap.
        if (tudursvehiclemod$isDestroyed()) vy = v.field_1351 - 0.08;
        // Horizontal speed keeps 98% per tick after the throttled velocity.
        method_18799(new class_243(delta.field_1352 * 0.98, vy, delta.field_1350 * 0.98));
        // The hull tilts nose down with forward speed.
        method_36457(top > 0.0F ? cruiseSpeed / top * FORWARD_TILT : 0.0F);
        // The pitch is set outright, not smoothed: half the top speed forward gives 5 degrees nose
        // down, and reversing lifts the nose.
        method_5784(class_1313.field_6308, method_18798());
    }

    /** Only the pilot's view follows the hull. */
    @Override
    public boolean tudursvehiclemod$isEffectiveFreeLook(class_1657 player) {
        return method_5642() != player;
    }
}
