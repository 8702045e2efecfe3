/*
 * Creates the mod's items and registers them in one pass, keeping each in a public static field
 * that other code reads, such as the converter's slot filter and its check in method_7597. Every
 * field is null until register() runs. register() needs ModBlocks to have set its fire support
 * centre block first, because that block is wrapped as the first item. For each item, the private
 * helper derives an id under VehicleMod.MOD_ID and attaches a registry key built from that id to
 * the settings. It then lets the factory build the item and returns the instance the registry now
 * holds.
 */
package com.example.tudursvehiclemod.registry;

import com.example.tudursvehiclemod.VehicleMod;
import com.example.tudursvehiclemod.item.DroneControlStickItem;
import com.example.tudursvehiclemod.item.DroneRouteBookItem;
import com.example.tudursvehiclemod.item.FireSupportDesignatorItem;
import com.example.tudursvehiclemod.item.VehicleConverterItem;

import java.util.function.Function;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** The mod's items; set by register(), after ModBlocks. */
public final class ModItems {
    public static class_1747 FIRE_SUPPORT_CENTER;
    public static FireSupportDesignatorItem FIRE_SUPPORT_DESIGNATOR;
    public static DroneControlStickItem DRONE_CONTROL_STICK;
    public static DroneRouteBookItem DRONE_ROUTE_BOOK;
    public static VehicleConverterItem VEHICLE_CONVERTER;

    private ModItems() {
    }

    public static void register() {
        // The block item takes the block's translation key, as vanilla block items do.
        FIRE_SUPPORT_CENTER = register("fire_support_center",
                settings -> new class_1747(ModBlocks.FIRE_SUPPORT_CENTER, settings), new class_1792.class_1793().method_63685());
        // The designator is also limited to one per stack.
        FIRE_SUPPORT_DESIGNATOR = register("fire_support_designator", FireSupportDesignatorItem::new, new class_1792.class_1793().method_7889(1));
        // One vehicle per stick and one route per book, so neither stacks.
        DRONE_CONTROL_STICK = register("drone_control_stick", DroneControlStickItem::new, new class_1792.class_1793().method_7889(1));
        DRONE_ROUTE_BOOK = register("drone_route_book", DroneRouteBookItem::new, new class_1792.class_1793().method_7889(1));
        // A converter never stacks either, so method_7597 counts single stacks of it.
        VEHICLE_CONVERTER = register("vehicle_converter", VehicleConverterItem::new, new class_1792.class_1793().method_7889(1));
    }

    private static <T extends class_1792> T register(String name, Function<class_1792.class_1793, T> factory, class_1792.class_1793 settings) {
        class_2960 id = class_2960.method_60655(VehicleMod.MOD_ID, name);
        // The key goes onto the settings before factory.apply, so the item is constructed with its
        // id already known.
        T item = factory.apply(settings.method_63686(class_5321.method_29179(class_7924.field_41197, id)));
        // The helper returns what the registry call gives back, so each static field holds the
        // registered instance.
        return class_2378.method_10230(class_7923.field_41178, id, item);
    }
}
