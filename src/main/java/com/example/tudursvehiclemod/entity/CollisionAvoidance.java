package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.asset.MeshVoxelGrid;

import java.util.Optional;

import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * Keeps aircraft clear of other vehicles. The aircraft's course is projected
 * forward relative to each nearby hull, in that hull's own frame, against the
 * bounds of its voxel mesh; where the course enters the inflated bounds, a nudge
 * perpendicular to the flight path is added, bounded by
 * {@link #MAX_STEER_FRACTION} of the current speed.
 */
public final class CollisionAvoidance {
    /** How many ticks ahead the course is projected. */
    public static final double LOOKAHEAD_TICKS = 40;
    /** Extra clearance, in blocks, added around each hull. */
    public static final double MARGIN = 3;
    /** Nudge, as a fraction of the aircraft's current speed. */
    public static final double MAX_STEER_FRACTION = 0.35;

    private CollisionAvoidance() {
    }

    /** Decides which vehicles are avoided. */
    public interface Filter {
        boolean avoid(AbstractVehicleEntity other);
    }

    /**
     * The additive nudge for {@code aircraft} flying {@code intended} (blocks/tick),
     * or zero when nothing sits on its course. Never longer than
     * {@code speed * MAX_STEER_FRACTION}.
     */
    public static class_243 steer(AbstractVehicleEntity aircraft, class_243 intended, Filter filter) {
        // Off a server level, such as on the client, the nudge is always zero.
        if (!(aircraft.method_73183() instanceof class_3218 level)) {
            return class_243.field_1353;
        }
        double speed = intended.method_1033();
        // Below 0.05 blocks per tick there is no nudge. This also keeps the later normalisation of
        // intended away from a near-zero vector.
        if (speed < 0.05) {
            return class_243.field_1353;
        }
        double ownR = ownRadius(aircraft);
        // Example: speed 0.5, own radius 2 gives 0.5 * 40 + 2 + 3 = 25 blocks, before the other
        // hull's radius is added.
        double scanRadius = speed * LOOKAHEAD_TICKS + ownR + MARGIN;
        class_243 own = aircraft.method_73189();
        class_243 nudge = class_243.field_1353;

        for (AbstractVehicleEntity other : VehicleContacts.loadedIn(level)) {
            if (other == aircraft || other.method_31481() || other.method_73183() != level
                    || other.tudursvehiclemod$isDestroyed()
                    || aircraft.method_5626(other)
                    || other.method_5626(aircraft)
                    || !filter.avoid(other)) {
                continue;
            }
            Optional<MeshVoxelGrid> grid = VehicleContacts.tudursvehiclemod$voxels(other.getDefinition());
            if (grid.isEmpty()) {
                continue;
            }
            float scale = other.getDefinition().scale() > 0 ? other.getDefinition().scale() : 1f;
            float[] b = grid.get().bounds();
            // Half the bounds diagonal, a bounding sphere. Example: a 4 x 2 x 4 box at scale 1
            // gives 0.5 * sqrt(16 + 4 + 16) = 3.
            double otherR = 0.5 * scale * Math.sqrt(
                    sq(b[3] - b[0]) + sq(b[4] - b[1]) + sq(b[5] - b[2]));
            class_243 theirPos = other.method_73189();
            // Squared distances are compared, so no square root is taken per vehicle.
            if (own.method_1025(theirPos) > sq(scanRadius + otherR)) {
                continue; // out of range
            }

            // Into the other hull's frame.
            Quaternionf rot = other.tudursvehiclemod$getCurrentRotationForRendering();
            // The conjugate works as the inverse only if the rotation is a unit quaternion.
            Quaternionf conj = rot.conjugate(new Quaternionf());
            Vector3d oL = new Vector3d(own.field_1352 - theirPos.field_1352, own.field_1351 - theirPos.field_1351,
                    own.field_1350 - theirPos.field_1350);
            conj.transform(oL);
            // The other's velocity is its position change since last tick. Working with the
            // relative course means a hull moving alongside is not avoided.
            class_243 theirVel = other.method_73189().method_1023(other.field_6014, other.field_6036, other.field_5969);
            Vector3d dL = new Vector3d(intended.field_1352 - theirVel.field_1352,
                    intended.field_1351 - theirVel.field_1351, intended.field_1350 - theirVel.field_1350);
            conj.transform(dL);

            // Hull bounds, and the same bounds inflated by our own radius and the margin.
            double gap = ownR + MARGIN;
            double[] lo = {b[0] * scale - gap, b[1] * scale - gap, b[2] * scale - gap};
            double[] hi = {b[3] * scale + gap, b[4] * scale + gap, b[5] * scale + gap};
            double[] loHull = {b[0] * scale, b[1] * scale, b[2] * scale};
            double[] hiHull = {b[3] * scale, b[4] * scale, b[5] * scale};
            if (inside(oL, loHull, hiHull)) {
                // Already inside the hull itself: no steering.
                continue;
            }

            double t;
            if (inside(oL, lo, hi)) {
                t = 0; // already inside the clearance
            } else {
                // The result is in ticks, because the course is in blocks per tick.
                t = entry(oL, dL, lo, hi);
                // A result of -1 means the course misses the box. Entries beyond the lookahead are
                // ignored.
                if (t < 0 || t > LOOKAHEAD_TICKS) {
                    continue;
                }
            }

            // Push away from the hull's bounds centre, from where the course meets
            // the clearance.
            Vector3d at = new Vector3d(oL).add(new Vector3d(dL).mul(t));
            Vector3d centre = new Vector3d(0.5 * (loHull[0] + hiHull[0]),
                    0.5 * (loHull[1] + hiHull[1]), 0.5 * (loHull[2] + hiHull[2]));
            Vector3d away = at.sub(centre, new Vector3d());
            // Normalise by the inflated box's own semi-axes, so an elongated hull
            // is not shoved along its long axis on account of being long.
            double rx = Math.max(1, (hi[0] - lo[0]) / 2);
            double ry = Math.max(1, (hi[1] - lo[1]) / 2);
            double rz = Math.max(1, (hi[2] - lo[2]) / 2);
            away.x /= rx;
            away.y /= ry;
            away.z /= rz;

            // Back to the world frame.
            rot.transform(away);
            class_243 out = new class_243(away.x, away.y, away.z);

            // Perpendicular to the flight path, halved horizontally.
            class_243 along = intended.method_1029();
            // Removes the component along the flight path, leaving only a sideways push.
            class_243 deviation = out.method_1020(along.method_1021(out.method_1026(along)));
            deviation = new class_243(deviation.field_1352 * 0.5, deviation.field_1351, deviation.field_1350 * 0.5);
            if (deviation.method_1027() < 1e-6) {
                // Head-on: climb.
                deviation = new class_243(0, 1, 0);
            }
            // Above the hull's bottom: never push downward.
            double hullBottomY = theirPos.field_1351 + loHull[1];
            // Only the vertical sign is flipped; the horizontal part is kept.
            if (hullBottomY < own.field_1351 && deviation.field_1351 < 0) {
                deviation = new class_243(deviation.field_1352, -deviation.field_1351, deviation.field_1350);
            }

            // Example: t = 0 gives 1, t = 20 gives 0.5, t = 40 gives 0.
            double urgency = 1.0 - t / LOOKAHEAD_TICKS;
            nudge = nudge.method_1019(deviation.method_1029().method_1021(speed * MAX_STEER_FRACTION * urgency));
        }

        // Cap the summed nudge.
        double cap = speed * MAX_STEER_FRACTION;
        // Several hulls can add up past the cap. Example: at speed 1 the total is held to 0.35.
        if (nudge.method_1027() > cap * cap) {
            nudge = nudge.method_1029().method_1021(cap);
        }
        return nudge;
    }

    private static double ownRadius(AbstractVehicleEntity aircraft) {
        Optional<MeshVoxelGrid> grid = VehicleContacts.tudursvehiclemod$voxels(aircraft.getDefinition());
        float scale = aircraft.getDefinition().scale() > 0 ? aircraft.getDefinition().scale() : 1f;
        return grid.map(g -> {
            float[] b = g.bounds();
            // Mean half-extent over the three axes.
            return scale * ((b[3] - b[0]) + (b[4] - b[1]) + (b[5] - b[2])) / 6.0;
        }).orElseGet(() -> (double) Math.max(aircraft.getDefinition().width(),
                aircraft.getDefinition().height()));
    }

    private static boolean inside(Vector3d p, double[] lo, double[] hi) {
        // The comparisons are strict, so a point exactly on a face counts as outside.
        return p.x > lo[0] && p.x < hi[0]
                && p.y > lo[1] && p.y < hi[1]
                && p.z > lo[2] && p.z < hi[2];
    }

    /** Slab entry time of the ray {@code p + t*d} (t >= 0) into an AABB, or -1. */
    private static double entry(Vector3d p, Vector3d d, double[] lo, double[] hi) {
        double tMin = 0;
        double tMax = Double.POSITIVE_INFINITY;
        double[] pv = {p.x, p.y, p.z};
        double[] dv = {d.x, d.y, d.z};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dv[axis]) < 1e-9) {
                // A ray parallel to a slab misses unless it starts strictly between the slab's
                // faces.
                if (pv[axis] <= lo[axis] || pv[axis] >= hi[axis]) {
                    return -1;
                }
                continue;
            }
            double t1 = (lo[axis] - pv[axis]) / dv[axis];
            double t2 = (hi[axis] - pv[axis]) / dv[axis];
            // tMin starts at 0, so a crossing behind the start is never returned.
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) {
                return -1;
            }
        }
        return tMin;
    }

    private static double sq(double v) {
        return v * v;
    }
}
