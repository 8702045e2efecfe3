/*
 * Sends one global speed multiplier and a map of per-type multipliers keyed by string. The codec
 * writes the float first and then the map, which is built by method_56377 from string keys and
 * float values.
 */
package com.example.tudursvehiclemod.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ServerSettingsSyncPayload(float vehicleSpeedMultiplier, Map<String, Float> vehicleSpeedMultiplierByType) implements class_8710 {
    public static final class_8710.class_9154<ServerSettingsSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "server_settings_sync"));
    /**
     * The map is decoded into a new HashMap, so entry order is not kept on the receiving side.
     */
    public static final class_9139<class_9129, ServerSettingsSyncPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48552, ServerSettingsSyncPayload::vehicleSpeedMultiplier,
                    class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48552), ServerSettingsSyncPayload::vehicleSpeedMultiplierByType,
                    ServerSettingsSyncPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
