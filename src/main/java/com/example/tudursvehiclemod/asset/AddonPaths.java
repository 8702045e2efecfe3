package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.VehicleMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/** Where addons live: one folder per addon under {@code <game dir>/addons}. */
public final class AddonPaths {

    private AddonPaths() {}

    public static Path getAddonsRoot() {
        return FabricLoader.getInstance().getGameDir().resolve("addons");
    }

    /** The folders directly inside {@code dir}, sorted by name; empty when {@code dir} is missing. */
    public static List<Path> listSubdirectories(Path dir) {
        if (dir == null || !Files.isDirectory(dir)) return List.of();
        // Sorted so every lookup walks addons in the same order ("first addon wins" stays stable).
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(Files::isDirectory)
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .toList();
        } catch (IOException e) {
            VehicleMod.LOGGER.warn("Could not list {}", dir, e);
            return List.of();
        }
    }
}
