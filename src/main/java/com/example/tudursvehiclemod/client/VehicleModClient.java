/*
 * Sets up the client side once at start. The config loads first so that later code can read it
 * through getConfig. Network receivers are registered next; they queue their work on the client
 * and swap the vehicle speed settings in and out as servers come and go. The repair key is bound
 * and then drained at the end of every client tick, after RunwayDeckCarry runs. Last come the
 * screen factory, the renderers for each entity type and the dummy pilot model layer.
 */
package com.example.tudursvehiclemod.client;

import com.example.tudursvehiclemod.client.farvehicle.FarVehicleProxies;
import com.example.tudursvehiclemod.client.render.CarrierRunwayPlatformEntityRenderer;
import com.example.tudursvehiclemod.client.render.DummyPilotEntityRenderer;
import com.example.tudursvehiclemod.client.render.DummyPilotModelLayers;
import com.example.tudursvehiclemod.client.render.FireSupportGunnerEntityRenderer;
import com.example.tudursvehiclemod.client.render.VehicleBulletRenderer;
import com.example.tudursvehiclemod.client.render.VehicleEntityRenderer;
import com.example.tudursvehiclemod.client.render.VehicleModelProjectileRenderer;
import com.example.tudursvehiclemod.client.screen.VehicleConverterScreen;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.VehicleSpeedScaling;
import com.example.tudursvehiclemod.network.ServerSettingsSyncPayload;
import com.example.tudursvehiclemod.network.StatusEffectEventPayload;
import com.example.tudursvehiclemod.network.StatusRepairPayload;
import com.example.tudursvehiclemod.registry.ModEntityTypes;
import com.example.tudursvehiclemod.registry.ModScreenHandlers;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3929;

/** Client entrypoint: config, client-side receivers, screens, renderers and the repair key. */
@Environment(EnvType.CLIENT)
public final class VehicleModClient implements ClientModInitializer {
    /** GLFW key code of R. */
    private static final int REPAIR_KEY_CODE = 82;

    /**
     * Null until onInitializeClient runs, so code that reads it earlier must handle null, as
     * SearchLightIllumination does.
     */
    private static VehicleModConfig config;
    /**
     * Set once in onInitializeClient before the tick callback is registered, so tickRepairKey
     * always finds it set.
     */
    private static class_304 repairKey;

    /** The client config; set before anything else at client start. */
    public static VehicleModConfig getConfig() {
        return config;
    }

    @Override
    public void onInitializeClient() {
        // Loaded before anything else so that the registrations and renderers below can already
        // read it.
        config = VehicleModConfig.load();

        // Also registers the fire support screen.
        FireSupportClient.register();
        FarVehicleProxies.register();
        ClientDefinitions.register();

        // Each handler wraps its work in execute, so the notification or settings change runs as a
        // task on the client rather than inside the receiver call.
        ClientPlayNetworking.registerGlobalReceiver(StatusEffectEventPayload.ID, (payload, context) ->
                context.client().execute(() -> StatusEffectNotifications.show(context.client(), payload)));
        // The payload's overall multiplier and per-type map go into a fresh Settings, which
        // replaces the client's current settings as a whole.
        ClientPlayNetworking.registerGlobalReceiver(ServerSettingsSyncPayload.ID, (payload, context) ->
                context.client().execute(() -> VehicleSpeedScaling.setClientSettings(new VehicleSpeedScaling.Settings(
                        payload.vehicleSpeedMultiplier(), payload.vehicleSpeedMultiplierByType()))));
        // The next server sends its own settings; until then the defaults apply.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(() -> VehicleSpeedScaling.setClientSettings(null)));

        // Registered in the vehicle category with R as the default key; the returned binding is
        // kept so its presses can be polled.
        repairKey = KeyBindingHelper.registerKeyBinding(new class_304("key.tudursvehiclemod.status_repair",
                class_3675.class_307.field_1668, REPAIR_KEY_CODE,
                class_304.class_11900.method_74698(class_2960.method_60655("tudursvehiclemod", "vehicle"))));
        // Both jobs run once per client tick, runway carrying first and then the repair key.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            RunwayDeckCarry.onEndClientTick(client);
            tickRepairKey(client);
        });

        // Links the converter screen handler type to its screen, so opening that handler on the
        // client builds a VehicleConverterScreen.
        class_3929.method_17542(ModScreenHandlers.VEHICLE_CONVERTER, VehicleConverterScreen::new);

        // One renderer draws every vehicle type from its definition's model.
        EntityRendererRegistry.register(ModEntityTypes.SHIP, VehicleEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.AIRCRAFT, VehicleEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.HELICOPTER, VehicleEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.SUBMARINE, VehicleEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.STATIC_EMPLACEMENT, VehicleEntityRenderer::new);
        // Rounds need their own renderers: plain rounds use the bullet renderer, while model
        // rounds draw a mesh.
        EntityRendererRegistry.register(ModEntityTypes.VEHICLE_PROJECTILE, VehicleBulletRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.VEHICLE_MODEL_PROJECTILE, VehicleModelProjectileRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.CARRIER_RUNWAY_PLATFORM, CarrierRunwayPlatformEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.DUMMY_PILOT, DummyPilotEntityRenderer::new);
        EntityRendererRegistry.register(ModEntityTypes.FIRE_SUPPORT_GUNNER, FireSupportGunnerEntityRenderer::new);
        // The dummy pilot renderer needs this layer baked, with createModelData supplying its
        // parts.
        EntityModelLayerRegistry.registerModelLayer(DummyPilotModelLayers.DUMMY_PILOT, DummyPilotModelLayers::createModelData);
    }

    /** Each press asks the ridden vehicle for a manual repair; presses while not riding are used up. */
    private static void tickRepairKey(class_310 client) {
        // The loop drains every press queued since the last tick, so two quick presses send two
        // requests and presses made on foot leave nothing behind.
        while (repairKey.method_1436()) {
            // A send is skipped when there is no player, when the player rides no vehicle, or when
            // the server has no receiver for the payload.
            if (client.field_1724 != null && client.field_1724.method_5854() instanceof AbstractVehicleEntity
                    && ClientPlayNetworking.canSend(StatusRepairPayload.ID)) {
                ClientPlayNetworking.send(new StatusRepairPayload());
            }
        }
    }
}
