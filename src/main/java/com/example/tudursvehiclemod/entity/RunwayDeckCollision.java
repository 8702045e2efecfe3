package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.asset.RunwayDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;

/**
 * Gives a vehicle's runway decks solid collision surfaces. Each deck tile becomes a horizontal
 * slab reaching from one block below the runway's surface up to that surface, laid out in the
 * vehicle's yaw-rotated frame.
 *
 * <p>Vehicles are registered per world via {@link #markTicking} and removed via {@link #forget}.
 * The registry is keyed by world through a {@link WeakHashMap}, so worlds that are no longer
 * referenced drop out on their own; removed vehicles are also pruned lazily in {@link #collect}.
 *
 * <p>{@link #vehiclesIn} exposes the registry so other code can enumerate the registered vehicles.
 */
public final class RunwayDeckCollision {
    private RunwayDeckCollision() {
    }

    /**
     * Keyed weakly by world so an unloaded world drops out without an explicit call. Each value is
     * a set backed by a ConcurrentHashMap, which lets collect remove entries while iterating
     * without a ConcurrentModificationException.
     */
    private static final Map<class_1937, Set<AbstractVehicleEntity>> RUNWAY_VEHICLES = Collections.synchronizedMap(new WeakHashMap<>());

    /** How far above an entity's bottom face a deck surface may lie and still lift the entity onto it. */
    public static final double DECK_STEP = 0.6;

    // Thickness of each deck slab below the runway surface.
    private static final double TILE_HEIGHT = 1.0;

