/*
 * Pairs a stable id, which names its translation key, with a supplier that yields the target item
 * whenever it is asked.
 */
package com.example.tudursvehiclemod.item;

import java.util.function.Supplier;

import net.minecraft.class_1792;

/** One choice of the vehicle converter: the item a converted stack becomes. */
public record VehicleConverterTarget(String id, Supplier<class_1792> item) {
    public String translationKey() {
        return "gui.tudursvehiclemod.vehicle_converter.target." + id;
    }
}
