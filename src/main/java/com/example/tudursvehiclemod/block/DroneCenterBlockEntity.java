/*
 * Turns a drone block's stored vehicle UUID back into the live vehicle entity. It returns null
 * rather than an entity of another type or one that has been removed.
 */
package com.example.tudursvehiclemod.block;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

/** Lookups shared by the blocks that command drone vehicles. */
public final class DroneCenterBlockEntity {
    private DroneCenterBlockEntity() {
    }

    /** The loaded, not removed vehicle with this UUID in the world; null for a null id or when there is none. */
    public static AbstractVehicleEntity tudursvehiclemod$findBoundVehicle(class_3218 world, UUID vehicleId) {
        // An unbound block has no id, so this returns before asking the world.
        if (vehicleId == null) {
            return null;
        }
        // The lookup can find an entity of any type; the pattern test below keeps only vehicles.
        class_1297 entity = world.method_14190(vehicleId);
        return entity instanceof AbstractVehicleEntity vehicle && !vehicle.method_31481() ? vehicle : null;
    }
}
