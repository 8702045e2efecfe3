package com.example.tudursvehiclemod.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

/**
 * Shared drag/gravity projectile physics.
 *
 * <p>The velocity advances one tick at a time in this order:
 * {@code v.y -= gravity}, then {@code v *= AIR_DRAG_PER_TICK}, and the position
 * then moves by the new velocity. Every ballistic computation here steps with
 * that recurrence (see {@link #step}) instead of a closed-form solution.
 */
public final class Ballistics {
    /** Per-tick velocity retention. */
    public static final double AIR_DRAG_PER_TICK = 0.99;

    private Ballistics() {
    }

    /**
     * Advance a velocity one tick: gravity first, then drag.
     */
    public static class_243 step(class_243 velocity, double gravity) {
        // Gravity is applied before drag, so drag also damps that tick's gravity. From rest with
        // gravity 0.05, the vertical speed after one step is -0.0495, not -0.05.
        return new class_243(velocity.field_1352, velocity.field_1351 - gravity, velocity.field_1350)
                .method_1021(AIR_DRAG_PER_TICK);
    }

    /**
     * Horizontal distance, in blocks, a projectile travels until it comes back down
     * to its firing height, or -1 if it never returns within {@code maxTicks}. The
     * crossing inside the last tick is pro-rated linearly to the exact plane.
     *
     * <p>Integrates gravity first, then drag, as {@link #step} does.
     */
    public static double levelReturnDistance(double horizontalSpeed, double verticalSpeed,
            double gravity, int maxTicks) {
        if (gravity <= 0.0 || verticalSpeed <= 0.0) {
            // No gravity: it never falls; with no initial vertical speed it never
            // even rises. Neither returns.
            return -1.0;
        }
        double vh = horizontalSpeed;
        double vv = verticalSpeed;
        double x = 0.0;
        double y = 0.0;
        for (int tick = 0; tick < maxTicks; tick++) {
            // Same order as step: gravity first, then drag on both components.
            vv = (vv - gravity) * AIR_DRAG_PER_TICK;
            vh *= AIR_DRAG_PER_TICK;
            double nextY = y + vv;
            if (nextY <= 0.0) {
                // This happens when verticalSpeed <= gravity, because the first step already
                // leaves vv at or below zero.
                if (tick == 0) {
                    return -1.0; // never left the firing height
                }
                // Pro-rate the crossing to the exact plane.
                double t = y / (y - nextY);
                // This uses vh after this tick's drag, the same value that x += vh would have
                // added.
                return x + vh * t;
            }
            x += vh;
            y = nextY;
        }
        return -1.0;
    }

    /**
     * Tick budget that lets a projectile climb with {@code verticalSpeed} and fall
     * back to its firing plane. Above-level fire takes about {@code 2·v/gravity}
     * ticks to return without drag, so this gives three times that, and never less
     * than 1200 ticks.
     */
    public static int levelReturnTickCap(double verticalSpeed, double gravity) {
        // With v=1.5 and gravity 0.05, 2·v/g = 60 and ×3 = 180, so the floor of 1200 applies. With
        // v=15 the result is 1800. The cast truncates.
        return gravity <= 0.0
                ? 1_200 // no gravity never falls back: a fixed window is all it can get
                : (int) Math.max(1_200.0, (2.0 * verticalSpeed / gravity) * 3.0);
    }

    /**
     * Fly a projectile from {@code origin} with the given {@code velocity}, stepping
     * as {@link #step} does, until the raycast reports a block hit, it drops below
     * {@code worldBottomY}, it goes farther than {@code maxHorizontalDistance}
     * horizontally from the origin, or {@code maxTicks} run out.
     */
    public static Impact flyUntilBlocked(class_243 origin, class_243 velocity, double gravity,
            double worldBottomY, double maxHorizontalDistance, int maxTicks, StepRaycast raycast) {
        class_243 position = origin;
        class_243 ballVelocity = velocity;
        for (int tick = 0; tick < maxTicks; tick++) {
            ballVelocity = step(ballVelocity, gravity);
            class_243 next = position.method_1019(ballVelocity);
            // The block hit is checked before the bounds, so a hit on the last segment wins over
            // leaving the area.
            class_243 hit = raycast.hit(position, next);
            if (hit != null) {
                return new Impact(hit, true);
            }
            double dx = next.field_1352 - origin.field_1352;
            double dz = next.field_1350 - origin.field_1350;
            // Comparing squared distances avoids a square root. Leaving the bounds reports the
            // out-of-bounds point, not the last point inside.
            if (next.field_1351 < worldBottomY || dx * dx + dz * dz > maxHorizontalDistance * maxHorizontalDistance) {
                return new Impact(next, false);
            }
            position = next;
        }
        return new Impact(position, false);
    }

