package com.example.tudursvehiclemod.client;

import com.example.tudursvehiclemod.ConfigFiles;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Public fields are serialised by Gson under their field names. Renaming one changes its JSON key,
 * and a value saved under the old key is no longer read into it.
 */
@Environment(EnvType.CLIENT)
public final class VehicleModConfig {
    /**
     * Pretty printing keeps the file readable for hand edits, which some settings here expect.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The path is resolved once, when the class is first loaded.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("tudursvehiclemod.json");

    // Tuneable, client-only render/camera settings
    public float maxAircraftCameraDistance = 80.0F;
    /**
     * Lets entity rendering follow the chunk view distance.
     */
    public boolean matchChunkViewDistanceForEntityRender = true;
    public boolean disableEntityRenderCulling = true;
    // Whether to always render vehicles far beyond the normal entity view distance
    public boolean renderFarVehicles = false;
    // Upper bound (blocks) for far vehicle rendering
    public int farVehicleRenderDistance = 2048;
    public boolean showHudInThirdPerson = true;
    /**
     * This gates only the inflicted, worsened, auto-repaired and repaired chat lines. Repair
     * action-bar messages always show.
     */
    public boolean statusEffectChatNotification = true;
    // Whether to show the active status-effect instances on the HUD
    public boolean showStatusEffectHud = true;
    // The triangle-batched transparent-geometry renderer. Off by default; set "experimentalTriangleRendering":
    // true in config/tudursvehiclemod.json to opt in.
    public boolean experimentalTriangleRendering = false;
    // Translucency rendering mode
    public String translucencyMode = "dither_texture";

    // Air vehicle director sight light mode
    public String searchLightMode = "beam";
    // Brightness multiplier for the air vehicle director sight light
    public double searchLightBrightness = 3.0D;
    // Interval (ticks) for rebuilding the director sight beam
    public int searchLightChunkRebuildIntervalTicks = 10;
    // Ring count multiplier for the in-world director sight beam (1.0 = default, 3.0 = 3x rings)
    public double searchLightRingCountMultiplier = 1.0D;
    // Blade count multiplier for the in-world director sight beam
    public double searchLightBladeCountMultiplier = 1.0D;
    // Maximum blocks illuminated by the director sight block overlay
    public double searchLightBlockOverlayRange = 50.0D;
    // Brightness multiplier for the director sight block overlay only
    public double searchLightBlockBrightness = 1.0D;
    // Maximum marker-sample conversions each block-overlay refresh
    public int searchLightBlockOverlaySampleCount = 200;
    // Minimum ticks between sight-overlay target refreshes
    public int searchLightBlockOverlayIntervalTicks = 4;
    // Multiplier for how far the cone-mode sight display light travels along the beam line
    public double searchLightConeDisplayDistance = 1.0D;
    // Upscale factor for the custom transparency-dithering atlas
    public double translucencyDitherUpscale = 4.0D;
    // GPU texture block compression for the transparency-dithering atlas
    public boolean translucencyDitherGpuCompression = false;
    // Upper bound (pixels) for the transparency-dithering atlas
    public int translucencyDitherMaxTextureSize = 2048;

    /**
     * Loads the client config from {@code config/tudursvehiclemod.json}, writing a default file on first launch.
     *
     * @return the loaded or newly-created config
     */
    public static VehicleModConfig load() {
        VehicleModConfig config = ConfigFiles.load(CONFIG_PATH, GSON, VehicleModConfig.class);
        // A null result leads to a fresh default config.
        if (config != null) {
            return config;
        }

        config = new VehicleModConfig();
        // Writing the defaults straight away gives the user a file to edit after the first launch.
        config.save();
        return config;
    }

    /** Writes this config to its JSON file. */
    public void save() {
        ConfigFiles.save(CONFIG_PATH, GSON, this);
    }
}
