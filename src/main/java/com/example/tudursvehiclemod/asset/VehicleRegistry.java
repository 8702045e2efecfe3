/*
 * Holds the loaded vehicle definitions in an immutable map that setAll replaces wholesale, then
 * resets the model-derived caches and pregenerates them for the new set. Lookups read whatever map
 * is current, and the file-name lookups scan every entry comparing only the last path segment. The
 * generation counter lets callers detect a reload.
 */
package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

public final class VehicleRegistry {
    /**
     * Replaced by setAll and never mutated in place; getAll hands out this same immutable map.
     */
    private static Map<class_2960, VehicleDefinition> DEFINITIONS = Map.of();
    private static volatile int generation;

    private VehicleRegistry() {
    }

    public static void setAll(Map<class_2960, VehicleDefinition> definitions) {
        DEFINITIONS = Map.copyOf(definitions);
        // Bumped after the new map is assigned, so callers comparing generation() know cached
        // results from an earlier set are out of date.
        generation++;
        // Caches are cleared before pregeneration so no entry built from the previous definitions
        // survives the reload.
        ServerObjModelHitboxes.clearCaches();
        ServerObjModelTrackRollerBounds.clearCache();
        ServerObjModelZExtent.clearCache();
        AbstractVehicleEntity.tudursvehiclemod$clearDefinitionCaches();
        BellyLandingOffsets.clearResolved();
        // Pregenerate hitboxes, track bounds and belly landing offsets in parallel
        DEFINITIONS.values().stream()
                .map(VehicleDefinition::model)
                .distinct()
                .parallel()
                .forEach(model -> {
                    // Models are de-duplicated first, so a model shared by several vehicles is
                    // processed once.
                    ServerObjModelHitboxes.tudursvehiclemod$pregenerate(model);
                    ServerObjModelTrackRollerBounds.tudursvehiclemod$pregenerate(model);
                });
        // Belly landing offsets are keyed per vehicle id, not per model, so every id is
        // pregenerated.
        DEFINITIONS.keySet().parallelStream().forEach(BellyLandingOffsets::pregenerate);
    }

    // Lookup a vehicle by full identifier
    public static Optional<VehicleDefinition> get(class_2960 id) {
        return Optional.ofNullable(DEFINITIONS.get(id));
    }

    // Lookup a vehicle by filename (case-insensitive, ignoring path)
    // Only returns loaded vehicles
    public static Optional<VehicleDefinition> getByFileName(String fileName) {
        String target = fileName.toLowerCase(Locale.ROOT);
        for (Map.Entry<class_2960, VehicleDefinition> entry : DEFINITIONS.entrySet()) {
            String path = entry.getKey().method_12832();
            // For path "vehicles/tanks/m4" the segment is "m4"; a path without a slash is compared
            // whole. If two folders hold the same file name, whichever entry the map iterates
            // first wins.
            int lastSlash = path.lastIndexOf('/');
            String lastSegment = lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
            if (lastSegment.equalsIgnoreCase(target)) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    // Get the full identifier from a filename (case-insensitive, ignoring path)
    public static Optional<class_2960> getIdByFileName(String fileName) {
        String target = fileName.toLowerCase(Locale.ROOT);
        for (class_2960 id : DEFINITIONS.keySet()) {
            String path = id.method_12832();
            int lastSlash = path.lastIndexOf('/');
            String lastSegment = lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
            if (lastSegment.equalsIgnoreCase(target)) {
                return Optional.of(id);
            }
        }
        return Optional.empty();
    }

    // Increments after each setAll().
    public static int generation() { return generation; }

    public static Map<class_2960, VehicleDefinition> getAll() { return DEFINITIONS; }
}
