/*
 * Binds the fire support screen handler type to FireSupportScreen and applies incoming
 * FireSupportStatePayload packets to the screen handler the local player has open.
 */
package com.example.tudursvehiclemod.client;

import com.example.tudursvehiclemod.client.screen.FireSupportScreen;
import com.example.tudursvehiclemod.network.FireSupportStatePayload;
import com.example.tudursvehiclemod.registry.ModScreenHandlers;
import com.example.tudursvehiclemod.screen.FireSupportScreenHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3929;

@Environment(EnvType.CLIENT)
public final class FireSupportClient {
    private FireSupportClient() {
    }

    public static void register() {
        class_3929.method_17542(
                ModScreenHandlers.FIRE_SUPPORT_CENTER,
                FireSupportScreen::new
        );
        ClientPlayNetworking.registerGlobalReceiver(FireSupportStatePayload.ID, (payload, context) -> {
            // The packet is handled on the client thread, where the player and its open handler
            // are read.
            context.client().execute(() -> {
                // A state packet that arrives while no FireSupportScreenHandler is open is
                // dropped, not queued.
                if (context.client().field_1724 != null
                        && context.client().field_1724.field_7512 instanceof FireSupportScreenHandler handler) {
                    handler.tudursvehiclemod$applyState(payload.pos(), payload.state());
                }
            });
        });
    }
}
