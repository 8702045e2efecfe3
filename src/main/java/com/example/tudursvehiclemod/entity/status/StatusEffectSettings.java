package com.example.tudursvehiclemod.entity.status;

import com.example.tudursvehiclemod.ConfigFiles;
import com.example.tudursvehiclemod.VehicleMod;
import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Runtime access to the active status-effect values and the per-world settings.
 *
 * <p>The active settings are the server config's block, overridden by this
 * world's saved block if one exists (bound in at server start).</p>
 */
public final class StatusEffectSettings {

    private StatusEffectSettings() {}

    /**
     * A settings block: the preset id plus the custom values.
     */
    public static final class Block {
        public String difficulty = StatusEffectDifficulty.NORMAL.id();
        public StatusEffectValues custom = new StatusEffectValues();
    }

    // ---------------------------------------------------------------------
    // Preset blocks — one per difficulty, built once. CUSTOM has no preset.
    // ---------------------------------------------------------------------

    private static final Map<StatusEffectDifficulty, StatusEffectValues> PRESETS =
        new EnumMap<>(StatusEffectDifficulty.class);

    static {
        // Built once at class load. values() returns these shared instances, so a caller that
        // mutates one changes that preset for everyone.
        for (StatusEffectDifficulty d : StatusEffectDifficulty.values()) {
            if (d != StatusEffectDifficulty.CUSTOM) {
                PRESETS.put(d, d.values(null));
            }
        }
    }

    // ---------------------------------------------------------------------
    // Per-world state
    // ---------------------------------------------------------------------

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String WORLD_FILE = "tudursvehiclemod_status_effects.json";

    /** This world's settings, or {@code null} if none are loaded. */
    private static volatile Block worldBlock = null;
    /** Where the block lives on disk (null until the server starts). */
    private static volatile Path worldFile = null;

    /** The active block: this world's own if present, else the server config's block. */
    public static Block activeBlock() {
        // Reads the volatile field once, so the null check and the return see the same block even
        // if the server stops in between.
        Block b = worldBlock;
        if (b != null) return b;
        Block ref = VehicleModServerConfig.get().statusEffects;
        // Without any config block, this fallback is a fresh NORMAL block that is never stored.
        return ref != null ? ref : new Block();
    }

    /** True if this world carries its own settings. */
    public static boolean hasWorldSettings() {
        return worldBlock != null;
    }

    /** The active preset (unknown ids degrade to NORMAL). */
    public static StatusEffectDifficulty difficulty() {
        // A misspelled or missing id falls back to NORMAL rather than failing.
        StatusEffectDifficulty d = StatusEffectDifficulty.byId(activeBlock().difficulty);
        return d != null ? d : StatusEffectDifficulty.NORMAL;
    }

    /** The values of the active preset, or the custom values for CUSTOM (NORMAL if they are missing). */
    public static StatusEffectValues values() {
        StatusEffectDifficulty d = difficulty();
        if (d == StatusEffectDifficulty.CUSTOM) {
            StatusEffectValues c = activeBlock().custom;
            // CUSTOM without custom values uses the shared NORMAL preset.
            return c != null ? c : PRESETS.get(StatusEffectDifficulty.NORMAL);
        }
        return PRESETS.get(d);
    }

    /** Binds the per-world settings on server start. */
    public static void onServerStarted(MinecraftServer server) {
        // The file sits in a "data" folder under the path the server returns.
        worldFile = server.method_27050(class_5218.field_24188)
            .resolve("data")
            .resolve(WORLD_FILE);
        reloadWorld();
    }

    /** Drops the per-world block when the server stops (back to the server config). */
    public static void onServerStopped() {
        worldBlock = null;
        worldFile = null;
    }

    /**
     * (Re)loads this world's block from its file.
     * Returns {@code true} if the world now has its own settings.
     */
    public static boolean reloadWorld() {
        Path f = worldFile;
        Block loaded = f != null ? ConfigFiles.load(f, GSON, Block.class) : null;
        // Assigned even when nothing loaded, so a reload after the file is gone falls back to the
        // server config.
        worldBlock = loaded;
        if (loaded != null) {
            VehicleMod.LOGGER.info("[{}] This world has its own status effect settings ({}): difficulty {}",
                "tudursvehiclemod", f, loaded.difficulty);
        }
        return loaded != null;
    }

    /**
     * Gives this world its own settings with preset {@code d} and saves them.
     * A new world block takes a copy of the server config's custom values.
     *
     * @return the file written, or {@code null} if no save is active
     */
    public static Path setWorldDifficulty(StatusEffectDifficulty d) {
        Path f = worldFile;
        if (f == null) return null;
        Block block = worldBlock;
        // An existing world block keeps its custom values, and only the preset changes.
        if (block == null) {
            // Start the custom values from the server config's, if it has any.
            block = new Block();
            StatusEffectValues srv = VehicleModServerConfig.get().statusEffects != null
                ? VehicleModServerConfig.get().statusEffects.custom : null;
            // Copied so that later edits to the world block never alter the server config's
            // values.
            block.custom = srv != null ? srv.copy() : new StatusEffectValues();
        }
        block.difficulty = d.id();
        ConfigFiles.save(f, GSON, block);
        worldBlock = block;
        return f;
    }

    /**
     * Drops this world's own settings and deletes its file, back to the server config.
     * Returns {@code true} if anything was actually removed.
     */
    public static boolean resetWorld() {
        Path f = worldFile;
        boolean had = worldBlock != null;
        // Cleared before the delete. If the delete fails, a later reloadWorld reads the old file
        // back in.
        worldBlock = null;
        if (f != null) {
            try {
                // Gives true if a block was loaded or a file was deleted, whichever happened.
                had |= Files.deleteIfExists(f);
            } catch (IOException e) {
                VehicleMod.LOGGER.warn("[{}] Could not delete {}: {}", "tudursvehiclemod", f, e.toString());
            }
        }
        return had;
    }
}
