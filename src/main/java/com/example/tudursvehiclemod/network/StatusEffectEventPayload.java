/*
 * Carries five integers (event, effect, severity, value, extra) and an item string. The codec
 * encodes the five ints through class_9135.field_48550 and the string through field_48554.
 */
package com.example.tudursvehiclemod.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record StatusEffectEventPayload(
        int event,
        int effect,
        int severity,
        int value,
        int extra,
        String item
) implements class_8710 {
    public static final class_8710.class_9154<StatusEffectEventPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "status_effect_event"));
    /**
     * The six codec pairs follow the constructor order; reorder the fields and these pairs
     * together.
     */
    public static final class_9139<class_9129, StatusEffectEventPayload> CODEC =
            class_9139.method_58025(
                    class_9135.field_48550, StatusEffectEventPayload::event,
                    class_9135.field_48550, StatusEffectEventPayload::effect,
                    class_9135.field_48550, StatusEffectEventPayload::severity,
                    class_9135.field_48550, StatusEffectEventPayload::value,
                    class_9135.field_48550, StatusEffectEventPayload::extra,
                    class_9135.field_48554, StatusEffectEventPayload::item,
                    StatusEffectEventPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
