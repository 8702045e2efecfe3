/*
 * Caches, per model, the axis-aligned box of each named group of an OBJ mesh. Each box is built
 * once from ServerObjModelHitboxes.groups and Mesh.of, then looked up by part name. Each cache
 * entry is an immutable name-to-box map. Its float arrays are cloned on the way out, so no caller
 * can change a cached box.
 */
package com.example.tudursvehiclemod.asset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * Bounds of every group of an OBJ model, so crawler tracks can be laid around their rollers
 * without reading the mesh again. Model units; cached per model until {@link #clearCache()}.
 */
public final class ServerObjModelTrackRollerBounds {

    /** Group name -> {minX, minY, minZ, maxX, maxY, maxZ}. */
    private static final Map<class_2960, Map<String, float[]>> BOUNDS = new ConcurrentHashMap<>();

    private ServerObjModelTrackRollerBounds() {}

    public static void clearCache() {
        BOUNDS.clear();
    }

    public static void tudursvehiclemod$pregenerate(class_2960 model) {
        // Fills the cache before the first lookup needs it; a null model is ignored rather than
        // cached.
        if (model != null) bounds(model);
    }

    /** {minX, minY, minZ, maxX, maxY, maxZ} of the part (a copy), or {@code null} if the model has no such faces. */
    public static float[] of(class_2960 model, String part) {
        if (model == null || part == null) return null;
        float[] box = bounds(model).get(part);
        return box != null ? box.clone() : null;
    }

    private static Map<String, float[]> bounds(class_2960 model) {
        // computeIfAbsent builds each model's table at most once. Groups whose Mesh.of is empty
        // are left out, so of() returns null for them as well as for unknown names.
        return BOUNDS.computeIfAbsent(model, m -> {
            Map<String, float[]> out = new HashMap<>();
            for (Map.Entry<String, List<float[]>> group : ServerObjModelHitboxes.groups(m).entrySet()) {
                ServerObjModelHitboxes.Mesh.of(group.getValue()).ifPresent(mesh -> out.put(group.getKey(),
                        new float[]{mesh.minX(), mesh.minY(), mesh.minZ(), mesh.maxX(), mesh.maxY(), mesh.maxZ()}));
            }
            return Map.copyOf(out);
        });
    }
}
