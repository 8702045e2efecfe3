/*
 * A client-to-server request naming a block position, an action number and three integer arguments
 * a, b and c. FireSupportNetworking hands these unchanged to the fire support center's
 * handleAction. The codec sends the position through class_2338.field_48404 and each int through
 * class_9135.field_48550.
 */
package com.example.tudursvehiclemod.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record FireSupportActionPayload(
        class_2338 pos,
        int action,
        int a,
        int b,
        int c
) implements class_8710 {
    /**
     * The ID is "tudursvehiclemod:fire_support_action", and it is registered for the
     * client-to-server direction.
     */
    public static final class_8710.class_9154<FireSupportActionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "fire_support_action"));

    /**
     * The codec pairs follow the constructor parameter order, so reordering the record's fields
     * means reordering these pairs as well.
     */
    public static final class_9139<class_9129, FireSupportActionPayload> CODEC =
            class_9139.method_56906(
                    class_2338.field_48404, FireSupportActionPayload::pos,
                    class_9135.field_48550, FireSupportActionPayload::action,
                    class_9135.field_48550, FireSupportActionPayload::a,
                    class_9135.field_48550, FireSupportActionPayload::b,
                    class_9135.field_48550, FireSupportActionPayload::c,
                    FireSupportActionPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