    /**
     * Where a flight ended, and whether it ended on a block hit.
     */
    public record Impact(class_243 pos, boolean hitBlock) {
    }

    /**
     * Returns the point where the segment between two consecutive positions first
     * strikes a block, or {@code null} if it strikes none.
     */
    @FunctionalInterface
    public interface StepRaycast {
        class_243 hit(class_243 previousPos, class_243 nextPos);
    }

    /** An elevation angle plus the measured time of flight to reach its target. */
    public record Elevation(double degreesUp, double flightTicks) {
    }

    /**
     * Numerically solve the elevation angle at which a projectile shot from the
     * origin (at {@code speed} blocks/tick) reaches a target {@code horizontalDistance}
     * blocks away and {@code heightDifference} above the shooter, integrating with
     * the same recurrence as {@link #step}. The residual is bracketed over a degree
     * sweep and then bisected.
     *
     * <p>When two arcs reach the target, the low arc is returned unless
     * {@code highArc} is set.
     *
     * @return the elevation and the flight time, or {@code null} when no arrival
     *         is reachable within the tick budget
     */
    public static Elevation solveElevation(double horizontalDistance, double heightDifference, double speed,
            double gravity, boolean highArc, int maxTicks) {
        // Written as !(speed > 0.0) so that a NaN speed is rejected as well.
        if (!(speed > 0.0) || !Double.isFinite(horizontalDistance) || !Double.isFinite(heightDifference)) {
            return null;
        }
        // A vertical shot reports a flight time of zero.
        if (horizontalDistance < 0.001) {
            // Straight up/down.
            return heightDifference >= 0.0 ? new Elevation(90.0, 0.0) : new Elevation(-90.0, 0.0);
        }
        List<double[]> brackets = new ArrayList<>();
        double previousDegrees = Double.NaN;
        double previousResidual = Double.NaN;
        // The sweep runs from -80° to 85° in 0.5° steps, giving 331 samples. The 1e-9 keeps the
        // final 85° sample against accumulated rounding.
        for (double degrees = SOLVE_MIN_DEGREES; degrees <= SOLVE_MAX_DEGREES + 1.0e-9; degrees += SOLVE_STEP_DEGREES) {
            double[] arrival = heightAtDistance(degrees, horizontalDistance, speed, gravity, maxTicks);
            // A sample with no arrival is NaN, so it never forms a bracket with either neighbour.
            double residual = arrival == null ? Double.NaN : arrival[0] - heightDifference;
            if (!Double.isNaN(residual) && !Double.isNaN(previousResidual)
                    && (residual == 0.0 || Math.signum(residual) != Math.signum(previousResidual))) {
                brackets.add(new double[]{previousDegrees, degrees});
            }
            previousDegrees = degrees;
            previousResidual = residual;
        }
        if (brackets.isEmpty()) {
            return null;
        }
        // Brackets are collected in rising angle order: the first is the lowest arc, the last the
        // highest.
        double[] bracket = highArc ? brackets.get(brackets.size() - 1) : brackets.get(0);
        double low = bracket[0];
        double high = bracket[1];
        // Both ends of every bracket had an arrival, so this is never null.
        double[] lowArrival = heightAtDistance(low, horizontalDistance, speed, gravity, maxTicks);
        double lowResidual = lowArrival[0] - heightDifference;
        // Forty halvings shrink a 0.5° bracket to about 4.5e-13°.
        for (int i = 0; i < 40; i++) {
            double mid = (low + high) * 0.5;
            double[] midArrival = heightAtDistance(mid, horizontalDistance, speed, gravity, maxTicks);
            if (midArrival == null) {
                // No arrival at this sample; shrink the bracket from above.
                high = mid;
                continue;
            }
            double midResidual = midArrival[0] - heightDifference;
            // A residual of exactly zero has signum 0, so it moves high down onto the root.
            if (Math.signum(midResidual) == Math.signum(lowResidual)) {
                low = mid;
                lowResidual = midResidual;
            } else {
                high = mid;
            }
        }
        double degrees = (low + high) * 0.5;
        double[] arrival = heightAtDistance(degrees, horizontalDistance, speed, gravity, maxTicks);
        if (arrival == null) {
            // low only ever moves to samples that had an arrival, so it can stand in for the
            // midpoint.
            arrival = heightAtDistance(low, horizontalDistance, speed, gravity, maxTicks);
            degrees = low;
        }
        return arrival == null ? null : new Elevation(degrees, arrival[1]);
    }

