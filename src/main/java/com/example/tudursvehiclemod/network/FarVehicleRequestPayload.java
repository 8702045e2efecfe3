/*
 * A one-field payload whose codec sends the distance through class_9135.field_48550 both ways and
 * rebuilds the record from it. The ID is "tudursvehiclemod:far_vehicle_request".
 */
package com.example.tudursvehiclemod.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record FarVehicleRequestPayload(int distance) implements class_8710 {
    public static final class_8710.class_9154<FarVehicleRequestPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "far_vehicle_request"));
    public static final class_9139<class_9129, FarVehicleRequestPayload> CODEC =
            class_9139.method_56434(class_9135.field_48550, FarVehicleRequestPayload::distance, FarVehicleRequestPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
