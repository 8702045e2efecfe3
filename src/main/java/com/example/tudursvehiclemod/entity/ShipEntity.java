/*
 * Drives a water vessel each tick. Ground-route autopilot inputs are applied first. A sinking
 * ship, or one with no controlling passenger and no route while the world's method_8608 is true,
 * only drifts on its current velocity. Otherwise throttle, yaw and roll follow the driver or
 * route, pitch is held at zero, and vertical velocity either springs toward the water surface or
 * falls. The last move then advances wheelRotation, which getAnimationPhase interpolates, and
 * refreshes the wake trail only when a surface is found.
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

/**
 * A water vessel that floats on the water surface and steers by yawing with sideways input.
 * Without a player driver or a ground route its throttle decays toward zero. Roll is cosmetic,
 * leaning into the steering input.
 */
public class ShipEntity extends AbstractVehicleEntity {
    /**
     * Fallback roll limit in degrees at full sideways input; used only when the roll settings give
     * no maximum.
     */
    protected static final float MAX_ROLL_DEGREES = 8.0F;
    /**
     * Fallback fraction of the remaining gap to the target roll that is closed each tick; with
     * input 1 and the defaults, roll goes 0 → about 0.41 on the first tick.
     */
    protected static final float ROLL_SMOOTHING = 0.0513F;
    protected static final float UNMANNED_THROTTLE_DECAY = 0.01F;
    /**
     * Offset added to the found water surface Y to get the float target; zero keeps the ship at
     * the surface.
     */
    protected static final double SURFACE_FLOAT_DEPTH = 0.0;

    /**
     * Grows by 15 per tick for each block of horizontal speed.
     */
    public float wheelRotation;
    public float prevWheelRotation;

    public ShipEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_2960 defaultDefinitionId() {
        return class_2960.method_60655("tudursvehiclemod", "ship");
    }

    @Override
    protected void updateVehicleMovement(VehicleDefinition def) {
        // Runs before the sinking check so route inputs are in place before any branch reads them.
        tudursvehiclemod$applyGroundWaypointAutopilotInputs(def);
        if (tudursvehiclemod$isSinking()) {
            method_5784(class_1313.field_6308, method_18798());
            return;
        }

        // This branch moves by existing velocity and eases roll back toward zero, but leaves
        // throttle, yaw and wheel rotation untouched.
        if (method_5642() == null && !tudursvehiclemod$isFollowingGroundRoute()
                && method_73183().method_8608()) {
            method_5784(class_1313.field_6308, method_18798());
            prevRoll = roll;
            roll += (0 - roll) * tudursvehiclemod$getRollSettings().responseOr(ROLL_SMOOTHING);
            tudursvehiclemod$pruneWakeTrailOnly(tudursvehiclemod$getSignedForwardSpeed(method_18798()));
            OptionalDouble unpilotedSurfaceY = tudursvehiclemod$findWaterSurfaceY();
            if (unpilotedSurfaceY.isPresent()) {
                tudursvehiclemod$updateWakeTrail(unpilotedSurfaceY.getAsDouble(), tudursvehiclemod$getSignedForwardSpeed(method_18798()));
            }
            return;
        }

        prevWheelRotation = wheelRotation;

        class_1297 driver = method_5642();
        boolean shipFollowingGroundRoute = tudursvehiclemod$isFollowingGroundRoute();
        class_243 delta;
        // A non-player driver, or no driver, without a route gets no steering, and throttle decays
        // by UNMANNED_THROTTLE_DECAY.
        if (!(driver instanceof class_1657) && !shipFollowingGroundRoute) {
            float currentThrottle = getThrottle();
            float decayedThrottle = tudursvehiclemod$decayTowardZero(currentThrottle, UNMANNED_THROTTLE_DECAY);
            setThrottleDirect(decayedThrottle);
            delta = approachThrottledVelocity(def, decayedThrottle, false);

            prevRoll = roll;
            float rollTarget = getSyncedSidewaysInput() * tudursvehiclemod$getRollSettings().maxOr(MAX_ROLL_DEGREES);
            roll += (rollTarget - roll) * tudursvehiclemod$getRollSettings().responseOr(ROLL_SMOOTHING);
        } else {
            class_1657 player = driver instanceof class_1657 driverPlayer ? driverPlayer : null;
            // Throttle step is 0.02 per tick, scaled by throttleUpDown when present.
            float throttle = updateThrottle(player, 0.02f * def.throttleUpDown().orElse(1.0f), def.reverseThrottle(), 1.0F);
            throttle = applyPivotTurnThrottleRestriction(def, throttle, getSyncedSidewaysInput(), 0.02f * def.throttleUpDown().orElse(1.0f));

            if (!isPivotTurnRestricted(def, getSyncedSidewaysInput()) && !tudursvehiclemod$isDestroyed()) {
                float yawDelta = getSyncedSidewaysInput() * tudursvehiclemod$getEffectiveTurnSpeed();
                // Steering flips while cruiseSpeed is negative, so going astern turns the bow the
                // other way.
                if (cruiseSpeed < 0.0F) {
                    yawDelta = -yawDelta;
                }
                method_36456(method_36454() - yawDelta);
                tudursvehiclemod$turnPassengerViews(yawDelta);
            }

            delta = approachThrottledVelocity(def, throttle, false);

            prevRoll = roll;
            float rollTarget = getSyncedSidewaysInput() * tudursvehiclemod$getRollSettings().maxOr(MAX_ROLL_DEGREES);
            roll += (rollTarget - roll) * tudursvehiclemod$getRollSettings().responseOr(ROLL_SMOOTHING);
        }
        // Ships never pitch.
        method_36457(0.0F);

        OptionalDouble surfaceY = tudursvehiclemod$findWaterSurfaceY();
        if (surfaceY.isPresent()) {
            double targetY = surfaceY.getAsDouble() + SURFACE_FLOAT_DEPTH;
            // Vertical velocity is pulled toward targetY by the spring helper; horizontal velocity
            // still loses 4% per tick, so 1.0 becomes 0.96.
            double newVelY = tudursvehiclemod$applySurfaceFloatSpring(targetY, delta.field_1351,
                    0.02, 0.8, 0.01, 0.005);
            delta = new class_243(delta.field_1352 * 0.96, newVelY, delta.field_1350 * 0.96);
        } else {
            tudursvehiclemod$resetSurfaceFloatLock();
            // Off water the ship falls by 0.08 per tick, and the float lock is reset so a later
            // landing starts fresh.
            delta = new class_243(delta.field_1352 * 0.96, delta.field_1351 - 0.08, delta.field_1350 * 0.96);
        }

        method_18799(delta);
        // Uses the velocity after method_18799, so speed this tick drives the wheel.
        wheelRotation += (float) method_18798().method_37267() * 15.0f;
        method_5784(class_1313.field_6308, method_18798());
        if (surfaceY.isPresent()) {
            tudursvehiclemod$updateWakeTrail(surfaceY.getAsDouble(), tudursvehiclemod$getSignedForwardSpeed(delta));
        }
    }

    @Override
    public float getAnimationPhase(float tickDelta) {
        // Interpolated wheel rotation used as the animation phase.
        return prevWheelRotation + (wheelRotation - prevWheelRotation) * tickDelta;
    }

}
