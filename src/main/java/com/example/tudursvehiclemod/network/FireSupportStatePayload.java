/*
 * A server-to-client payload pairing a block position with a class_2487 value, which
 * FireSupportNetworking fills from encodeState. The codec writes the position and then the state.
 */
package com.example.tudursvehiclemod.network;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record FireSupportStatePayload(
        class_2338 pos,
        class_2487 state
) implements class_8710 {
    public static final class_8710.class_9154<FireSupportStatePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tudursvehiclemod", "fire_support_state"));

    /**
     * The position goes through class_2338.field_48404 and the state through
     * class_9135.field_48556, in constructor order.
     */
    public static final class_9139<class_9129, FireSupportStatePayload> CODEC =
            class_9139.method_56435(
                    class_2338.field_48404, FireSupportStatePayload::pos,
                    class_9135.field_48556, FireSupportStatePayload::state,
                    FireSupportStatePayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
