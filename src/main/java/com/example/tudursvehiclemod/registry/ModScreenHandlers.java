/*
 * Registers the mod's two menu types under its id and keeps them in static fields. The handlers
 * pass these fields to their superclass, so register() must run before any such menu is opened.
 * Each type pairs a handler constructor that takes a sync id and a player inventory with the same
 * flag set.
 */
package com.example.tudursvehiclemod.registry;

import com.example.tudursvehiclemod.VehicleMod;
import com.example.tudursvehiclemod.screen.FireSupportScreenHandler;
import com.example.tudursvehiclemod.screen.VehicleConverterScreenHandler;

import net.minecraft.class_1703;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

/** Screen handler types; their factories build the client-side handlers. */
public final class ModScreenHandlers {
    public static class_3917<FireSupportScreenHandler> FIRE_SUPPORT_CENTER;
    public static class_3917<VehicleConverterScreenHandler> VEHICLE_CONVERTER;

    private ModScreenHandlers() {
    }

    public static void register() {
        FIRE_SUPPORT_CENTER = register("fire_support_center", new class_3917<>(FireSupportScreenHandler::new, class_7701.field_40182));
        VEHICLE_CONVERTER = register("vehicle_converter", new class_3917<>(VehicleConverterScreenHandler::new, class_7701.field_40182));
    }

    /**
     * The helper returns the registered type, so the fields and the registry share one instance.
     */
    private static <T extends class_1703> class_3917<T> register(String name, class_3917<T> type) {
        return class_2378.method_10230(class_7923.field_41187, class_2960.method_60655(VehicleMod.MOD_ID, name), type);
    }
}
