package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.asset.ServerObjModelHitboxes;
import com.example.tudursvehiclemod.asset.VehicleDefinition;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;

import org.slf4j.LoggerFactory;

/**
 * Builds each vehicle type's hit meshes (static body mesh, animated part meshes,
 * the model mesh and the contact voxels) on a background executor, so they are
 * usually ready before the server thread first needs them.
 *
 * <p>Each vehicle definition is queued at most once until {@link #clear()} is called.
 * A mesh that is not ready yet is built on first use instead.</p>
 */
public final class HitMeshPreloader {

    /**
     * Identity set: two distinct but equal definitions are each queued. The synchronized wrapper
     * lets request and clear run on different threads.
     */
    private static final Set<VehicleDefinition> REQUESTED =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private static ExecutorService executor;

    /** Incremented by every {@link #clear()}. */
    private static volatile int generation;

    private HitMeshPreloader() {}

    /**
     * Queue this vehicle's hit meshes to be built off-thread. A no-op for a null
     * definition or one that is already queued.
     */
    public static void request(VehicleDefinition def) {
        // add() returns false for a definition already queued, so the check and the marking are
        // one atomic step and no definition is queued twice.
        if (def == null || !REQUESTED.add(def)) return;
        try {
            // Catching here also covers a failure while creating the executor, not only a refused
            // task.
            executor().execute(() -> build(def));
        } catch (RuntimeException e) {
            // The executor refused the task: the meshes are built lazily later; un-mark
            // so a later request can queue them again.
            REQUESTED.remove(def);
        }
    }

    private static void build(VehicleDefinition def) {
        try {
            AbstractVehicleEntity.tudursvehiclemod$getStaticBodyMesh(def);
            for (String partName : AbstractVehicleEntity.tudursvehiclemod$getAnimatedPartNames(def)) {
                ServerObjModelHitboxes.getPartMesh(def.model(), partName);
            }
            ServerObjModelHitboxes.getMesh(def.model());
            VehicleContacts.tudursvehiclemod$buildVoxels(def);
        } catch (RuntimeException e) {
            // A failed background build is only logged; the meshes are built on first use.
            LoggerFactory.getLogger("tudursvehiclemod")
                    .warn("Building the hit meshes for {} in the background failed - "
                            + "they'll be built on first use", def.model(), e);
        }
    }

    /**
     * The shared build executor, created lazily on first request. With a positive
     * {@code hitMeshBuildMaxConcurrent} it is a fixed pool of that many daemon threads;
     * otherwise builds run on {@link ForkJoinPool#commonPool()}.
     */
    private static synchronized ExecutorService executor() {
        if (executor == null) {
            // The setting is read only once, because the executor is never reset, so later changes
            // to hitMeshBuildMaxConcurrent have no effect.
            int size = VehicleModServerConfig.get().hitMeshBuildMaxConcurrent;
            if (size <= 0) {
                executor = ForkJoinPool.commonPool();
            } else {
                // Lowest priority: a mesh build is latency-tolerant, since the meshes
                // are built lazily on first use if a build is still in flight.
                executor = Executors.newFixedThreadPool(size, runnable -> {
                    Thread thread = new Thread(runnable, "tudursvehiclemod-hit-mesh-builder");
                    // Daemon threads do not keep the JVM alive at shutdown.
                    thread.setDaemon(true);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                });
            }
        }
        return executor;
    }

    /** Forget every queued vehicle and advance the generation. */
    public static void clear() {
        // Builds already handed to the executor still run; only the queued marks are forgotten.
        REQUESTED.clear();
        // Callers can compare generation() before and after some work to tell whether a clear
        // happened in between.
        generation++;
    }

    /** The current generation, advanced by each {@link #clear()}. */
    public static int generation() {
        return generation;
    }
}