    /**
     * Height and tick {@code [y, tick]} at which a shot at {@code elevationDegrees}
     * reaches the horizontal distance {@code horizontalDistance}, pro-rated within
     * the tick, or {@code null} when its horizontal speed stalls or the tick budget
     * runs out first.
     */
    private static double[] heightAtDistance(double elevationDegrees, double horizontalDistance,
            double speed, double gravity, int maxTicks) {
        double radians = Math.toRadians(elevationDegrees);
        double vh = speed * Math.cos(radians);
        double vv = speed * Math.sin(radians);
        double x = 0.0;
        double y = 0.0;
        for (int tick = 0; tick < maxTicks; tick++) {
            vv = (vv - gravity) * AIR_DRAG_PER_TICK;
            vh *= AIR_DRAG_PER_TICK;
            double nextX = x + vh;
            double nextY = y + vv;
            // Reaching the distance is tested before the stall check, so a shot that arrives on
            // the same tick it stalls still counts.
            if (nextX >= horizontalDistance) {
                // The floor avoids division by zero. The sweep keeps cos positive, so vh stays
                // above zero.
                double t = (horizontalDistance - x) / Math.max(nextX - x, 1.0e-9);
                // The tick is fractional. An arrival during the first tick gives a value in [0,
                // 1).
                return new double[]{y + (nextY - y) * t, tick + t};
            }
            // Drag shrinks vh by 0.99 per tick, so all remaining travel is at most 99·vh, under
            // 0.01 blocks once vh < 1e-4.
            if (vh < 1.0e-4) {
                return null;
            }
            x = nextX;
            y = nextY;
        }
        return null;
    }

    /**
     * Fly a projectile from {@code origin} with {@code initialVelocity} until it
     * drops to the absolute height {@code targetY}, stepping with {@link #step} and
     * interpolating the horizontal position at the crossing. If {@code maxTicks}
     * run out first, the last position is returned at {@code targetY}.
     */
    public static class_243 fallTo(class_243 origin, class_243 initialVelocity, double gravity, double targetY,
            int maxTicks) {
        class_243 position = origin;
        class_243 velocity = initialVelocity;
        for (int tick = 0; tick < maxTicks; tick++) {
            velocity = step(velocity, gravity);
            class_243 next = position.method_1019(velocity);
            if (next.field_1351 <= targetY) {
                // The 1e-6 floor keeps the divisor positive when the step ends exactly on targetY
                // without descending.
                double t = (position.field_1351 - targetY) / Math.max(position.field_1351 - next.field_1351, 1.0e-6);
                return new class_243(position.field_1352 + velocity.field_1352 * t, targetY,
                        position.field_1350 + velocity.field_1350 * t);
            }
            position = next;
        }
        return new class_243(position.field_1352, targetY, position.field_1350);
    }

    /**
     * Apart from the ±90° vertical case, the solver only returns angles inside this sweep.
     */
    private static final double SOLVE_MIN_DEGREES = -80.0;
    private static final double SOLVE_MAX_DEGREES = 85.0;
    private static final double SOLVE_STEP_DEGREES = 0.5;
}
