/*
 * Caches the Z range of each model's whole mesh from ServerObjModelHitboxes.getMesh, keyed by
 * model, and returns clones so callers cannot change the cached pair.
 */
package com.example.tudursvehiclemod.asset;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/** Front-to-back extent of an OBJ model along its local Z axis, in model units; cached until {@link #clearCache()}. */
public final class ServerObjModelZExtent {

    /** {minZ, maxZ}; {0, 0} for a model without faces. */
    private static final Map<class_2960, float[]> EXTENTS = new ConcurrentHashMap<>();

    private ServerObjModelZExtent() {}

    public static void clearCache() {
        EXTENTS.clear();
    }

    /** {minZ, maxZ} of the whole model (a copy); {0, 0} when it is missing or has no faces. */
    public static float[] of(class_2960 model) {
        // A null model gets a fresh {0, 0} that is not cached.
        if (model == null) return new float[2];
        // A model with no mesh is cached as {0, 0} too, so getMesh is not asked again until
        // clearCache.
        return EXTENTS.computeIfAbsent(model, m -> ServerObjModelHitboxes.getMesh(m)
                .map(mesh -> new float[]{mesh.minZ(), mesh.maxZ()})
                .orElseGet(() -> new float[2])).clone();
    }
}
