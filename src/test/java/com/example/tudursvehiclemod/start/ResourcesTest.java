/*
 * Checks the packaged resources against the code. The mod descriptor's schema, id, version,
 * entrypoints and mixin configs are checked, and each mixin config must list exactly the top-level
 * classes of its package. Every translation key the code names or builds, plus the names of
 * registered items, entity types and key bindings, must appear in the English lang file. Every
 * texture path quoted in the sources must exist on the classpath. Keys and textures are found by
 * scanning the Java sources as plain text with the two patterns.
 */
package com.example.tudursvehiclemod.start;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.*;
import com.example.tudursvehiclemod.block.*;
import com.example.tudursvehiclemod.entity.status.*;
import com.example.tudursvehiclemod.item.*;
import com.example.tudursvehiclemod.registry.*;
import com.google.gson.*;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import launcher.*;
import net.fabricmc.api.*;
import net.fabricmc.fabric.api.client.keybinding.v1.*;
import net.minecraft.*;
import org.junit.jupiter.api.Test;

/** The resources the host reads at start: fabric.mod.json, both mixin configs, the lang file and textures. */
class ResourcesTest {
    /**
     * Matches a quoted string that starts with one of the listed categories followed by
     * ".tudursvehiclemod."; a match that ends in "." is a prefix the code completes at run time,
     * such as "status.tudursvehiclemod.".
     */
    private static final Pattern KEY = Pattern.compile("\"((?:block|item|entity|gui|message|status|key)\\.tudursvehiclemod\\.[a-z0-9_.]*)\"");
    /**
     * Only paths made of lowercase letters, digits, underscores and slashes and ending in .png are
     * matched.
     */
    private static final Pattern TEXTURE = Pattern.compile("\"(textures/[a-z0-9_/]+\\.png)\"");

