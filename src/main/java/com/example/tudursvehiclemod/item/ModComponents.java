/*
 * Registers the four item data components that the drone items and the designator read and write:
 * a global position link, a UUID, a list of block positions and a single block position. Each one
 * is persisted and synced through the codec given here. register() has to run before any item
 * reads or writes them, because until then the static fields are null.
 */
package com.example.tudursvehiclemod.item;

import com.example.tudursvehiclemod.VehicleMod;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4208;
import net.minecraft.class_4844;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

/** Item data components; set by register(), before the items. */
public final class ModComponents {
    /** The fire-support center a designator is linked to. */
    public static class_9331<class_4208> FIRE_SUPPORT_LINK;
    /** UUID of the vehicle a drone control stick is bound to. */
    public static class_9331<UUID> DRONE_VEHICLE;
    /** A route book's waypoints as recorded, in order. */
    public static class_9331<List<class_2338>> DRONE_ROUTE;
    /** Shift added to every waypoint of a route book. */
    public static class_9331<class_2338> DRONE_ROUTE_OFFSET;

    private ModComponents() {
    }

    public static void register() {
        // Each field takes the object returned by the registry call, so the field and the
        // registered component are one instance.
        FIRE_SUPPORT_LINK = register("fire_support_link", class_4208.field_25066);
        DRONE_VEHICLE = register("drone_vehicle", class_4844.field_25122);
        // A list codec keeps the order, and the route book relies on that for its first waypoint
        // and its numbering.
        DRONE_ROUTE = register("drone_route", class_2338.field_25064.listOf());
        DRONE_ROUTE_OFFSET = register("drone_route_offset", class_2338.field_25064);
    }

    // Without an explicit packet codec the component is synced through its codec.
    private static <T> class_9331<T> register(String name, Codec<T> codec) {
        // The id is the mod id plus the given name. The built component is returned after
        // registration, so register() can store it.
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60655(VehicleMod.MOD_ID, name),
                class_9331.<T>method_57873().method_57881(codec).method_57880());
    }
}
