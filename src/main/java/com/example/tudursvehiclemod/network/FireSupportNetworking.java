/*
 * Registers the fire support action payload for client-to-server traffic and the state payload for
 * server-to-client traffic. It handles each action on the server and then answers the acting
 * player with fresh state. At the end of server ticks it also pushes state to every player whose
 * open screen is a fire support screen. Both paths share tudursvehiclemod$sendState.
 */
package com.example.tudursvehiclemod.network;

import com.example.tudursvehiclemod.block.FireSupportCenterBlockEntity;
import com.example.tudursvehiclemod.screen.FireSupportScreenHandler;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FireSupportNetworking {
    /**
     * State is pushed only on ticks where the server tick count is a multiple of 10.
     */
    private static final int STATE_INTERVAL_TICKS = 10;

    private FireSupportNetworking() {
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(FireSupportActionPayload.ID, FireSupportActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FireSupportStatePayload.ID, FireSupportStatePayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(FireSupportActionPayload.ID, (payload, context) -> {
            // The work is handed to the server's executor so that the world and block-entity
            // access in this lambda runs through the server's task queue.
            context.server().execute(() -> {
                class_3222 player = context.player();
                // Actions at positions that tudursvehiclemod$canReachBlock rejects for this player
                // are dropped before the world is read.
                if (!ModNetworking.tudursvehiclemod$canReachBlock(player, payload.pos())) {
                    return;
                }
                if (!(player.method_51469() instanceof class_3218 world)) {
                    return;
                }
                class_2586 blockEntity = world.method_8321(payload.pos());
                // If the block at the position is no longer a fire support center, the action is
                // ignored without a reply.
                if (!(blockEntity instanceof FireSupportCenterBlockEntity center)) {
                    return;
                }
                center.tudursvehiclemod$handleAction(world, player, payload.action(), payload.a(), payload.b(), payload.c());
                // The reply goes out right after the action, so the acting player does not wait
                // for the next periodic push.
                tudursvehiclemod$sendState(player, world, center);
            });
        });

        ServerTickEvents.END_SERVER_TICK.register(FireSupportNetworking::tudursvehiclemod$pushOpenScreens);
    }

    public static void tudursvehiclemod$sendState(class_3222 player, class_3218 world, FireSupportCenterBlockEntity center) {
        // The state payload carries the center's own position (method_11016) together with the
        // state it encodes for this world.
        ServerPlayNetworking.send(player, new FireSupportStatePayload(center.method_11016(), center.tudursvehiclemod$encodeState(world)));
    }

    private static void tudursvehiclemod$pushOpenScreens(MinecraftServer server) {
        // For example, at a tick count of 25 the remainder is 5 and nothing is sent, while at 30
        // the push runs.
        if (server.method_3780() % STATE_INTERVAL_TICKS != 0) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            // All four checks must pass: the open handler is a FireSupportScreenHandler, it has a
            // block position, the player's world is a class_3218, and a center still stands at
            // that position.
            if (player.field_7512 instanceof FireSupportScreenHandler handler
                    && handler.tudursvehiclemod$getBlockPos() != null
                    && player.method_51469() instanceof class_3218 world
                    && world.method_8321(handler.tudursvehiclemod$getBlockPos()) instanceof FireSupportCenterBlockEntity center) {
                tudursvehiclemod$sendState(player, world, center);
            }
        }
    }
}
