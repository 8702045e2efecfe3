/*
 * Lists addon folders and the asset files inside them, always in name order, so callers see addons
 * and files in a stable sequence. listFiles walks addon, then namespace, then the requested
 * folder, and uses listSubdirectories for the first two levels.
 */
package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.VehicleMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/** Where addons live: one folder per addon under {@code <game dir>/addons}. */
public final class AddonPaths {

    private AddonPaths() {}

    /**
     * Resolved from the loader's game directory on each call; no path is cached.
     */
    public static Path getAddonsRoot() {
        return FabricLoader.getInstance().getGameDir().resolve("addons");
    }

    /** One addon file: the namespace folder it sits under and its path inside the listed folder, suffix cut off. */
    public record AddonFile(String namespace, String name, Path file) {}

    /**
     * Every file ending in {@code suffix} in {@code <addon>/assets/<ns>/<folder>} (and its subfolders when
     * {@code deep}): addons and namespaces by name, then each folder's files by path. A folder that
     * can't be listed is logged and skipped.
     */
    public static List<AddonFile> listFiles(String folder, String suffix, boolean deep) {
        List<AddonFile> out = new ArrayList<>();
        for (Path addon : listSubdirectories(getAddonsRoot())) {
            for (Path namespace : listSubdirectories(addon.resolve("assets"))) {
                Path dir = namespace.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                // With deep, every subfolder is walked; otherwise only the folder's direct entries
                // are read. Either stream is closed by the try block.
                try (Stream<Path> files = deep ? Files.walk(dir) : Files.list(dir)) {
                    // Folders are filtered out, and files are sorted by path so their order does
                    // not depend on the file system.
                    for (Path file : files.filter(f -> Files.isRegularFile(f) && f.getFileName().toString().endsWith(suffix)).sorted().toList()) {
                        // The name keeps subfolders, with '/' separators on every platform, and
                        // loses the suffix: file camo\desert.png in the listed folder, with suffix
                        // .png, becomes camo/desert.
                        String relative = dir.relativize(file).toString().replace('\\', '/');
                        out.add(new AddonFile(namespace.getFileName().toString(),
                                relative.substring(0, relative.length() - suffix.length()), file));
                    }
                } catch (IOException e) {
                    // A failure skips only this folder; files from other namespaces and addons are
                    // still listed.
                    VehicleMod.LOGGER.warn("Could not list {}", dir, e);
                }
            }
        }
        return out;
    }

    /** The folders directly inside {@code dir}, sorted by name; empty when {@code dir} is missing. */
    public static List<Path> listSubdirectories(Path dir) {
        // A missing folder is not an error: it yields an immutable empty list without logging.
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
