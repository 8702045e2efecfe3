/*
 * Each client tick records every vehicle's position, yaw and per-runway hatch progress, and
 * compares it with the pose stored on the previous tick to move the local player along with the
 * deck under them. Poses are kept per vehicle in a weak map that is emptied whenever there is no
 * player or world. The first vehicle whose runway holds the player claims them, and later vehicles
 * in the same tick leave the player alone.
 */
package com.example.tudursvehiclemod.client;

import com.example.tudursvehiclemod.asset.RunwayDefinition;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.RunwayDeckCollision;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Carries a player standing on a vehicle's runway deck along with the vehicle's
 * movement, rotation and hatch motion from one client tick to the next.
 */
@Environment(EnvType.CLIENT)
public final class RunwayDeckCarry {
    private RunwayDeckCarry() {
    }

    /**
     * Weak keys let an entry drop once the vehicle entity is no longer referenced elsewhere.
     */
    private static final Map<AbstractVehicleEntity, Pose> LAST_POSE = new WeakHashMap<>();

    /**
     * A player's feet must be between 0.5 below and 1.6 above the runway surface, and within 0.5
     * outside its footprint, to be carried.
     */
    private static final double CARRY_ABOVE = 1.6;
    private static final double CARRY_BELOW = 0.5;
    private static final double CARRY_MARGIN = 0.5;

    @Environment(EnvType.CLIENT)
    private record Pose(double x, double y, double z, float yaw, float[] hatchProgress) {
    }

