/*
 * Carries two string-to-long maps, one for vehicles and one for weapons, which current() fills
 * from DefinitionFingerprint. The codec writes the vehicles map and then the weapons map, each as
 * a count followed by key and long pairs, and the reader takes them back in that same order, so
 * the two sections must never be swapped on only one side.
 */
package com.example.tudursvehiclemod.network;

import com.example.tudursvehiclemod.asset.DefinitionFingerprint;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DefinitionFingerprintPayload(Map<String, Long> vehicles, Map<String, Long> weapons) implements class_8710 {
    public static final class_8710.class_9154<DefinitionFingerprintPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "definition_fingerprint"));
    public static final class_9139<class_9129, DefinitionFingerprintPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        writeMap(buf, value.vehicles());
                        writeMap(buf, value.weapons());
                    },
                    buf -> new DefinitionFingerprintPayload(readMap(buf), readMap(buf))
            );

    private static void writeMap(class_9129 buf, Map<String, Long> map) {
        // The count tells readMap how many pairs follow; an empty map writes only a count of 0.
        buf.method_10804(map.size());
        map.forEach((key, hash) -> {
            buf.method_10814(key);
            buf.method_52974(hash);
        });
    }

    private static Map<String, Long> readMap(class_9129 buf) {
        int size = buf.method_10816();
        // A LinkedHashMap keeps entries in the order they arrived, which is the sender's iteration
        // order; a repeated key would keep only its last value.
        Map<String, Long> map = new LinkedHashMap<>();
        // Java evaluates arguments left to right, so the key string is read before its long,
        // matching the order in writeMap.
        for (int i = 0; i < size; i++) map.put(buf.method_19772(), buf.readLong());
        return map;
    }

    public static DefinitionFingerprintPayload current() {
        return new DefinitionFingerprintPayload(DefinitionFingerprint.currentVehicles(), DefinitionFingerprint.currentWeapons());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
