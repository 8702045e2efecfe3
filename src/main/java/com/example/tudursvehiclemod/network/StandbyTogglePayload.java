/*
 * A payload with no fields whose only content is its ID, "tudursvehiclemod:standby_toggle". The
 * codec comes from method_56431 with one fixed instance; the record has no components, so every
 * instance is equal.
 */
package com.example.tudursvehiclemod.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StandbyTogglePayload() implements class_8710 {
    public static final class_8710.class_9154<StandbyTogglePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "standby_toggle"));
    public static final class_9139<class_9129, StandbyTogglePayload> CODEC = class_9139.method_56431(new StandbyTogglePayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