    public static void onEndClientTick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            LAST_POSE.clear();
            return;
        }
        // A player who is riding or spectating starts as already carried, so no vehicle moves
        // them, but every pose is still recorded so the next delta spans one tick.
        boolean carried = player.method_5765() || player.method_7325();
        for (AbstractVehicleEntity vehicle : RunwayDeckCollision.vehiclesIn(client.field_1687)) {
            if (vehicle.method_31481()) continue;
            Pose now = poseOf(vehicle);
            // put returns the stored pose, which is null the first tick a vehicle is seen; that
            // tick only records.
            Pose previous = LAST_POSE.put(vehicle, now);
            if (!carried && previous != null && !vehicle.tudursvehiclemod$isDestroyed()) {
                carried = carry(player, vehicle, previous, now);
            }
        }
    }

    private static Pose poseOf(AbstractVehicleEntity vehicle) {
        int runways = vehicle.getDefinition().runways().size();
        float[] progress = new float[runways];
        for (int i = 0; i < runways; i++) {
            progress[i] = vehicle.tudursvehiclemod$getRunwayHatchProgress(i);
        }
        return new Pose(vehicle.method_23317(), vehicle.method_23318(), vehicle.method_23321(), vehicle.method_36454(), progress);
    }

    /** Moves the standing player by the vehicle's delta transform. Skipped when the
     *  vehicle jumped too far in one tick. Returns true once the player stands on one
     *  of its runways, so other vehicles don't move the player again this tick. */
    private static boolean carry(class_746 player, AbstractVehicleEntity vehicle, Pose previous, Pose now) {
        double deltaX = now.x() - previous.x();
        double deltaY = now.y() - previous.y();
        double deltaZ = now.z() - previous.z();
        float deltaYaw = class_3532.method_15393(now.yaw() - previous.yaw());
        // A jump of more than 5 blocks on any axis, or more than 30 degrees of yaw, is not
        // followed. The yaw delta is wrapped first, so 355 to 5 degrees counts as +10.
        if (Math.abs(deltaX) > 5.0 || Math.abs(deltaY) > 5.0 || Math.abs(deltaZ) > 5.0
                || Math.abs(deltaYaw) > 30.0) {
            return false;
        }
        List<RunwayDefinition> runways =
                vehicle.getDefinition().runways();
        double prevYawRad = Math.toRadians(previous.yaw());
        double prevForwardX = -Math.sin(prevYawRad);
        double prevForwardZ = Math.cos(prevYawRad);
        // Right is forward turned a quarter turn: yaw 0 gives forward (0, 1) and right (1, 0).
        double prevRightX = prevForwardZ;
        double prevRightZ = -prevForwardX;
        // Player position relative to the pre-move deck frame.
        double relX = player.method_23317() - previous.x();
        double relZ = player.method_23321() - previous.z();
        // Projects the offset onto the previous deck axes. At yaw 0, an offset of (2, 3) gives
        // localX 2 across and localZ 3 along.
        double localX = relX * prevRightX + relZ * prevRightZ;
        double localZ = relX * prevForwardX + relZ * prevForwardZ;
        // Bounded by both hatch arrays too, so a runway count that changed between ticks cannot
        // index past either array.
        for (int index = 0; index < runways.size()
                && index < previous.hatchProgress().length && index < now.hatchProgress().length; index++) {
            RunwayDefinition base = runways.get(index);
            if (base.hatchGated() && !vehicle.isHatchOpen()) continue;
            RunwayDefinition runway =
                    base.tudursvehiclemod$withHatchProgress(previous.hatchProgress()[index]);
            double zMin = Math.min(runway.startZ(), runway.endZ());
            double zMax = Math.max(runway.startZ(), runway.endZ());
            double halfWidth = runway.width() / 2.0;
            // For example, centerX 0 and width 4 accept localX from -2.5 to 2.5.
            if (localX < runway.centerX() - halfWidth - CARRY_MARGIN
                    || localX > runway.centerX() + halfWidth + CARRY_MARGIN
                    || localZ < zMin - CARRY_MARGIN || localZ > zMax + CARRY_MARGIN) continue;
            double prevSurfaceY = previous.y() + runway.heightY();
            double above = player.method_23318() - prevSurfaceY;
            if (above < -CARRY_BELOW || above > CARRY_ABOVE) continue;
            // The hatch moves the deck surface too: map the change of this runway's
            // local hatch offset into world space with the previous yaw.
            float progressDelta = now.hatchProgress()[index] - previous.hatchProgress()[index];
            double hatchX = progressDelta
                    * (runway.hatchOffsetX() * prevRightX + runway.hatchOffsetZ() * prevForwardX);
            double hatchY = progressDelta * runway.hatchOffsetY();
            double hatchZ = progressDelta
                    * (runway.hatchOffsetX() * prevRightZ + runway.hatchOffsetZ() * prevForwardZ);
            // When nothing moved, the player is left in place but still counts as on this deck, so
            // later vehicles skip them.
            if (Math.abs(deltaX) < 1.0e-5 && Math.abs(deltaY) < 1.0e-5 && Math.abs(deltaZ) < 1.0e-5
                    && Math.abs(deltaYaw) < 1.0e-5 && Math.abs(hatchX) < 1.0e-5
                    && Math.abs(hatchY) < 1.0e-5 && Math.abs(hatchZ) < 1.0e-5) return true;
            double cos = Math.cos(Math.toRadians(deltaYaw));
            double sin = Math.sin(Math.toRadians(deltaYaw));
            // Rotates the offset from the vehicle's previous position by the yaw change. At +90
            // degrees, (2, 3) becomes (-3, 2), so the player shifts by (-5, -1).
            double rotatedRelX = relX * cos - relZ * sin;
            double rotatedRelZ = relX * sin + relZ * cos;
            double newX = player.method_23317() + deltaX + (rotatedRelX - relX) + hatchX;
            double newZ = player.method_23321() + deltaZ + (rotatedRelZ - relZ) + hatchZ;
            // Grounded and still on the deck: snap to the deck surface;
            // airborne (a jump): keep the player's height and just ride the motion.
            double newY = player.method_24828() && Math.abs(above) < 0.1
                    ? now.y() + runway.heightY() + hatchY
                    : player.method_23318() + deltaY + hatchY;
            player.method_5814(newX, newY, newZ);
            // Body and head yaw both turn with the deck, so the view follows the vehicle's
            // rotation.
            if (Math.abs(deltaYaw) > 1.0e-5) {
                player.method_36456(player.method_36454() + deltaYaw);
                player.method_5847(player.method_5791() + deltaYaw);
            }
            return true;
        }
        // No runway of this vehicle holds the player.
        return false;
    }
}
