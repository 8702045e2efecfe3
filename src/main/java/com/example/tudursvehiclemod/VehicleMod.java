/*
 * Runs once when the mod initializes: registers content and network payload types, then hooks
 * server lifecycle, tick, connection and entity events to the mod's trackers and loaders. Server
 * start reads the config and then the definitions. Stopping hands forced chunks back while the
 * worlds still exist, and stopped empties the trackers that hold worlds. Each world's end tick
 * flushes the chunk tracker before the projectile and contact trackers run, and joining players
 * receive speed scaling and the definition fingerprint.
 */
package com.example.tudursvehiclemod;

import com.example.tudursvehiclemod.asset.DummyPilotSkinRegistry;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.asset.VehicleDefinitionReloadListener;
import com.example.tudursvehiclemod.asset.VehicleRegistry;
import com.example.tudursvehiclemod.asset.WeaponStatsLoader;
import com.example.tudursvehiclemod.command.ModCommands;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.FarVehicleSync;
import com.example.tudursvehiclemod.entity.LoadedProjectiles;
import com.example.tudursvehiclemod.entity.RunwayDeckCollision;
import com.example.tudursvehiclemod.entity.VehicleContacts;
import com.example.tudursvehiclemod.entity.VehicleSpeedScaling;
import com.example.tudursvehiclemod.entity.projectile.ProjectileChunkLoadTracker;
import com.example.tudursvehiclemod.entity.status.StatusEffectSettings;
import com.example.tudursvehiclemod.network.DefinitionFingerprintPayload;
import com.example.tudursvehiclemod.network.FireSupportNetworking;
import com.example.tudursvehiclemod.network.ServerSettingsSyncPayload;
import com.example.tudursvehiclemod.network.StandbyTogglePayload;
import com.example.tudursvehiclemod.network.StatusEffectEventPayload;
import com.example.tudursvehiclemod.network.StatusRepairPayload;
import com.example.tudursvehiclemod.registry.ModBlockEntities;
import com.example.tudursvehiclemod.registry.ModBlocks;
import com.example.tudursvehiclemod.registry.ModEntityTypes;
import com.example.tudursvehiclemod.registry.ModItems;
import com.example.tudursvehiclemod.registry.ModScreenHandlers;
import com.example.tudursvehiclemod.item.ModComponents;

