package com.example.tudursvehiclemod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Loads and saves the mod's JSON config files so that every setting missing from a file
 * appears in it with its default value.
 */
public final class ConfigFiles {
    private ConfigFiles() {
    }

    /**
     * Loads {@code type} from {@code file}, then writes the file back out with any settings the
     * file is missing filled in from code defaults (unknown keys in the file are kept). Returns
     * {@code null} if the file does not exist or cannot be read as JSON of that type.
     * Never deletes anything.
     */
    public static <T> T load(Path file, Gson gson, Class<T> type) {
        if (!Files.exists(file)) {
            return null;
        }

        JsonObject current;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            // An empty file, an array or a bare value counts as unreadable and is not rewritten.
            if (!parsed.isJsonObject()) {
                return null;
            }
            current = parsed.getAsJsonObject();
        } catch (IOException | RuntimeException exception) {
            return null;
        }

        T config;
        try {
            config = gson.fromJson(current, type);
        } catch (RuntimeException invalid) {
            return null;
        }
        if (config == null) {
            return null;
        }

        // Serializing the loaded object lists every field the type declares, so a field absent
        // from the file is written back with the value it got while being read.
        JsonObject defaults = gson.toJsonTree(config).getAsJsonObject();
        int added = 0;
        for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
            // Keys already in the file are never replaced, so user values and unknown keys
            // survive. Only top-level keys are compared, so a nested object missing a sub-key is
            // not filled in.
            if (!current.has(entry.getKey())) {
                current.add(entry.getKey(), entry.getValue());
                added++;
            }
        }
        // The file is rewritten only when a key was added, so an up-to-date file is left
        // untouched.
        if (added > 0) {
            write(file, gson, current);
            VehicleMod.LOGGER.info("[{}] Added {} new setting(s) with their default values to {}", "tudursvehiclemod", added, file);
        }

        return config;
    }

    /**
     * Writes {@code config} to {@code file}, merging in any keys already present (ours are
     * overwritten with the current values).
     */
    public static void save(Path file, Gson gson, Object config) {
        JsonObject merged = gson.toJsonTree(config).getAsJsonObject();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonElement existing = JsonParser.parseReader(reader);
                if (existing.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : existing.getAsJsonObject().entrySet()) {
                        // Current values win; keys found only in the file are kept.
                        if (!merged.has(entry.getKey())) {
                            merged.add(entry.getKey(), entry.getValue());
                        }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // Unreadable existing file: overwrite it below.
            }
        }
        write(file, gson, merged);
    }

    public static void write(Path file, Gson gson, Object json) {
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                if (json instanceof JsonElement element) {
                    gson.toJson(element, writer);
                } else {
                    gson.toJson(json, writer);
                }
            }
        } catch (IOException exception) {
            // Failures are logged, not thrown, so callers cannot tell the write failed.
            VehicleMod.LOGGER.warn("[{}] Could not write {}: {}", "tudursvehiclemod", file, exception.toString());
        }
    }
}
