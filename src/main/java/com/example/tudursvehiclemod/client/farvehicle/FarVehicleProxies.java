package com.example.tudursvehiclemod.client.farvehicle;

import com.example.tudursvehiclemod.client.VehicleModClient;
import com.example.tudursvehiclemod.client.VehicleModConfig;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;
import com.example.tudursvehiclemod.network.FarVehicleRequestPayload;
import com.example.tudursvehiclemod.network.FarVehicleSnapshotPayload;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.joml.Quaternionf;

/**
 * Client side far-vehicle-render: a local proxy entity for every vehicle the
 * server sends a snapshot of, so vehicles the client has no synced entity for
 * can still be shown. The proxies are driven from the server snapshots by
 * extrapolating the reported motion and easing out the correction offset.
 *
 * <p>A proxy that no longer appears in a snapshot is dropped.
 */
@Environment(EnvType.CLIENT)
public final class FarVehicleProxies {
    private FarVehicleProxies() {
    }

    private static final Map<Integer, Proxy> PROXIES = new HashMap<>();
    private static final Map<Integer, ProjectileProxy> PROJECTILES = new HashMap<>();
    private static class_638 proxyLevel;
    private static int requestedDistance = -1;
    private static final double CORRECTION_TICKS = 5.0;

    public static void register() {
        // Snapshot handling is queued through the client's execute, like the disconnect reset, so
        // it runs on the client thread in order with the tick handler that reads the same plain
        // HashMaps.
        ClientPlayNetworking.registerGlobalReceiver(FarVehicleSnapshotPayload.ID,
                (payload, context) -> context.client().execute(() -> onSnapshot(context.client(), payload)));
        // Drop every proxy on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(FarVehicleProxies::reset));
        ClientTickEvents.END_CLIENT_TICK.register(FarVehicleProxies::onEndClientTick);
        // When a real vehicle loads with the id of a proxy, hand it the proxy
        // as the source for its pending far parts.
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // Only proxies of the current proxy level are handed over; a vehicle loading in
            // another level never picks up a stale proxy with a matching id.
            if (entity instanceof AbstractVehicleEntity vehicle && level == proxyLevel) {
                Proxy proxy = PROXIES.get(vehicle.method_5628());
                if (proxy != null) {
                    vehicle.tudursvehiclemod$setPendingFarPartsSource(proxy.entity);
                }
            }
        });
    }

    /**
     * Setting requestedDistance back to -1 makes the next tick with a world re-send the request,
     * even when the wanted distance is 0.
     */
    private static void reset() {
        PROXIES.clear();
        PROJECTILES.clear();
        proxyLevel = null;
        requestedDistance = -1;
    }

    public static boolean enabled() {
        VehicleModConfig config = VehicleModClient.getConfig();
        return config == null ? false : config.renderFarVehicles;
    }

    public static int distance() {
        VehicleModConfig config = VehicleModClient.getConfig();
        // A negative configured distance is clamped to 0, which is sent the same way as a disabled
        // feature.
        return config == null ? 0 : Math.max(0, config.farVehicleRenderDistance);
    }

    /**
     * Proxies the client has NOT received through normal entity sync, i.e.
     * those whose id has no entity in the given level.
     */
    public static Collection<AbstractVehicleEntity> visible(class_638 level) {
        // Each call builds a new list; the empty result is immutable.
        if (level != proxyLevel || PROXIES.isEmpty()) {
            return List.of();
        }
        List<AbstractVehicleEntity> list = new ArrayList<>(PROXIES.size());
        for (Map.Entry<Integer, Proxy> entry : PROXIES.entrySet()) {
            // Local by-id: anything answering locally is a real synced
            // vehicle.
            if (level.method_8469(entry.getKey()) == null) {
                list.add(entry.getValue().entity);
            }
        }
        return list;
    }

    /**
     * Proxies the client has NOT received through normal entity sync, mapped
     * by server entity id.
     */
    public static Map<Integer, AbstractVehicleEntity> visibleById(class_638 level) {
        // The empty result from Map.of() is immutable, while the filled one is a fresh HashMap.
        if (level != proxyLevel || PROXIES.isEmpty()) {
            return Map.of();
        }
        Map<Integer, AbstractVehicleEntity> map = new HashMap<>();
        for (Map.Entry<Integer, Proxy> entry : PROXIES.entrySet()) {
            // Only far-missing vehicles: real synced ones are skipped.
            if (level.method_8469(entry.getKey()) == null) {
                map.put(entry.getKey(), entry.getValue().entity);
            }
        }
        return map;
    }

    /** The bullet proxies the client has no real entity for (same reasoning
     *  as {@link #visible}). */
    public static Collection<VehicleModelProjectileEntity> visibleProjectiles(class_638 level) {
        if (level != proxyLevel || PROJECTILES.isEmpty()) {
            return List.of();
        }
        List<VehicleModelProjectileEntity> list = new ArrayList<>(PROJECTILES.size());
        for (Map.Entry<Integer, ProjectileProxy> entry : PROJECTILES.entrySet()) {
            if (level.method_8469(entry.getKey()) == null) {
                list.add(entry.getValue().entity);
            }
        }
        return list;
    }

    /**
     * Counts every stored proxy, including ones that visible() hides because a real entity with
     * that id exists.
     */
    public static boolean hasAny() {
        return !PROXIES.isEmpty() || !PROJECTILES.isEmpty();
    }

    /**
     * Vehicles and bullets are each updated only when the payload carries them. A snapshot without
     * vehicles leaves the vehicle proxies as they are, while a present but empty vehicle list
     * drops them all through retainAll.
     */
    private static void onSnapshot(class_310 client, FarVehicleSnapshotPayload payload) {
        class_638 level = client.field_1687;
        // No world or feature off: drop the local proxies instead of leaving
        // ghosts behind.
        if (level == null || !enabled()) {
            PROXIES.clear();
            PROJECTILES.clear();
            return;
        }
        // Compared by identity, so a new level object clears everything even when the ids overlap.
        if (level != proxyLevel) {
            // New client world: old ids are dead.
            PROXIES.clear();
            PROJECTILES.clear();
            proxyLevel = level;
        }
        // Bullets: same extrapolation-and-correction scheme as vehicles.
        if (payload.hasProjectiles()) {
            onProjectiles(level, payload.projectiles());
        }
        if (!payload.hasVehicles()) {
            return;
        }

        // Ids are marked seen even when create() rejects them, which is harmless because no proxy
        // exists for them.
        Set<Integer> seen = new HashSet<>();
        for (FarVehicleSnapshotPayload.Entry entry : payload.vehicles()) {
            seen.add(entry.entityId());
            Proxy proxy = PROXIES.get(entry.entityId());
            if (proxy != null && !entry.definition().equals(proxy.entity.getVehicleDefinitionId())) {
                // The id now belongs to a different vehicle definition:
                // replace the proxy.
                proxy = null;
            }
            class_243 pos = new class_243(entry.x(), entry.y(), entry.z());
            // Normalized so the pose and the per-tick slerp always work on a unit quaternion.
            Quaternionf orientation = new Quaternionf(entry.qx(), entry.qy(), entry.qz(), entry.qw()).normalize();
            if (proxy == null) {
                AbstractVehicleEntity entity = create(level, entry);
                if (entity == null) {
                    continue; // unknown or non-vehicle entity type
                }
                proxy = new Proxy(entity);
                // A new proxy starts exactly at the report with the default correction, so it does
                // not slide in.
                entity.tudursvehiclemod$applyExternalPose(pos, orientation);
                entity.method_22862();
                entity.tudursvehiclemod$setFarPose(entry.pose(), true);
                PROXIES.put(entry.entityId(), proxy);
            } else {
                // Offset from the new report to where the proxy is now,
                // eased out over the following ticks.
                proxy.correction = proxy.entity.method_73189().method_1020(pos);
                proxy.entity.tudursvehiclemod$setFarPose(entry.pose(), false);
            }
            proxy.reportedPos = pos;
            proxy.motion = new class_243(entry.vx(), entry.vy(), entry.vz());
            proxy.reportedOrientation.set(orientation);
            proxy.ticksSinceReport = 0;
        }

        // Every proxy missing from this snapshot is dropped.
        PROXIES.keySet().retainAll(seen);
    }

    private static void onProjectiles(class_638 level, List<FarVehicleSnapshotPayload.ProjectileEntry> entries) {
        Set<Integer> seen = new HashSet<>();
        for (FarVehicleSnapshotPayload.ProjectileEntry entry : entries) {
            seen.add(entry.entityId());
            ProjectileProxy proxy = PROJECTILES.get(entry.entityId());
            class_243 pos = new class_243(entry.x(), entry.y(), entry.z());
            if (proxy == null) {
                VehicleModelProjectileEntity entity =
                        ModEntityTypes.VEHICLE_MODEL_PROJECTILE
                                .method_5883(level, class_3730.field_52444);
                if (entity == null) {
                    continue;
                }
                entity.tudursvehiclemod$setBulletAppearance(entry.model(), entry.texture(), entry.scale());
                entity.tudursvehiclemod$setBulletColors(entry.color(), entry.color());
                entity.method_33574(pos);
                entity.method_36456(entry.yaw());
                entity.method_36457(entry.pitch());
                entity.method_22862();
                proxy = new ProjectileProxy(entity);
                PROJECTILES.put(entry.entityId(), proxy);
            } else {
                proxy.correction = proxy.entity.method_73189().method_1020(pos);
            }
            proxy.reportedPos = pos;
            proxy.motion = new class_243(entry.vx(), entry.vy(), entry.vz());
            proxy.gravity = entry.gravity();
            proxy.yaw = entry.yaw();
            proxy.pitch = entry.pitch();
            proxy.ticksSinceReport = 0;
        }
        PROJECTILES.keySet().retainAll(seen);
    }

    /**
     * Returns null for an id with no registered type, a type that fails to construct, or a type
     * that is not a vehicle.
     */
    private static AbstractVehicleEntity create(class_638 level, FarVehicleSnapshotPayload.Entry entry) {
        class_1299<?> type = class_7923.field_41177
                .method_17966(entry.entityType()).orElse(null);
        if (type == null) {
            return null;
        }
        class_1297 entity;
        try {
            entity = type.method_5883(level, class_3730.field_52444);
        } catch (RuntimeException e) {
            // A registered type that is not constructible client side must
            // not break snapshot handling.
            return null;
        }
        if (entity instanceof AbstractVehicleEntity vehicle) {
            vehicle.setVehicleDefinitionId(entry.definition());
            return vehicle;
        }
        return null;
    }

    private static void onEndClientTick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        // Demand follows the config; re-send on change.
        int wanted = enabled() ? distance() : 0;
        // requestedDistance changes only after a successful send, so while sending is not possible
        // the request is retried every tick.
        if (wanted != requestedDistance && ClientPlayNetworking.canSend(FarVehicleRequestPayload.ID)) {
            ClientPlayNetworking.send(new FarVehicleRequestPayload(wanted));
            requestedDistance = wanted;
            if (wanted == 0) {
                PROXIES.clear();
                PROJECTILES.clear();
            }
        }
        if (client.field_1687 != proxyLevel) {
            return;
        }
        for (ProjectileProxy proxy : PROJECTILES.values()) {
            proxy.ticksSinceReport++;
            int t = Math.min(proxy.ticksSinceReport, 20);
            // Ballistic extrapolation (capped at 20 ticks), blended with the
            // correction offset like the vehicles.
            double ease = Math.max(0, 1.0 - proxy.ticksSinceReport / CORRECTION_TICKS);
            // Position at t is reportedPos + motion*t - 0.5*gravity*t² plus the eased correction.
            // With gravity 0.05 and the cap of 20 ticks, the drop is 0.5*0.05*400 = 10 blocks.
            class_243 pos = proxy.reportedPos
                    .method_1019(proxy.motion.method_1021(t))
                    .method_1031(0, -0.5 * proxy.gravity * t * t, 0)
                    .method_1019(proxy.correction.method_1021(ease));
            proxy.entity.method_22862();
            proxy.entity.method_33574(pos);
            // This is the velocity at time t, so the drawn yaw and pitch follow the curved path
            // rather than the launch direction.
            class_243 heading = proxy.motion.method_1031(0, -proxy.gravity * t, 0);
            // A near-zero heading gives no usable angle, so the last reported yaw and pitch are
            // kept.
            if (heading.method_1027() > 1.0E-6) {
                proxy.entity.method_36456((float) Math.toDegrees(Math.atan2(heading.field_1352, heading.field_1350)));
                proxy.entity.method_36457((float) Math.toDegrees(Math.atan2(heading.field_1351, heading.method_37267())));
            } else {
                proxy.entity.method_36456(proxy.yaw);
                proxy.entity.method_36457(proxy.pitch);
            }
            // Advance the age as a normal entity tick would.
            proxy.entity.field_6012++;
        }
        for (Proxy proxy : PROXIES.values()) {
            proxy.ticksSinceReport++;
            double ease = Math.max(0, 1.0 - proxy.ticksSinceReport / CORRECTION_TICKS);
            // Extrapolation stops after 60 ticks without a report: the capped factor holds the
            // proxy where it was at tick 60.
            class_243 pos = proxy.reportedPos
                    .method_1019(proxy.motion.method_1021(Math.min(proxy.ticksSinceReport, 60)))
                    .method_1019(proxy.correction.method_1021(ease));
            // This eases 35% of the remaining turn toward the report each tick. For small angles,
            // about 0.65^5 ≈ 12% of the gap is left after 5 ticks.
            Quaternionf orientation = proxy.entity.tudursvehiclemod$getBodyOrientation()
                    .slerp(proxy.reportedOrientation, 0.35f);
            proxy.entity.method_22862();
            proxy.entity.tudursvehiclemod$applyExternalPose(pos, orientation);
            proxy.entity.tudursvehiclemod$stepFarPose();
            // Advance the age as a normal entity tick would.
            proxy.entity.field_6012++;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class ProjectileProxy {
        final VehicleModelProjectileEntity entity;
        class_243 reportedPos;
        class_243 motion;
        double gravity;
        float yaw;
        float pitch;
        int ticksSinceReport;
        class_243 correction = class_243.field_1353;

        ProjectileProxy(VehicleModelProjectileEntity entity) {
            this.entity = entity;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Proxy {
        final AbstractVehicleEntity entity;
        class_243 reportedPos;
        class_243 motion;
        final Quaternionf reportedOrientation = new Quaternionf();
        int ticksSinceReport;
        /** Error between the drawn position and the newest snapshot,
         *  closed over {@link #CORRECTION_TICKS} ticks so corrections show
         *  up as sliding instead of snapping. */
        class_243 correction = class_243.field_1353;

        Proxy(AbstractVehicleEntity entity) {
            this.entity = entity;
        }
    }
}
