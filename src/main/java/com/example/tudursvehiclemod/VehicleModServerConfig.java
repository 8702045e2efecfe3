/*
 * Holds the mod's server-side settings as public fields that Gson maps to and from a
 * pretty-printed JSON file in the Fabric config directory. The first call to get loads that file
 * through ConfigFiles and caches the result in a static field, so later calls return the same
 * object without rereading the file. When loading yields null, a fresh object with the field
 * defaults is saved to the path and used instead. Callers that change fields must call save to
 * write them back.
 */
package com.example.tudursvehiclemod;

import com.example.tudursvehiclemod.entity.status.StatusEffectSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class VehicleModServerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved during static initialization, so FabricLoader must be available before this class
     * is first touched.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("tudursvehiclemod-server.json");

    // Fields are serialized by Gson in declaration order.
    public boolean parallelHitDetectionAcrossVehicles = false;
    public int parallelHitDetectionMinimumVehicles = 3;
    public boolean destroyedVehicleDespawnEnabled = true;
    public int destroyedVehicleDespawnSeconds = 300;
    @Deprecated
    public double carrierRunwayExpectedWidth = 30.0D;
    public int projectileForcedChunkLimit = 300;
    public int worldDataCleanupChunksPerTick = -1;
    public int hitMeshBuildMaxConcurrent = -1;
    public int fireSupportDesignatorRange = 512;
    public int fireSupportMaxDistance = 4096;
    public boolean autopilotCollisionAvoidance = true;
    public StatusEffectSettings.Block statusEffects = new StatusEffectSettings.Block();

    public boolean autoDeployLandingGear = false;

    public double bellyLandingDamageFraction = 0.10D;

    public double bellyLandingSpeedDamage = 0.15D;

    public boolean aircraftCrashEnabled = true;
    public double aircraftCrashDamageFraction = 0.2D;

    public double aircraftDirectCrashChance = 0.25D;

    public boolean farVehicleSyncEnabled = false;
    public int farVehicleSyncMaxDistance = 2048;

    public int farVehicleSyncIntervalTicks = 10;
    public int farVehicleSyncMaxCount = 64;

    public int farVehicleSyncMaxProjectiles = 64;
    public int farVehicleSyncProjectileIntervalTicks = 4;

    public double vehicleSpeedMultiplier = 1.0D;
    /**
     * Starts empty, so by default no per-type speed multiplier is present; the keys are plain
     * strings.
     */
    public Map<String, Double> vehicleSpeedMultiplierByType = new LinkedHashMap<>();
    public double weaponDamageMultiplier = 1.0D;
    public double explosionBlastMultiplier = 1.0D;
    public double explosionBlockMultiplier = 1.0D;

    /**
     * Null until the first get call, which sets it; nothing here clears or replaces it afterwards.
     */
    private static VehicleModServerConfig instance;

    public static Path getConfigPath() {
        return CONFIG_PATH;
    }

    public static VehicleModServerConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static VehicleModServerConfig load() {
        // A null result is the only case that falls through to defaults; any other object is
        // returned as loaded.
        VehicleModServerConfig loaded = ConfigFiles.load(CONFIG_PATH, GSON, VehicleModServerConfig.class);
        if (loaded != null) {
            return loaded;
        }

        // No usable config on disk: write out the defaults.
        VehicleModServerConfig defaults = new VehicleModServerConfig();
        // Writing the defaults creates the file on disk.
        defaults.save();
        return defaults;
    }

    public void save() {
        ConfigFiles.save(CONFIG_PATH, GSON, this);
    }
}
