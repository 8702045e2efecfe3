package com.example.tudursvehiclemod.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Tracks the projectiles currently loaded per world, fed by the entity-load and
 * entity-unload callbacks, together with each projectile's most recent recorded
 * positions.
 *
 * <p>When a projectile unloads without having been marked as a vehicle hit, and its
 * removal reason qualifies, its last path segment is queued and checked against
 * vehicles at the end of that world's tick via
 * {@link AbstractVehicleEntity#tudursvehiclemod$tryLateHitOnPath}.</p>
 */
public final class LoadedProjectiles {

    private LoadedProjectiles() {}

    /**
     * Entries are keyed per world and stay in place even once their set is empty, until clear().
     */
    private static final Map<class_3218, Set<class_1676>> LOADED = new HashMap<>();

    /** Number of recorded positions kept per projectile. */
    private static final int PATH_TICKS = 2;
    /**
     * Each list holds at most PATH_TICKS positions after an end-of-tick update, oldest first.
     */
    private static final Map<class_1676, ArrayList<class_243>> PATHS = new IdentityHashMap<>();
    /** Projectiles that already hit a vehicle; they get no late-hit check on unload. */
    private static final Set<class_1676> VEHICLE_HIT =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /** A path of an unloaded projectile, checked for a vehicle hit at the end of the world tick. */
    private record LateCheck(class_1676 projectile, List<class_243> path) {}

    private static final Map<class_3218, List<LateCheck>> LATE_CHECKS = new HashMap<>();

    /** Called from the entity-load event: remember newly loaded projectiles. */
    public static void onLoad(class_1297 entity, class_3218 world) {
        if (entity instanceof class_1676 projectile) {
            LOADED.computeIfAbsent(world, l -> Collections.newSetFromMap(new IdentityHashMap<>()))
                    .add(projectile);
        }
    }

    /** Called from the entity-unload event: forget the projectile and queue a late-hit check if needed. */
    public static void onUnload(class_1297 entity, class_3218 world) {
        if (entity instanceof class_1676 projectile) {
            Set<class_1676> set = LOADED.get(world);
            if (set != null) set.remove(projectile);
            ArrayList<class_243> recorded = PATHS.remove(projectile);
            // Both entries are removed before any early return, so an unloaded projectile never
            // leaves state behind.
            boolean hitVehicle = VEHICLE_HIT.remove(projectile);
            class_1297.class_5529 reason = projectile.method_35049();
            // A check is queued only if there is no vehicle-hit mark and the removal reason is
            // non-null with method_31486() true.
            boolean checkLate = !hitVehicle && reason != null && reason.method_31486();
            if (!checkLate) return;
            // Path: the last recorded positions, falling back to the start of the
            // last move, followed by the current position.
            List<class_243> path = new ArrayList<>(4);
            if (recorded != null) {
                // The last PATH_TICKS positions are kept. For example, recorded [a, b] with end c
                // gives [a, b, c], and with end b gives [a, b].
                path.addAll(recorded.subList(Math.max(0, recorded.size() - PATH_TICKS), recorded.size()));
            }
            class_243 end = projectile.method_73189();
            // If nothing was recorded, because the projectile unloaded before any end of tick, the
            // start of its last move is used instead.
            if (path.isEmpty()) path.add(AbstractVehicleEntity.tudursvehiclemod$lastMove(projectile)[0]);
            // A repeated end point would only add a zero-length segment.
            if (!end.equals(path.get(path.size() - 1))) path.add(end);
            // A single point forms no segment, so there is nothing to check.
            if (path.size() < 2) return;
            LATE_CHECKS.computeIfAbsent(world, l -> new ArrayList<>()).add(new LateCheck(projectile, path));
        }
    }

    /**
     * The position recorded one tick before {@code pos}, if {@code pos} is the
     * projectile's latest recorded position; otherwise null.
     */
    static class_243 positionBefore(class_1676 projectile, class_243 pos) {
        ArrayList<class_243> recorded = PATHS.get(projectile);
        // Fewer than two positions means there is no earlier one. The index below also needs
        // PATH_TICKS to be at least 2.
        if (recorded == null || recorded.size() < PATH_TICKS) return null;
        // The match uses a 1.0e-6 tolerance on method_1025 rather than exact equality.
        if (recorded.get(recorded.size() - 1).method_1025(pos) > 1.0e-6) return null;
        return recorded.get(recorded.size() - 2);
    }

    /** Marks a projectile as having hit a vehicle, so its unload queues no late-hit check. */
    static void markVehicleHit(class_1676 projectile) {
        VEHICLE_HIT.add(projectile);
    }

    /**
     * Called at the end of a world tick: runs the queued late-hit checks, then
     * records the current position of every still-loaded projectile.
     */
    public static void onEndWorldTick(class_3218 world) {
        // The list is taken out before running, so checks queued during this loop go into a new
        // list for the next end of tick.
        List<LateCheck> checks = LATE_CHECKS.remove(world);
        if (checks != null) {
            for (LateCheck check : checks) {
                AbstractVehicleEntity.tudursvehiclemod$tryLateHitOnPath(world, check.projectile(), check.path());
            }
        }

        Set<class_1676> loaded = LOADED.get(world);
        if (loaded == null || loaded.isEmpty()) return;

        // Record where each still-loaded projectile ended this tick.
        for (class_1676 projectile : in(world)) {
            ArrayList<class_243> path = PATHS.computeIfAbsent(projectile, p -> new ArrayList<>(PATH_TICKS + 1));
            class_243 pos = projectile.method_73189();
            // Only a new position is recorded.
            if (path.isEmpty() || !path.get(path.size() - 1).equals(pos)) path.add(pos);
            while (path.size() > PATH_TICKS) path.remove(0);
        }
    }

    /** Whether any projectile is currently tracked in this world. */
    public static boolean any(class_3218 world) {
        Set<class_1676> set = LOADED.get(world);
        return set != null && !set.isEmpty();
    }

    /**
     * The tracked projectiles of this world, after dropping (and forgetting the
     * paths and hit marks of) any that are already removed. The result is the
     * live tracked set.
     */
    public static Set<class_1676> in(class_3218 world) {
        Set<class_1676> set = LOADED.get(world);
        if (set == null) return Set.of();
        // Their path and hit mark go too, so neither outlives the projectile.
        set.removeIf(projectile -> {
            if (projectile.method_31481()) {
                PATHS.remove(projectile);
                VEHICLE_HIT.remove(projectile);
                return true;
            }
            return false;
        });
        // This is the live set, so changes made through it alter tracking. A load or unload during
        // iteration would make a HashMap-backed set fail fast.
        return set;
    }

    /** The raw tracked set of this world, without pruning removed projectiles. */
    static Set<class_1676> loaded(class_3218 world) {
        Set<class_1676> set = LOADED.get(world);
        return set == null ? Set.of() : set;
    }

    public static void clear() {
        LOADED.clear();
        PATHS.clear();
        VEHICLE_HIT.clear();
        // Pending late checks are dropped without running.
        LATE_CHECKS.clear();
    }
}
