/*
 * A fixed, ordered list of converter targets that other code picks from by position. Lookups by
 * index are bounds-checked, and item membership is tested by identity against each supplier.
 */
package com.example.tudursvehiclemod.item;

import com.example.tudursvehiclemod.registry.ModItems;

import java.util.List;

import net.minecraft.class_1792;

/** The converter's targets in screen order: the mod's drone gear. Items are read lazily, after registration. */
public final class VehicleConverterTargets {
    /**
     * The position in this list is the index that byIndex uses, so reordering changes which index
     * means which target.
     */
    private static final List<VehicleConverterTarget> TARGETS = List.of(
            new VehicleConverterTarget("drone_control_stick", () -> ModItems.DRONE_CONTROL_STICK),
            new VehicleConverterTarget("drone_route_book", () -> ModItems.DRONE_ROUTE_BOOK),
            new VehicleConverterTarget("fire_support_designator", () -> ModItems.FIRE_SUPPORT_DESIGNATOR));

    private VehicleConverterTargets() {
    }

    /** The target at index, or null out of range. */
    public static VehicleConverterTarget byIndex(int index) {
        // Example: with three targets, index 3 or -1 gives null, so callers must check the result
        // before using it.
        return index >= 0 && index < TARGETS.size() ? TARGETS.get(index) : null;
    }

    public static int size() {
        return TARGETS.size();
    }

    /** Whether the item is some target's item, i.e. whether the converter accepts it. */
    public static boolean isTargetItem(class_1792 item) {
        for (VehicleConverterTarget target : TARGETS) {
            // The supplier is asked on every call, so the current registered item is compared by
            // identity.
            if (target.item().get() == item) {
                return true;
            }
        }
        return false;
    }
}