    static JsonObject json(String resource) throws Exception {
        // A missing resource gives a null stream, so the reader constructor throws and the test
        // fails there.
        try (InputStreamReader reader = new InputStreamReader(ResourcesTest.class.getClassLoader().getResourceAsStream(resource))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static String sources() throws Exception {
        // Uses ../src/main/java when ../src exists, so the sources are found whether the tests run
        // from the project folder or from one below it.
        Path root = Path.of(Files.isDirectory(Path.of("../src")) ? "../src/main/java" : "src/main/java");
        StringBuilder all = new StringBuilder();
        for (Path file : Files.walk(root).filter(f -> f.toString().endsWith(".java")).toList()) all.append(Files.readString(file));
        return all.toString();
    }

    @Test
    void modJsonNamesTheEntrypointsAndMixinConfigsAndEveryMixinIsListed() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        // schemaVersion is kept as a raw JsonElement, whose toString prints the number 1; id and
        // version are read as unquoted strings.
        assertEquals("1 tudursvehiclemod 1.0.0", mod.get("schemaVersion") + " " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        assertTrue(ModInitializer.class.isAssignableFrom(Class.forName(entrypoints.getAsJsonArray("main").get(0).getAsString())));
        assertTrue(ClientModInitializer.class.isAssignableFrom(Class.forName(entrypoints.getAsJsonArray("client").get(0).getAsString())));
        Map<String, String> configs = new HashMap<>();
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            // A mixins entry is either a plain config name, recorded with environment "*", or an
            // object that gives its config and environment.
            configs.put(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString(),
                    entry.isJsonObject() ? entry.getAsJsonObject().get("environment").getAsString() : "*");
        }
        assertEquals(Map.of("tudursvehiclemod.mixins.json", "*", "tudursvehiclemod.client.mixins.json", "client"), configs);
        // Each config lists exactly the mixin classes of its package; client mixins only on the client.
        for (String name : configs.keySet()) {
            JsonObject config = json(name);
            String pkg = config.get("package").getAsString();
            // A config whose name contains "client" may use only the "client" array, and the
            // others only "mixins"; any "server" array fails the check.
            String side = name.contains("client") ? "client" : "mixins";
            Set<String> listed = new TreeSet<>();
            for (String key : List.of("mixins", "client", "server")) {
                if (config.has(key)) {
                    assertEquals(side, key, name);
                    config.getAsJsonArray(key).forEach(e -> listed.add(e.getAsString()));
                }
            }
            Path dir = Path.of(getClass().getClassLoader().getResource(pkg.replace('.', '/')).toURI());
            try (Stream<Path> files = Files.list(dir)) {
                // Nested and anonymous classes have "$" in their file names and are left out;
                // cutting the 6 characters of ".class" turns Foo.class into Foo.
                assertEquals(files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".class") && !f.contains("$"))
                        .map(f -> f.substring(0, f.length() - 6)).collect(Collectors.toCollection(TreeSet::new)), listed, name);
            }
        }
    }

    @Test
    void langHasEveryKeyTheCodeUsesAndTexturesExist() throws Exception {
        // The registered items, entity types and key bindings read below are taken from a started
        // game.
        Launcher launcher = TestGame.start(TestGame.newGameDir());
        try {
            Set<String> lang = json("assets/tudursvehiclemod/lang/en_us.json").keySet();
            String code = sources();
            Set<String> used = new TreeSet<>();
            Set<String> prefixes = new TreeSet<>();
            for (Matcher m = KEY.matcher(code); m.find(); ) (m.group(1).endsWith(".") ? prefixes : used).add(m.group(1));
            // Keys the code builds from a prefix and a name.
            assertEquals(Set.of("gui.tudursvehiclemod.fire_support.mode.", "gui.tudursvehiclemod.fire_support.status.",
                    "gui.tudursvehiclemod.vehicle_converter.target.", "status.tudursvehiclemod.",
                    "status.tudursvehiclemod.event.", "status.tudursvehiclemod.severity."), prefixes);
            // Completes each prefix with every value that can follow it, so a lang entry missing
            // for any single enum value or target index is caught.
            for (Enum<?> mode : FireSupportCenterBlockEntity.TargetMode.values()) used.add("gui.tudursvehiclemod.fire_support.mode." + mode.name().toLowerCase());
            for (FireSupportCenterBlockEntity.UnitStatus status : FireSupportCenterBlockEntity.UnitStatus.values()) used.add(status.translationKey());
            for (int i = 0; i < VehicleConverterTargets.size(); i++) used.add(VehicleConverterTargets.byIndex(i).translationKey());
            for (StatusEffectType type : StatusEffectType.values()) used.add(type.langKey());
            for (String event : List.of("inflicted", "worsened", "auto_repaired", "repaired")) used.add("status.tudursvehiclemod.event." + event);
            for (int severity = 1; severity <= 3; severity++) used.add("status.tudursvehiclemod.severity." + severity);
            // Names of what is registered, and the key binding's category.
            for (Field field : ModItems.class.getFields()) used.add(((class_1792) field.get(null)).method_7876());
            for (Field field : ModEntityTypes.class.getFields()) {
                // An entity type id such as ns:name becomes the key entity.ns.name.
                used.add("entity." + class_7923.field_41177.method_10221((class_1299<?>) field.get(null)).toString().replace(':', '.'));
            }
            for (class_304 key : KeyBindingHelper.keyBindings()) {
                used.add(key.method_1431());
                used.add("key.category." + key.category().comp_4838().toString().replace(':', '.'));
            }
            // Whatever remains after removing the lang keys is missing from the file, and the
            // assertion prints it.
            used.removeAll(lang);
            assertEquals(Set.of(), used);

            for (Matcher m = TEXTURE.matcher(code); m.find(); ) {
                // Each match is looked up under the mod's asset folder, so "textures/x.png" must
                // exist as assets/tudursvehiclemod/textures/x.png.
                assertNotNull(getClass().getClassLoader().getResource("assets/tudursvehiclemod/" + m.group(1)), m.group(1));
            }
        } finally {
            launcher.stop();
        }
    }
}
