/*
 * Keeps, for each projectile, the set of chunks it holds force-loaded plus a running total across
 * all projectiles. update diffs the new set against the stored one, so ChunkForceTracker only sees
 * requests for added chunks and releases for dropped ones, then evicts whole projectiles
 * oldest-first until the total fits the configured limit. remove releases one projectile's chunks;
 * clear only forgets the bookkeeping.
 */
package com.example.tudursvehiclemod.entity.projectile;

import com.example.tudursvehiclemod.ChunkForceTracker;
import com.example.tudursvehiclemod.VehicleModServerConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_3218;

/**
 * Bounds the total number of chunks that projectiles keep force-loaded, releasing
 * the oldest projectiles' chunks first when the configured limit is exceeded.
 */
public final class ProjectileChunkLoadTracker {
    private ProjectileChunkLoadTracker() {
    }

    private static final Map<VehicleProjectileEntity, Set<class_1923>> ACTIVE = new LinkedHashMap<>();
    private static int totalChunks;

    public static void update(VehicleProjectileEntity projectile, class_3218 world, Set<class_1923> newChunks) {
        int limit = VehicleModServerConfig.get().projectileForcedChunkLimit;
        // A limit of zero or less turns projectile chunk loading off, so any chunks this
        // projectile already held are released.
        if (limit <= 0) {
            remove(projectile, world);
            return;
        }

        Set<class_1923> previousChunks = ACTIVE.get(projectile);
        if (previousChunks != null) {
            for (class_1923 chunk : previousChunks) {
                if (!newChunks.contains(chunk)) {
                    ChunkForceTracker.release(world, chunk, projectile);
                }
            }
        }
        for (class_1923 chunk : newChunks) {
            if (previousChunks == null || !previousChunks.contains(chunk)) {
                ChunkForceTracker.request(world, chunk, projectile);
            }
        }
        // Re-putting an existing key keeps its place in the LinkedHashMap, so "oldest" means first
        // registered, not least recently updated.
        ACTIVE.put(projectile, newChunks);
        // Adjusted by the size difference, e.g. 4 stored chunks replaced by 6 adds 2.
        totalChunks += newChunks.size() - (previousChunks == null ? 0 : previousChunks.size());

        tudursvehiclemod$enforceLimit(world, limit);
    }

    /** Drops entries in insertion order until the total fits within the limit. */
    private static void tudursvehiclemod$enforceLimit(class_3218 world, int limit) {
        if (totalChunks <= limit) {
            return;
        }
        Iterator<Map.Entry<VehicleProjectileEntity, Set<class_1923>>> iterator = ACTIVE.entrySet().iterator();
        // The projectile just updated can itself be evicted if it is the oldest entry.
        while (totalChunks > limit && iterator.hasNext()) {
            Map.Entry<VehicleProjectileEntity, Set<class_1923>> oldest = iterator.next();
            for (class_1923 chunk : oldest.getValue()) {
                // Released in the evicted projectile's own world, which need not be the caller's.
                ChunkForceTracker.releaseImmediately(oldest.getKey().method_73183() instanceof class_3218 own ? own : world,
                        chunk, oldest.getKey());
            }
            totalChunks -= oldest.getValue().size();
            iterator.remove();
        }
    }

    public static void remove(VehicleProjectileEntity projectile, class_3218 world) {
        Set<class_1923> chunks = ACTIVE.remove(projectile);
        if (chunks != null) {
            totalChunks -= chunks.size();
            for (class_1923 chunk : chunks) {
                ChunkForceTracker.release(world, chunk, projectile);
            }
        }
    }

    /**
     * Makes no release calls, so chunks still requested stay with ChunkForceTracker.
     */
    public static void clear() {
        ACTIVE.clear();
        totalChunks = 0;
    }
}
