/*
 * Keeps the set of dummy pilot skin ids and answers lookups against it. reload rebuilds the set
 * from the mod's bundled default texture and the addons' flat texture folder. Ids without a
 * namespace are read as the mod's own.
 */
package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.VehicleMod;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_2960;

/**
 * Dummy pilot skins: every {@code assets/<ns>/textures/entity/dummy_pilot/<name>.png} of an addon
 * gives the skin id {@code <ns>:<name>}; the mod's own {@code tudursvehiclemod:default} is there when
 * its texture is.
 */
public final class DummyPilotSkinRegistry {

    private static final String FOLDER = "textures/entity/dummy_pilot/";

    /**
     * Replaced as a whole by reload and never mutated, so readers on any thread see either the old
     * or the new complete set.
     */
    private static volatile Set<String> skins = Set.of();

    private DummyPilotSkinRegistry() {}

    /** Reads the skin ids from the addons again. */
    public static void reload() {
        // Sorted while collecting, then frozen into an immutable copy.
        Set<String> found = new TreeSet<>();
        if (DummyPilotSkinRegistry.class.getClassLoader().getResource("assets/tudursvehiclemod/" + FOLDER + "default.png") != null) {
            found.add("tudursvehiclemod:default");
        }
        // Flat listing only, so textures in subfolders give no skin.
        for (AddonPaths.AddonFile entry : AddonPaths.listFiles(FOLDER, ".png", false)) {
            String id = entry.namespace() + ":" + entry.name();
            // Only names that make a valid id can be drawn.
            if (class_2960.method_12829(id) != null) found.add(id);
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
        // Example: "ace" normalizes to tudursvehiclemod:ace and yields
        // tudursvehiclemod:textures/entity/dummy_pilot/ace.png. The parse succeeds here because
        // contains only passes ids that already parsed during reload.
        return class_2960.method_60655(id.method_12836(), FOLDER + id.method_12832() + ".png");
    }

    private static String normalize(String skinId) {
        return skinId.indexOf(':') < 0 ? "tudursvehiclemod:" + skinId : skinId;
    }
}
