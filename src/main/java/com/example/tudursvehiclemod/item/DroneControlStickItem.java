/*
 * Stores at most one vehicle UUID on a stick stack, in the DRONE_VEHICLE component. The static
 * bind method writes it, getRegisteredVehicleId reads it back for other code and for the tooltip,
 * and the tooltip shows either a shortened id or an unbound hint.
 */
package com.example.tudursvehiclemod.item;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/**
 * Remote control for one vehicle: using it on a vehicle binds it (the vehicle's interaction calls
 * tudursvehiclemod$bind); in a fire-support center's unit slot it makes that vehicle a unit.
 */
public class DroneControlStickItem extends class_1792 {
    public DroneControlStickItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** The bound vehicle's UUID, or null when the stick is unbound. */
    public static UUID getRegisteredVehicleId(class_1799 stack) {
        // Reads the component directly, so a stick that never went through the bind method gives
        // null rather than some default id.
        return stack.method_58694(ModComponents.DRONE_VEHICLE);
    }

    /**
     * Binds the stick to the vehicle, replacing any earlier binding. Meant for the server side of
     * the vehicle's interaction; false (and nothing changed) when the stack is not a stick.
     */
    public static boolean tudursvehiclemod$bind(class_1799 stack, AbstractVehicleEntity vehicle) {
        if (!(stack.method_7909() instanceof DroneControlStickItem)) {
            return false;
        }
        // Overwrites the component instead of adding to it, so a stick only ever knows the latest
        // vehicle it was used on.
        stack.method_57379(ModComponents.DRONE_VEHICLE, vehicle.method_5667());
        return true;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 tooltipDisplay, Consumer<class_2561> textConsumer, class_1836 type) {
        // A UUID string always has eight hex digits before its first dash, so substring(0, 8)
        // below never runs past the end.
        UUID id = getRegisteredVehicleId(stack);
        if (id != null) {
            // The first block of the UUID is enough to tell sticks apart.
            textConsumer.accept(class_2561.method_43469("item.tudursvehiclemod.drone_control_stick.bound",
                    id.toString().substring(0, 8)).method_27692(class_124.field_1080));
        } else {
            textConsumer.accept(class_2561.method_43471("item.tudursvehiclemod.drone_control_stick.unbound").method_27692(class_124.field_1063));
        }
    }
}
