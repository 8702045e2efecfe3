/*
 * Resolves an asset id to a readable file on the server. Addons are searched in name order, then
 * the mod's own bundled copy is tried. That copy is used in place when it is a plain file, or
 * copied once to a temp file when it sits inside a jar.
 */
package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.VehicleMod;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/** Finds asset files (models) on disk, for the server side, which has no resource manager. */
public final class ServerAssetFiles {

    /** Temp copies of built-in assets that sit inside a jar. */
    private static final Map<class_2960, Path> EXTRACTED = new ConcurrentHashMap<>();

    private ServerAssetFiles() {}

    /**
     * {@code <addonsRoot>/<addon>/assets/<ns>/<path>} of the first addon (by name) that has it,
     * else the mod's own built-in copy, else {@code null}.
     */
    public static Path find(class_2960 assetId) {
        if (assetId == null) return null;
        // The id's namespace and path form the lookup path, e.g. tudursvehiclemod:models/tank.obj
        // becomes assets/tudursvehiclemod/models/tank.obj under each addon.
        String relative = "assets/" + assetId.method_12836() + "/" + assetId.method_12832();
        for (Path addon : AddonPaths.listSubdirectories(AddonPaths.getAddonsRoot())) {
            Path file = addon.resolve(relative);
            if (Files.isRegularFile(file)) return file;
        }
        return builtIn(assetId, relative);
    }

    private static Path builtIn(class_2960 assetId, String relative) {
        Path extracted = EXTRACTED.get(assetId);
        // A cached copy is reused only while its temp file still exists; otherwise the asset is
        // extracted again.
        if (extracted != null && Files.isRegularFile(extracted)) return extracted;
        URL url = ServerAssetFiles.class.getClassLoader().getResource(relative);
        if (url == null) return null;
        try {
            // Resources in a plain folder are returned directly, without copying.
            if ("file".equals(url.getProtocol())) return Path.of(url.toURI());
            // Inside a jar: readers want a Path, so the file is copied out once.
            Path copy = Files.createTempFile("tudursvehiclemod-", "-" + relative.substring(relative.lastIndexOf('/') + 1));
            copy.toFile().deleteOnExit();
            try (InputStream in = url.openStream()) {
                Files.copy(in, copy, StandardCopyOption.REPLACE_EXISTING);
            }
            EXTRACTED.put(assetId, copy);
            return copy;
        } catch (IOException | URISyntaxException | RuntimeException e) {
            VehicleMod.LOGGER.warn("Could not read the built-in asset {}", assetId, e);
            return null;
        }
    }
}
