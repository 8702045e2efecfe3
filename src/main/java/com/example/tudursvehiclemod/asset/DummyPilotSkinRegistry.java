package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.VehicleMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.class_2960;

/**
 * Dummy pilot skins: every {@code assets/<ns>/textures/entity/dummy_pilot/<name>.png} of an addon
 * gives the skin id {@code <ns>:<name>}; the mod's own {@code tudursvehiclemod:default} is there when
 * its texture is.
 */
public final class DummyPilotSkinRegistry {

    private static final String FOLDER = "textures/entity/dummy_pilot/";

    private static volatile Set<String> skins = Set.of();

    private DummyPilotSkinRegistry() {}

    /** Reads the skin ids from the addons again. */
    public static void reload() {
        Set<String> found = new TreeSet<>();
        if (DummyPilotSkinRegistry.class.getClassLoader().getResource("assets/tudursvehiclemod/" + FOLDER + "default.png") != null) {
            found.add("tudursvehiclemod:default");
        }
        for (Path addon : AddonPaths.listSubdirectories(AddonPaths.getAddonsRoot())) {
            for (Path namespace : AddonPaths.listSubdirectories(addon.resolve("assets"))) {
                Path folder = namespace.resolve(FOLDER);
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.list(folder)) {
                    files.map(f -> f.getFileName().toString())
                            .filter(name -> name.endsWith(".png"))
                            .map(name -> namespace.getFileName() + ":" + name.substring(0, name.length() - 4))
                            // Only names that make a valid id can be drawn.
                            .filter(id -> class_2960.method_12829(id) != null)
                            .forEach(found::add);
                } catch (IOException e) {
                    VehicleMod.LOGGER.warn("Could not list dummy pilot skins in {}", folder, e);
                }
            }
        }
        skins = Set.copyOf(found);
        VehicleMod.LOGGER.info("Found {} dummy pilot skin(s)", found.size());
    }

    /** Whether the skin is known; a bare name means the mod's namespace. */
    public static boolean contains(String skinId) {
        return skinId != null && skins.contains(normalize(skinId));
    }

    /** Texture of a known skin ({@code <ns>:textures/entity/dummy_pilot/<name>.png}), or {@code null}. */
    public static class_2960 get(String skinId) {
        if (!contains(skinId)) return null;
        class_2960 id = class_2960.method_12829(normalize(skinId));
        return class_2960.method_60655(id.method_12836(), FOLDER + id.method_12832() + ".png");
    }

    /** Every known skin id, sorted. */
    public static Set<String> getAll() {
        return new TreeSet<>(skins);
    }

    private static String normalize(String skinId) {
        return skinId.indexOf(':') < 0 ? "tudursvehiclemod:" + skinId : skinId;
    }
}