import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Main entrypoint: registers the mod's content and wires every common / server part. */
public final class VehicleMod implements ModInitializer {
    /**
     * Namespace for the mod's ids, and also the name of the shared logger below.
     */
    public static final String MOD_ID = "tudursvehiclemod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Fabric calls this once at startup as the common entrypoint; apart from the content
     * registrations, it only installs callbacks that run later on the server.
     */
    @Override
    public void onInitialize() {
        // Components before the items whose stacks carry them; blocks and items before the block
        // entity type that names the block.
        ModComponents.register();
        ModBlocks.register();
        ModItems.register();
        ModBlockEntities.register();
        ModEntityTypes.register();
        ModScreenHandlers.register();

        // Each payload type is registered with its direction (S2C server to client, C2S client to
        // server) and its codec, before any receiver or send uses its id.
        PayloadTypeRegistry.playS2C().register(StatusEffectEventPayload.ID, StatusEffectEventPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StatusRepairPayload.ID, StatusRepairPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DefinitionFingerprintPayload.ID, DefinitionFingerprintPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ServerSettingsSyncPayload.ID, ServerSettingsSyncPayload.CODEC);
        // Registered so clients that send it stay compatible; nothing handles it.
        PayloadTypeRegistry.playC2S().register(StandbyTogglePayload.ID, StandbyTogglePayload.CODEC);
        // Fire support action / state and the far vehicle request / snapshot register themselves.
        FireSupportNetworking.register();
        FarVehicleSync.register();

        // The handler acts on the sending player taken from the context and runs the repair check
        // as a task on the server's executor.
        ServerPlayNetworking.registerGlobalReceiver(StatusRepairPayload.ID, (payload, context) ->
                context.server().execute(() -> onStatusRepair(context.player())));

        // Commands go to every dispatcher the callback is given, whatever the environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                ModCommands.register(dispatcher));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Read (and completed on disk) at start, not first when a part needs a value.
            VehicleModServerConfig.get();
            StatusEffectSettings.onServerStarted(server);
            // Definitions load after the config and status settings on every server start, so each
            // start reads the packs and addons again.
            loadDefinitions();
        });
        // On shutdown every chunk the tracker forced is handed back, so none stays forced in the saved world.
        ServerLifecycleEvents.SERVER_STOPPING.register(ChunkForceTracker::releaseEverything);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            StatusEffectSettings.onServerStopped();
            VehicleSpeedScaling.onServerStopped(server);
            // Worlds of a stopped server must not stay reachable from the trackers.
            LoadedProjectiles.clear();
            VehicleContacts.clear();
            ProjectileChunkLoadTracker.clear();
            RunwayDeckCollision.clear();
        });
        // Speed scaling ticks once per server tick, while the chunk, projectile and contact work
        // below runs once per world.
        ServerTickEvents.END_SERVER_TICK.register(VehicleSpeedScaling::onEndServerTick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onJoin(handler.field_14140));

        // Load and unload are wired to the same two trackers, so each tracker receives both the
        // start and the end of every entity's time in a world.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            LoadedProjectiles.onLoad(entity, world);
            VehicleContacts.onLoad(entity, world);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            LoadedProjectiles.onUnload(entity, world);
            VehicleContacts.onUnload(entity, world);
        });
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            // Deferred chunk releases and forcing settle after each world tick.
            ChunkForceTracker.flush(world);
            LoadedProjectiles.onEndWorldTick(world);
            VehicleContacts.tudursvehiclemod$tickDebugDisplay(world);
        });
    }

    /** Reads the vehicle and weapon definitions from the packs and addons into the registries. */
    private static void loadDefinitions() {
        // Timed with nanoTime and reported in whole milliseconds: 45_300_000 ns divided by
        // 1_000_000 gives 45 ms, and the fraction is dropped.
        long start = System.nanoTime();
        // The vehicles are parsed into a local map first, but they only reach the registry after
        // the weapons reload below.
        Map<class_2960, VehicleDefinition> vehicles = VehicleDefinitionReloadListener.loadWithoutResourceManager();
        // Weapons first, so the vehicles' pregeneration already sees their stats.
        WeaponStatsLoader.reload();
        VehicleRegistry.setAll(vehicles);
        // Skins are scanned from the addons again on each load as well.
        DummyPilotSkinRegistry.reload();
        // The weapon count comes from the loader's freshly reloaded set.
        LOGGER.info("Loaded {} vehicle definition(s) and {} weapon config(s) ({} ms)",
                vehicles.size(), WeaponStatsLoader.getAll().size(), (System.nanoTime() - start) / 1_000_000L);
    }

    private static void onJoin(class_3222 player) {
        // Speed scaling is sent to every joining player; the fingerprint only goes to clients that
        // can receive it.
        VehicleSpeedScaling.sendTo(player);
        // Lets a client on a remote server compare its own definitions with the server's.
        if (ServerPlayNetworking.canSend(player, DefinitionFingerprintPayload.ID)) {
            ServerPlayNetworking.send(player, DefinitionFingerprintPayload.current());
        }
    }

    /** The repair key: only a player riding a vehicle can ask it for a manual repair. */
    private static void onStatusRepair(class_3222 player) {
        // A player riding nothing, riding another entity or riding a destroyed vehicle gets no
        // repair; the pattern match also binds the vehicle for the call.
        if (player.method_5854() instanceof AbstractVehicleEntity vehicle && !vehicle.tudursvehiclemod$isDestroyed()) {
            vehicle.tudursvehiclemod$getStatusEffects().requestManualRepair(player);
        }
    }
}
