/*
 * Flies a fixed-wing vehicle one tick at a time. updateVehicleMovement turns the throttle into a
 * cruise speed and derives a lift share from that speed. Lift then decides how far the nose
 * follows the pilot, how fast the aircraft turns and how much gravity acts. Throttle, pitch, yaw,
 * roll and velocity are written in that order before the move, and the gear and belly-landing
 * checks run after it so they see the new ground state. A wreck skips all control and only falls.
 */
package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.entity.status.StatusEffectType;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

/**
 * A fixed-wing aircraft: the throttle sets the airspeed, lift grows with it, the nose follows the
 * pilot's look pitch and sideways input banks and turns. With autoDeployLandingGear the gear comes
 * down at low speed unless a belly landing keeps it stuck.
 */
public class AircraftEntity extends AbstractVehicleEntity implements FreeCameraVehicle {
    /**
     * Limit in degrees on the pilot's look pitch that the nose steers toward; the result is then
     * scaled down by lift.
     */
    private static final float MAX_PITCH = 35.0F;
    /**
     * Fallbacks used only when the roll settings give no max or response of their own.
     */
    private static final float MAX_ROLL_DEGREES = 30.0F;
    private static final float ROLL_SMOOTHING = 0.1F;
    /** Share of the top speed that gives full lift. */
    private static final float LIFT_SPEED_FRACTION = 0.35F;
    /** Below this share of the top speed the gear goes down. */
    private static final float GEAR_SPEED_FRACTION = 0.5F;

    public AircraftEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_2960 defaultDefinitionId() {
        return class_2960.method_60655("tudursvehiclemod", "aircraft");
    }

    @Override
    protected void updateVehicleMovement(VehicleDefinition def) {
        class_243 v = method_18798();
        if (tudursvehiclemod$isDestroyed()) {
            // A wreck falls nose down.
            method_36457(Math.min(60.0F, method_36455() + 1.0F));
            // Horizontal speed keeps 99% per tick and gravity adds 0.08 downward with no cap,
            // unlike the flying branch; the pitch grows 1 degree a tick up to 60.
            method_18799(new class_243(v.field_1352 * 0.99, v.field_1351 - 0.08, v.field_1350 * 0.99));
            method_5784(class_1313.field_6308, method_18798());
            return;
        }
        // Ground state before the move; comparing it with the state after the move detects the
        // touchdown below.
        boolean wasOnGround = method_24828();
        class_1297 driver = method_5642();
        class_1657 player = driver instanceof class_1657 driverPlayer ? driverPlayer : null;
        // With no player and no ground route the throttle drifts to zero by 0.01 per tick;
        // otherwise input steps it by 0.01 times throttleUpDown, or 0.01 when that is absent.
        float throttle = player == null && !tudursvehiclemod$isFollowingGroundRoute()
                ? tudursvehiclemod$decayTowardZero(getThrottle(), 0.01F)
                : updateThrottle(player, 0.01F * def.throttleUpDown().orElse(1.0F), def.reverseThrottle(), 1.0F);
        setThrottleDirect(throttle);

        float top = def.maxSpeed() * VehicleSpeedScaling.multiplier(this);
        // Example: a top of 2.0 and a cruiseSpeed of 0.35 give speedFraction 0.175, so lift is
        // 0.175 / 0.35 = 0.5; from cruiseSpeed 0.7 up, lift clamps to 1. A top of zero or below
        // gives no lift instead of a division by zero.
        float speedFraction = top > 0.0F ? Math.abs(cruiseSpeed) / top : 0.0F;
        float lift = class_3532.method_15363(speedFraction / LIFT_SPEED_FRACTION, 0.0F, 1.0F);

        // The nose follows the pilot's look once there is lift; unpiloted it sinks slowly.
        float targetPitch = player != null ? class_3532.method_15363(player.method_36455(), -MAX_PITCH, MAX_PITCH) * lift
                : (wasOnGround ? 0.0F : 10.0F * (1.0F - lift));
        // Positive pitch is nose down (the wreck's pitch grows toward 60 as it falls), so on the
        // ground the nose may rise or level but never dip.
        if (wasOnGround && targetPitch > 0.0F) targetPitch = 0.0F;
        // The pitch closes 10% of the gap each tick: from 0 toward 20 it goes to 2, then 3.8, then
        // 5.42.
        method_36457(method_36455() + (targetPitch - method_36455()) * 0.1F);

        float sideways = getSyncedSidewaysInput();
        // A stationary aircraft does not turn, on the ground or in the air.
        if (Math.abs(cruiseSpeed) > 0.01F) {
            // Taxiing turns at half rate; in the air the turn needs lift.
            float yawDelta = sideways * tudursvehiclemod$getEffectiveTurnSpeed() * (wasOnGround ? 0.5F : lift);
            method_36456(method_36454() - yawDelta);
            tudursvehiclemod$turnPassengerViews(yawDelta);
        }
        prevRoll = roll;
        // The wings are held level while the aircraft is on the ground.
        float rollTarget = wasOnGround ? 0.0F : sideways * tudursvehiclemod$getRollSettings().maxOr(MAX_ROLL_DEGREES);
        roll += (rollTarget - roll) * tudursvehiclemod$getRollSettings().responseOr(ROLL_SMOOTHING);

        boolean flying = lift > 0.0F && !wasOnGround;
        // The third argument is true when the aircraft is airborne with some lift, or at full lift
        // even on the ground.
        class_243 delta = approachThrottledVelocity(def, throttle, flying || lift >= 1.0F);
        // Missing lift lets gravity act.
        double vy = delta.field_1351 - 0.08 * (1.0F - lift);
        double drag = wasOnGround ? 0.9 : 0.99;
        // On the ground 90% of the horizontal speed is kept per tick, in the air 99%; the fall
        // speed is capped at 3 per tick.
        delta = new class_243(delta.field_1352 * drag, Math.max(-3.0, vy), delta.field_1350 * drag);
        method_18799(delta);
        method_5784(class_1313.field_6308, method_18798());

        // Only with autoDeployLandingGear does the gear follow the speed; otherwise it stays as set.
        if (VehicleModServerConfig.get().autoDeployLandingGear && !tudursvehiclemod$isGearStuck()) {
            // The gear is down on the ground and below half the top speed, and up otherwise; stuck
            // gear is left as it is.
            tudursvehiclemod$setGearDeployed(method_24828() || speedFraction < GEAR_SPEED_FRACTION);
        }
        // Touching down with the gear not fully out is a belly landing.
        if (!wasOnGround && method_24828() && tudursvehiclemod$getGearProgress() < 1.0F && !method_73183().method_8608()
                && StatusEffectType.BELLY_LANDING.appliesTo(this)) {
            // Inflicted only on the server, only on the tick the aircraft goes from airborne to
            // grounded, and only when BELLY_LANDING applies to this vehicle.
            tudursvehiclemod$getStatusEffects().inflict(StatusEffectType.BELLY_LANDING, 1, true);
        }
    }

    /** Only the pilot's view follows the hull. */
    @Override
    public boolean tudursvehiclemod$isEffectiveFreeLook(class_1657 player) {
        // False only for the current driver; every other rider, and everyone when there is no
        // driver, keeps a free look.
        return method_5642() != player;
    }
}