    /** Adds a vehicle to its world's runway set. */
    static void markTicking(AbstractVehicleEntity vehicle) {
        // The synchronized map also guards computeIfAbsent, so one set is made per world; adding
        // the same vehicle twice leaves one entry.
        RUNWAY_VEHICLES.computeIfAbsent(vehicle.method_73183(), level -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(vehicle);
    }

    /** Removes a vehicle from its world's runway set. */
    static void forget(AbstractVehicleEntity vehicle) {
        Set<AbstractVehicleEntity> vehicles = RUNWAY_VEHICLES.get(vehicle.method_73183());
        if (vehicles != null) {
            vehicles.remove(vehicle);
        }
    }

    /** Removes every registered vehicle from every world. */
    public static void clear() {
        RUNWAY_VEHICLES.clear();
    }

    /** Live view of the registered vehicles in a world; empty when none are registered. */
    public static Collection<AbstractVehicleEntity> vehiclesIn(class_1937 level) {
        Set<AbstractVehicleEntity> vehicles = RUNWAY_VEHICLES.get(level);
        // The concurrent set is returned as is, so callers see later additions and removals and
        // may iterate while they happen. The empty fallback is immutable.
        return vehicles == null ? List.of() : vehicles;
    }

    /**
     * Appends runway deck slabs near {@code box} in {@code level} to {@code shapes} — one slab
     * per deck tile, each {@link #TILE_HEIGHT} thick, topped at the tile's current surface
     * height. {@code entity} is excluded from its own decks and from the decks of a vehicle it
     * rides; spectators get no decks. When {@code entity} is itself a vehicle whose bottom sits
     * within {@link #DECK_STEP} below a deck surface, that deck's slabs are topped at the
     * vehicle's bottom instead of the surface.
     */
    public static void collect(class_1937 level, class_1297 entity, class_238 box, List<class_265> shapes) {
        Set<AbstractVehicleEntity> vehicles = RUNWAY_VEHICLES.get(level);
        if (vehicles == null || vehicles.isEmpty()) {
            return;
        }
        for (AbstractVehicleEntity vehicle : vehicles) {
            if (vehicle.method_31481()) {
                // Removed vehicles are pruned here instead of in forget alone; the concurrent set
                // tolerates removal mid-iteration.
                vehicles.remove(vehicle);
                continue;
            }
            // A null entity collides with every deck. Spectators, the vehicle itself and its
            // riders get none.
            if (entity == null || (entity != vehicle && !entity.method_7325() && !vehicle.method_5626(entity))) {
                collectFor(vehicle, box, shapes, deckBottomOf(entity));
            }
        }
    }

    private static double deckBottomOf(class_1297 entity) {
        // NaN for non-vehicles makes both comparisons in the slabTop test false, so their slabs
        // keep the full surface height.
        return entity instanceof AbstractVehicleEntity ? entity.method_5829().field_1322 : Double.NaN;
    }

    private static void collectFor(AbstractVehicleEntity vehicle, class_238 box, List<class_265> shapes, double riderBottom) {
        // A destroyed vehicle offers no decks at all.
        if (vehicle.tudursvehiclemod$isDestroyed()) {
            return;
        }
        List<RunwayDefinition> runways = vehicle.getDefinition().runways();
        if (runways.isEmpty()) {
            return;
        }

        // At yaw 0 the forward axis is +Z and the r axis is +X; at yaw 90 they are -X and +Z.
        double yawRad = Math.toRadians(vehicle.method_36454());
        double fX = -Math.sin(yawRad);
        double fZ = Math.cos(yawRad);
        double rX = fZ;
        double rZ = -fX;

        // Extent of the box's corners, relative to the vehicle, along its local right and forward axes.
        double[] xs = {box.field_1323 - vehicle.method_23317(), box.field_1320 - vehicle.method_23317()};
        double[] zs = {box.field_1321 - vehicle.method_23321(), box.field_1324 - vehicle.method_23321()};
        double rightMin = Double.POSITIVE_INFINITY;
        double rightMax = Double.NEGATIVE_INFINITY;
        double fwdMin = Double.POSITIVE_INFINITY;
        double fwdMax = Double.NEGATIVE_INFINITY;
        for (double x : xs) {
            for (double z : zs) {
                double right = x * rX + z * rZ;
                double forward = x * fX + z * fZ;
                rightMin = Math.min(rightMin, right);
                rightMax = Math.max(rightMax, right);
                fwdMin = Math.min(fwdMin, forward);
                fwdMax = Math.max(fwdMax, forward);
            }
        }

        for (int runwayIndex = 0; runwayIndex < runways.size(); runwayIndex++) {
            RunwayDefinition runwayBase = runways.get(runwayIndex);
            // Hatch-gated runways are not solid while the hatch is closed.
            if (runwayBase.hatchGated() && !vehicle.isHatchOpen()) {
                continue;
            }
            // All runway fields below come from this hatch-adjusted copy, not from runwayBase.
            RunwayDefinition runway = runwayBase.tudursvehiclemod$withHatchProgress(vehicle.tudursvehiclemod$getRunwayHatchProgress(runwayIndex));
            double surfaceY = vehicle.method_23318() + runway.heightY();
            // Slab tops drop to the rider's bottom only when it lies within DECK_STEP below the surface.
            double slabTop = (riderBottom < surfaceY && riderBottom >= surfaceY - DECK_STEP) ? riderBottom : surfaceY;
            // The slab spans surfaceY - TILE_HEIGHT up to slabTop; skip the runway if the box lies
            // wholly above or below that. When slabTop was lowered to the rider's bottom, a box
            // starting at that bottom gets nothing from this runway.
            if (box.field_1322 >= slabTop || box.field_1325 <= surfaceY - TILE_HEIGHT) {
                continue;
            }

            float tileSize = AbstractVehicleEntity.tudursvehiclemod$runwayTileSize(runway.width());
            double r = tileSize / 2.0;
            // Ordering the ends keeps length non-negative whichever way the deck runs. A zero
            // length still yields one row.
            double startLocal = Math.min(runway.startZ(), runway.endZ());
            double endLocal = Math.max(runway.startZ(), runway.endZ());
            double length = endLocal - startLocal;

            // Tile grid with about 0.7-tile pitch, edge tiles aligned to the deck ends. Only the
            // tiles the box can touch are visited.
            int columns = Math.max(1, (int) Math.ceil(runway.width() / (tileSize * 0.7)));
            int rows = Math.max(1, (int) Math.ceil(length / (tileSize * 0.7)));
            double startRight = runway.centerX() - runway.width() / 2.0 + r;
            // Spreads columns so the edge tiles touch both deck edges. Example: width 10, tile 2
            // gives 8 columns, step 8/7, centres from centerX-4 to centerX+4. The max(1, ...)
            // avoids dividing by zero for one column, which uses centerX instead.
            double rightStep = (runway.width() - tileSize) / Math.max(1, columns - 1);
            double startFwd = startLocal + r;
            double fwdStep = (length - tileSize) / Math.max(1, rows - 1);
            // Tiles are axis-aligned squares in world space. Projected onto the rotated axes, a
            // square of half-size r spans r(|fX|+|fZ|), up to about 1.41r at 45 degrees.
            double worldPad = r * (Math.abs(fX) + Math.abs(fZ));

            // rFrom..rTo bound the column index (the loop variable column), rowFrom..rowTo the row
            // index (row).
            int rFrom = 0;
            int rTo = columns - 1;
            int rowFrom = 0;
            int rowTo = rows - 1;
            if (columns > 1) {
                // A coarse, clamped index range; floor and ceil may admit an extra tile, which the
                // exact test below discards.
                rFrom = Math.max(0, (int) Math.floor((rightMin - worldPad - startRight) / rightStep));
                rTo = Math.min(columns - 1, (int) Math.ceil((rightMax + worldPad - startRight) / rightStep));
            } else if (rightMax + worldPad < runway.centerX() || rightMin - worldPad > runway.centerX()) {
                continue;
            }
            if (rows > 1) {
                rowFrom = Math.max(0, (int) Math.floor((fwdMin - worldPad - startFwd) / fwdStep));
                rowTo = Math.min(rows - 1, (int) Math.ceil((fwdMax + worldPad - startFwd) / fwdStep));
            } else if (fwdMax + worldPad < (startLocal + endLocal) / 2.0 || fwdMin - worldPad > (startLocal + endLocal) / 2.0) {
                continue;
            }

            for (int row = rowFrom; row <= rowTo; row++) {
                // A single row is centred between the deck ends.
                double localZ = rows == 1 ? (startLocal + endLocal) / 2.0 : startFwd + row * fwdStep;
                for (int column = rFrom; column <= rTo; column++) {
                    double localX = columns == 1 ? runway.centerX() : startRight + column * rightStep;
                    double wx = vehicle.method_23317() + localX * rX + localZ * fX;
                    double wz = vehicle.method_23321() + localX * rZ + localZ * fZ;
                    // Exact world-space overlap. Tiles that only touch the box are skipped.
                    if (wx + r <= box.field_1323 || wx - r >= box.field_1320 || wz + r <= box.field_1321 || wz - r >= box.field_1324) {
                        continue;
                    }
                    shapes.add(class_259.method_31943(wx - r, surfaceY - TILE_HEIGHT, wz - r, wx + r, slabTop, wz + r));
                }
            }
        }
    }

    /**
     * Highest runway deck surface (world Y) that lies above {@code entity}'s feet by no more than
     * {@link #DECK_STEP}, or {@link Double#NaN} when there is none. Vehicles the entity rides or
     * that ride it are ignored.
     */
    public static double liftOntoDeck(class_1297 entity) {
        Set<AbstractVehicleEntity> vehicles = RUNWAY_VEHICLES.get(entity.method_73183());
        if (vehicles == null || vehicles.isEmpty()) {
            return Double.NaN;
        }
        class_238 box = entity.method_5829();
        double footY = box.field_1322;
        // The probe reaches from the feet up to DECK_STEP above them. NaN keeps every slab at its
        // surface height.
        class_238 probe = new class_238(box.field_1323, footY, box.field_1321, box.field_1320, footY + DECK_STEP, box.field_1324);
        List<class_265> shapes = new ArrayList<>();
        for (AbstractVehicleEntity vehicle : vehicles) {
            if (vehicle != entity && !vehicle.method_31481() && !vehicle.method_5626(entity) && !entity.method_5626(vehicle)) {
                collectFor(vehicle, probe, shapes, Double.NaN);
            }
        }
        double best = Double.NaN;
        for (class_265 shape : shapes) {
            double top = shape.method_1105(class_2350.class_2351.field_11052);
            // Decks level with the feet are excluded by the 1e-6 margin. !(top <= best) also holds
            // while best is still NaN, so the first candidate is taken and higher ones replace it.
            if (top > footY + 1.0E-6 && top <= footY + DECK_STEP && !(top <= best)) {
                best = top;
            }
        }
        return best;
    }

    /**
     * The first vehicle with a deck tile whose top lies between {@code reachBelow} beneath
     * {@code entity}'s feet and {@link #DECK_STEP} above them, or null.
     */
    public static AbstractVehicleEntity deckUnder(class_1297 entity, double reachBelow) {
        Set<AbstractVehicleEntity> vehicles = RUNWAY_VEHICLES.get(entity.method_73183());
        if (vehicles == null || vehicles.isEmpty()) {
            return null;
        }
        class_238 box = entity.method_5829();
        double footY = box.field_1322;
        class_238 probe = new class_238(box.field_1323, footY - reachBelow, box.field_1321, box.field_1320, footY + DECK_STEP, box.field_1324);
        List<class_265> shapes = new ArrayList<>();
        for (AbstractVehicleEntity vehicle : vehicles) {
            if (vehicle == entity || vehicle.method_31481() || vehicle.method_5626(entity) || entity.method_5626(vehicle)) {
                continue;
            }
            // Cleared per vehicle so a matching tile belongs to the vehicle returned. When several
            // qualify, set iteration order decides.
            shapes.clear();
            collectFor(vehicle, probe, shapes, Double.NaN);
            for (class_265 shape : shapes) {
                double top = shape.method_1105(class_2350.class_2351.field_11052);
                if (top >= footY - reachBelow && top <= footY + DECK_STEP) {
                    return vehicle;
                }
            }
        }
        return null;
    }

    /**
     * {@code shapes} plus every runway deck slab intersecting {@code box}. Returns the given
     * list unchanged when no slab was added. {@code entity} is excluded as in {@link #collect};
     * {@code null} keeps every deck solid.
     */
    public static List<class_265> withRunways(class_1937 level, class_1297 entity, class_238 box, List<class_265> shapes) {
        Set<AbstractVehicleEntity> vehicles = RUNWAY_VEHICLES.get(level);
        if (vehicles == null || vehicles.isEmpty()) {
            return shapes;
        }
        // Slabs go into a copy so the caller's list is never modified.
        List<class_265> combined = new ArrayList<>(shapes);
        collect(level, entity, box, combined);
        // Returning the same list when nothing was added lets callers test by identity.
        return combined.size() == shapes.size() ? shapes : combined;
    }
}
