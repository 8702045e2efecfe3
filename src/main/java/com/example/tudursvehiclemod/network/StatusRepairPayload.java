/*
 * A field-less payload known only by its ID, "tudursvehiclemod:status_repair". Its codec from
 * method_56431 uses one fixed instance; with no components, every instance is equal.
 */
package com.example.tudursvehiclemod.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StatusRepairPayload() implements class_8710 {
    public static final class_8710.class_9154<StatusRepairPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "status_repair"));
    public static final class_9139<class_9129, StatusRepairPayload> CODEC = class_9139.method_56431(new StatusRepairPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
