/*
 * Sends two optional sections, vehicles and then projectiles, each as a boolean flag and, if that
 * flag is true, a count followed by one fixed-layout record per entry. The writer and reader walk
 * the same fields in the same order, so any field added to Entry or ProjectileEntry must be
 * written and read at the same position in both lambdas. A false flag writes no count and decodes
 * to an empty list; a true flag with no entries writes a count of 0, so the flag still tells
 * whether a section was sent.
 */
package com.example.tudursvehiclemod.network;

import com.example.tudursvehiclemod.entity.FarVehiclePose;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * When a flag is false, the codec ignores the list beside it entirely.
 */
public record FarVehicleSnapshotPayload(
        boolean hasVehicles,
        List<Entry> vehicles,
        boolean hasProjectiles,
        List<ProjectileEntry> projectiles
) implements class_8710 {
    /**
     * Positions are doubles and velocities are floats; pose data is written and read by
     * FarVehiclePose itself.
     */
    public record Entry(
            int entityId, class_2960 entityType, class_2960 definition,
            double x, double y, double z,
            float vx, float vy, float vz,
            float qx, float qy, float qz, float qw, FarVehiclePose pose
    ) {}

    /**
     * Color travels as a plain int and scale, gravity, yaw and pitch as floats.
     */
    public record ProjectileEntry(
            int entityId, class_2960 model, class_2960 texture,
            float scale, int color, double x, double y, double z,
            float vx, float vy, float vz, float gravity, float yaw, float pitch
    ) {}

    public static final class_8710.class_9154<FarVehicleSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "far_vehicle_snapshot"));
    public static final class_9139<class_9129, FarVehicleSnapshotPayload> CODEC =
            class_9139.method_56437(
                    (buf, payload) -> {
                        // The flag goes first so the reader knows whether a count follows.
                        buf.method_52964(payload.hasVehicles());
                        if (payload.hasVehicles()) {
                            buf.method_10804(payload.vehicles().size());
                            for (Entry e : payload.vehicles()) {
                                buf.method_10804(e.entityId());
                                buf.method_10812(e.entityType());
                                buf.method_10812(e.definition());
                                buf.method_52940(e.x());
                                buf.method_52940(e.y());
                                buf.method_52940(e.z());
                                buf.method_52941(e.vx());
                                buf.method_52941(e.vy());
                                buf.method_52941(e.vz());
                                buf.method_52941(e.qx());
                                buf.method_52941(e.qy());
                                buf.method_52941(e.qz());
                                buf.method_52941(e.qw());
                                // FarVehiclePose.read must consume exactly the bytes this write
                                // produces, or every later entry and the projectile flag would be
                                // read from the wrong place.
                                e.pose().write(buf);
                            }
                        }
                        // The projectile section follows the whole vehicle section, so it can only
                        // be decoded once every vehicle entry has been read.
                        buf.method_52964(payload.hasProjectiles());
                        if (payload.hasProjectiles()) {
                            buf.method_10804(payload.projectiles().size());
                            for (ProjectileEntry e : payload.projectiles()) {
                                buf.method_10804(e.entityId());
                                buf.method_10812(e.model());
                                buf.method_10812(e.texture());
                                buf.method_52941(e.scale());
                                // Written with method_53002 and read back with readInt, the only
                                // int in the entry not sent through method_10804.
                                buf.method_53002(e.color());
                                buf.method_52940(e.x());
                                buf.method_52940(e.y());
                                buf.method_52940(e.z());
                                buf.method_52941(e.vx());
                                buf.method_52941(e.vy());
                                buf.method_52941(e.vz());
                                buf.method_52941(e.gravity());
                                buf.method_52941(e.yaw());
                                buf.method_52941(e.pitch());
                            }
                        }
                    },
                    buf -> {
                        // The reader mirrors the writer: flag, then count, then entries.
                        boolean hasVehicles = buf.readBoolean();
                        // The list is created even when the flag is false, so a decoded payload
                        // never holds a null list.
                        List<Entry> vehicles = new ArrayList<>();
                        if (hasVehicles) {
                            int count = buf.method_10816();
                            for (int i = 0; i < count; i++) {
                                // Constructor arguments are evaluated left to right, so these
                                // reads run in the record's field order: id, type, definition,
                                // position, velocity, the four q values and then the pose.
                                vehicles.add(new Entry(
                                        buf.method_10816(), buf.method_10810(), buf.method_10810(),
                                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                                        buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                        buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                        FarVehiclePose.read(buf)
                                ));
                            }
                        }
                        // This flag is read only after all vehicle entries are consumed, which
                        // holds only while the writer's field list and the reader's agree.
                        boolean hasProjectiles = buf.readBoolean();
                        List<ProjectileEntry> projectiles = new ArrayList<>();
                        if (hasProjectiles) {
                            int count = buf.method_10816();
                            for (int i = 0; i < count; i++) {
                                // The reads follow the ProjectileEntry field order: id, model,
                                // texture, scale, color, position, velocity, gravity, yaw and
                                // pitch.
                                projectiles.add(new ProjectileEntry(
                                        buf.method_10816(), buf.method_10810(), buf.method_10810(),
                                        buf.readFloat(), buf.readInt(),
                                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                                        buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                        buf.readFloat(), buf.readFloat(), buf.readFloat()
                                ));
                            }
                        }
                        // The decoded flags are kept as they were sent.
                        return new FarVehicleSnapshotPayload(hasVehicles, vehicles, hasProjectiles, projectiles);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
