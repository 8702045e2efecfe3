/*
 * Reads every vehicle JSON from the addon folders, then the built-in ones, into an
 * id-to-definition map. The same pass collects the side tables kept beside the definitions. Each
 * file goes through add, which parses it with parse and the strict JSON helpers below and only
 * then writes the definition and its side-table entries. A broken file is therefore skipped whole
 * and counted. The side tables are published through their own setAll methods before the map is
 * returned, and the helpers are package-visible so WeaponStatsLoader parses its files by the same
 * rules.
 */
package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.VehicleMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * Loads the vehicle definitions straight from the addon folders (no resource manager):
 * {@code <addonsRoot>/<addon>/assets/<ns>/vehicles/**.json} becomes {@code <ns>:<path>} (the path
 * inside the vehicles folder, as the belly-landing records are laid out), plus the mod's built-in
 * vehicles ({@code tudursvehiclemod:ship}, which an addon's {@code tudursvehiclemod/vehicles/ship.json} replaces). The same pass fills the side
 * tables read from the vehicle files; the caller hands the returned map to {@link VehicleRegistry#setAll}.
 */
public final class VehicleDefinitionReloadListener {

    /** Vehicles shipped in the mod's own resources, each with the id {@code tudursvehiclemod:<name>}. */
    private static final List<String> BUILT_IN = List.of("ship");

    private VehicleDefinitionReloadListener() {}

    /** The side tables one loading pass fills. */
    private record Tables(Map<class_2960, Float> belly, Map<class_2960, ElevatorParts.Surfaces> surfaces,
                          Map<class_2960, PartLinks.Links> links, Map<class_2960, RollSettings.Values> roll,
                          Map<class_2960, Float> chances, Map<class_2960, List<DamageZone>> zones) {}

    public static Map<class_2960, VehicleDefinition> loadWithoutResourceManager() {
        Tables tables = new Tables(BellyLandingOffsets.newMap(), ElevatorParts.newMap(), PartLinks.newMap(),
                RollSettings.newMap(), StatusEffectChances.newMap(), new HashMap<>());
        Map<class_2960, VehicleDefinition> out = new HashMap<>();
        // Each invalid-id, duplicate, unreadable or unparsable file adds one; the count only feeds
        // the closing log line.
        int skipped = 0;

        for (AddonPaths.AddonFile entry : AddonPaths.listFiles("vehicles", ".json", true)) {
            Path file = entry.file();
            // The id is the namespace and the name joined by a colon. method_12829 returns null
            // for text it rejects, which is logged as not a valid id.
            class_2960 id = class_2960.method_12829(entry.namespace() + ":" + entry.name());
            if (id == null) {
                VehicleMod.LOGGER.warn("Skipped vehicle file {}: its path is not a valid id (lower case a-z, 0-9, _ - . / only)", file);
                skipped++;
            } else if (out.containsKey(id)) {
                // Addons are walked by name; the first one to define an id keeps it.
                VehicleMod.LOGGER.warn("Skipped vehicle file {}: {} is already defined by an earlier addon", file, id);
                skipped++;
            } else {
                try {
                    // add logs its own parse errors and returns false, so only the counter is
                    // raised here; read errors are logged in the catch.
                    if (!add(id, Files.readString(file), file.toString(), out, tables)) skipped++;
                } catch (IOException e) {
                    VehicleMod.LOGGER.warn("Skipped vehicle file {}: {}", file, e.getMessage());
                    skipped++;
                }
            }
        }

        for (String name : BUILT_IN) {
            // An addon that defines the same id replaces the built-in one.
            if (out.containsKey(class_2960.method_60655("tudursvehiclemod", name))) continue;
            String resource = "assets/tudursvehiclemod/vehicles/" + name + ".json";
            // The resource comes from the mod's own class loader, and try-with-resources closes
            // the stream on every path.
            try (InputStream in = VehicleDefinitionReloadListener.class.getClassLoader().getResourceAsStream(resource)) {
                // A missing resource comes back as null; turning it into an IOException logs and
                // counts it like an unreadable file.
                if (in == null) throw new IOException("not on the classpath");
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!add(class_2960.method_60655("tudursvehiclemod", name), text, resource, out, tables)) skipped++;
            } catch (IOException e) {
                VehicleMod.LOGGER.warn("Skipped built-in vehicle {}: {}", resource, e.getMessage());
                skipped++;
            }
        }

        // Side tables before the caller swaps the registry, so lookups triggered by it see them.
        BellyLandingOffsets.setExplicit(tables.belly());
        ElevatorParts.setAll(tables.surfaces());
        PartLinks.setAll(tables.links());
        RollSettings.setAll(tables.roll());
        StatusEffectChances.setAll(tables.chances());
        DamageZone.setAll(tables.zones());
        VehicleMod.LOGGER.info("Loaded {} vehicle definition(s), skipped {} broken file(s)", out.size(), skipped);
        return out;
    }

    /** Parses one file into {@code out} and the side tables; false (with a logged reason) when it is broken. */
    private static boolean add(class_2960 id, String text, String source, Map<class_2960, VehicleDefinition> out, Tables tables) {
        // Both are assigned inside the try, so a Gson parse error and an IllegalArgumentException
        // from the helpers reach the same catch.
        JsonElement json;
        VehicleDefinition definition;
        try {
            json = JsonParser.parseString(text);
            definition = parse(object(json, "the file"));
        } catch (RuntimeException e) {
            // Some exceptions carry no message; toString at least names their class.
            VehicleMod.LOGGER.warn("Skipped vehicle file {}: {}", source, e.getMessage() != null ? e.getMessage() : e.toString());
            return false;
        }
        // The writes happen only after parse succeeded, so a broken file leaves nothing in out or
        // the side tables. Each side-table reader gets the raw JSON and picks out its own keys.
        out.put(id, definition);
        BellyLandingOffsets.read(id, json, tables.belly());
        ElevatorParts.read(id, json, tables.surfaces());
        PartLinks.read(id, json, tables.links());
        RollSettings.read(id, json, tables.roll());
        StatusEffectChances.read(id, json, tables.chances());
        // getAsJsonObject cannot fail here, because parse already required the root to be an
        // object.
        JsonElement zones = json.getAsJsonObject().get("damage_zones");
        if (zones != null) {
            // resultOrPartial logs decoding errors but keeps whatever entries did decode. An empty
            // result stores nothing, so a vehicle without usable zones has no key in the table.
            DamageZone.CODEC.listOf().parse(JsonOps.INSTANCE, zones)
                    .resultOrPartial(error -> VehicleMod.LOGGER.warn("Invalid damage_zones in {}: {}", id, error))
                    .filter(list -> !list.isEmpty())
                    .ifPresent(list -> tables.zones().put(id, List.copyOf(list)));
        }
        return true;
    }

    /**
     * Absent or null keys take defaults: scale 1, max_health 100, width 2, height 1, max_speed
     * 0.5, turn_speed 2. Any IllegalArgumentException thrown by a helper aborts the whole file.
     */
    static VehicleDefinition parse(JsonObject o) {
        class_2960 model = id(o, "model");
        if (model == null) throw new IllegalArgumentException("\"model\" is missing");
        float scale = num(o, "scale", 1f);
        float maxHealth = num(o, "max_health", 100f);
        // !(x > 0) rejects zero and negatives; e.g. a scale of -1 fails here even though num
        // accepted it as a number.
        if (!(scale > 0f)) throw new IllegalArgumentException("\"scale\" must be above 0");
        if (!(maxHealth > 0f)) throw new IllegalArgumentException("\"max_health\" must be above 0");

        List<SeatDefinition> seats = new ArrayList<>();
        for (JsonElement e : array(o, "seats")) {
            // A seat may be written as an x/y/z object or as [x, y, z]; missing coordinates read
            // as 0.
            float[] p = xyz(e, "seat");
            seats.add(new SeatDefinition(p[0], p[1], p[2]));
        }
        List<WeaponDefinition> weapons = new ArrayList<>();
        for (JsonElement e : array(o, "weapons")) weapons.add(weapon(object(e, "weapon")));
        List<TogglePart> toggles = new ArrayList<>();
        for (JsonElement e : array(o, "toggle_parts")) toggles.add(toggle(object(e, "toggle part")));
        List<RunwayDefinition> runways = new ArrayList<>();
        for (JsonElement e : array(o, "runways")) runways.add(runway(object(e, "runway")));
        List<CameraPositionEntry> cameras = new ArrayList<>();
        for (JsonElement e : array(o, "camera_positions")) cameras.add(camera(object(e, "camera position")));

        // Absent or null gives an empty Optional. When the key is present, num's fallback of 1 is
        // never used, and a value that is not a number still throws.
        JsonElement throttleUpDown = o.get("throttle_up_down");
        // A max_fuel below 0 is raised to 0, e.g. -5 means no tank. Every list is wrapped in
        // List.copyOf, so the record holds unmodifiable lists.
        return new VehicleDefinition(
                str(o, "name", ""),
                model, scale,
                num(o, "width", 2f),
                num(o, "height", 1f),
                maxHealth,
                Math.max(0f, num(o, "max_fuel", 0f)),
                num(o, "max_speed", 0.5f),
                num(o, "turn_speed", 2f),
                throttleUpDown == null || throttleUpDown.isJsonNull() ? Optional.empty() : Optional.of(num(o, "throttle_up_down", 1f)),
                bool(o, "reverse_throttle", false),
                List.copyOf(seats), List.copyOf(weapons), weaponParts(array(o, "weapon_parts")), List.copyOf(toggles),
                parts(o, "spinning_parts"), parts(o, "ammo_parts"), parts(o, "wheel_parts"),
                parts(o, "steering_wheel_parts"), parts(o, "crawler_tracks"),
                parts(o, "track_roller_parts"), parts(o, "vtol_rotor_parts"),
                List.copyOf(runways), List.copyOf(cameras));
    }

    /**
     * weapon_name is required and must not be blank. weapon_type defaults to "other" and is
     * upper-cased to match a WeaponType constant, e.g. "other" is looked up as OTHER.
     */
    private static WeaponDefinition weapon(JsonObject o) {
        String name = str(o, "weapon_name", null);
        if (name == null || name.isBlank()) throw new IllegalArgumentException("a weapon has no \"weapon_name\"");
        String type = str(o, "weapon_type", "other");
        WeaponType weaponType;
        try {
            weaponType = WeaponType.valueOf(type.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // The error is rethrown with the weapon's name so the log line shows which entry is
            // wrong; the message from valueOf would not name it.
            throw new IllegalArgumentException("weapon " + name + " has an unknown weapon_type \"" + type + "\"");
        }
        // Offsets keep their file order, which is the order the weapon cycles through them.
        List<WeaponOffset> offsets = new ArrayList<>();
        for (JsonElement e : array(o, "offsets")) {
            float[] p = xyz(e, "weapon offset");
            offsets.add(new WeaponOffset(p[0], p[1], p[2]));
        }
        Optional<WeaponAimRange> aimRange = Optional.empty();
        // An absent or null aim_range leaves the Optional empty. A present object fills its unset
        // limits with -180..180 for yaw and -90..90 for pitch.
        if (o.has("aim_range") && !o.get("aim_range").isJsonNull()) {
            JsonObject r = object(o.get("aim_range"), "aim_range");
            aimRange = Optional.of(new WeaponAimRange(num(r, "min_yaw", -180f), num(r, "max_yaw", 180f),
                    num(r, "min_pitch", -90f), num(r, "max_pitch", 90f)));
        }
        // Defaults are seat 0, velocity 2, gravity 0.05, no time fuse (-1), unlimited ammo (-1)
        // and a 10-tick cooldown; a negative cooldown is raised to 0.
        return new WeaponDefinition(name, weaponType, str(o, "display_name", ""),
                integer(o, "seat_index", 0),
                num(o, "velocity", 2f), num(o, "gravity", 0.05f),
                integer(o, "time_fuse_ticks", -1), integer(o, "ammo", -1),
                Math.max(0, integer(o, "cooldown_ticks", 10)),
                List.copyOf(offsets), aimRange);
    }

    /** Weapon parts; a {@code parent_part} naming another weapon part gives the child its parent's pivot and follow flags. */
    private static List<WeaponPart> weaponParts(JsonArray array) {
        // Works in two passes: the first indexes every entry by part name, so a parent_part may
        // refer to an entry written after it.
        List<JsonObject> objects = new ArrayList<>();
        Map<String, JsonObject> byName = new HashMap<>();
        for (JsonElement e : array) {
            JsonObject o = object(e, "weapon part");
            if (str(o, "part", null) == null) throw new IllegalArgumentException("a weapon part has no \"part\"");
            objects.add(o);
            // putIfAbsent makes the first entry with a given name the one that children resolve
            // to.
            byName.putIfAbsent(str(o, "part", null), o);
        }
        List<WeaponPart> out = new ArrayList<>();
        for (JsonObject o : objects) {
            String part = str(o, "part", null);
            Optional<WeaponPart.ChildInfo> childInfo = Optional.empty();
            String parentName = str(o, "parent_part", null);
            if (parentName != null) {
                JsonObject parent = byName.get(parentName);
                // A part that names itself as its parent is rejected, as is an unknown name.
                if (parent == null || parentName.equals(part)) {
                    throw new IllegalArgumentException("weapon part " + part + " names an unknown parent_part " + parentName);
                }
                // The parent's follow flags and pivot are read from its JSON, not from its own
                // ChildInfo, so only one level is copied: in A <- B <- C, C gets B's values and
                // nothing of A.
                childInfo = Optional.of(new WeaponPart.ChildInfo(parentName,
                        bool(parent, "yaw_follow", false), bool(parent, "pitch_follow", false),
                        num(parent, "pivot_x", 0f), num(parent, "pivot_y", 0f), num(parent, "pivot_z", 0f)));
            }
            // weapon_name is optional here; unset follow flags are false and the pivot defaults to
            // the origin.
            out.add(new WeaponPart(part, Optional.ofNullable(str(o, "weapon_name", null)), childInfo,
                    bool(o, "yaw_follow", false), bool(o, "pitch_follow", false),
                    num(o, "pivot_x", 0f), num(o, "pivot_y", 0f), num(o, "pivot_z", 0f)));
        }
        return List.copyOf(out);
    }

    /**
     * Defaults are axis (1, 0, 0), angle 0, pivot and offset 0, and an empty trigger.
     */
    private static TogglePart toggle(JsonObject o) {
        String part = str(o, "part", null);
        if (part == null) throw new IllegalArgumentException("a toggle part has no \"part\"");
        float axisX = num(o, "axis_x", 1f), axisY = num(o, "axis_y", 0f), axisZ = num(o, "axis_z", 0f);
        float angle = num(o, "angle", 0f);
        // A rotation about a zero axis has no direction.
        if (angle != 0f && axisX == 0f && axisY == 0f && axisZ == 0f) {
            throw new IllegalArgumentException("toggle part " + part + " turns about a zero axis");
        }
        // child_parts and child_weapons each accept one string or an array of strings; see
        // strings.
        return new TogglePart(part, str(o, "trigger", ""),
                num(o, "pivot_x", 0f), num(o, "pivot_y", 0f), num(o, "pivot_z", 0f),
                axisX, axisY, axisZ, angle,
                num(o, "offset_x", 0f), num(o, "offset_y", 0f), num(o, "offset_z", 0f),
                strings(o.get("child_parts")), strings(o.get("child_weapons")));
    }

    private static RunwayDefinition runway(JsonObject o) {
        float width = num(o, "width", 0f);
        // width defaults to 0, so a runway without a width is always rejected; the !(w > 0) test
        // also rejects negatives.
        if (!(width > 0f)) throw new IllegalArgumentException("a runway needs a \"width\" above 0");
        // The remaining fields default to 0, and hatch_gated defaults to false.
        return new RunwayDefinition(num(o, "center_x", 0f), num(o, "height_y", 0f),
                num(o, "start_z", 0f), num(o, "end_z", 0f), width, bool(o, "hatch_gated", false),
                num(o, "hatch_offset_x", 0f), num(o, "hatch_offset_y", 0f), num(o, "hatch_offset_z", 0f));
    }

    private static CameraPositionEntry camera(JsonObject o) {
        // fixed_yaw and fixed_pitch stay empty when absent or null; set values are widened to
        // double.
        return new CameraPositionEntry(integer(o, "seat_index", 0),
                num(o, "x", 0f), num(o, "y", 0f), num(o, "z", 0f),
                o.has("fixed_yaw") && !o.get("fixed_yaw").isJsonNull() ? Optional.of((double) num(o, "fixed_yaw", 0f)) : Optional.empty(),
                o.has("fixed_pitch") && !o.get("fixed_pitch").isJsonNull() ? Optional.of((double) num(o, "fixed_pitch", 0f)) : Optional.empty(),
                bool(o, "force_camera", false));
    }

    /** A part list: each entry a part name or an object with {@code part}. */
    private static List<PartRef> parts(JsonObject o, String key) {
        // An entry may be "name" or {"part": "name"}. A null, an array, or an object without part
        // throws, and the message names the list key.
        List<PartRef> out = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            String part = e.isJsonObject() ? str(e.getAsJsonObject(), "part", null) : e.isJsonPrimitive() ? e.getAsString() : null;
            if (part == null) throw new IllegalArgumentException("an entry of \"" + key + "\" names no part");
            out.add(new PartRef(part));
        }
        return List.copyOf(out);
    }

    // ---------------- JSON helpers (shared with WeaponStatsLoader) ----------------

    static JsonObject object(JsonElement e, String what) {
        // Both null and non-objects throw; the what argument names the element in the message.
        if (e == null || !e.isJsonObject()) throw new IllegalArgumentException(what + " must be a JSON object");
        return e.getAsJsonObject();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // An absent or null key reads as an empty array, so callers need no separate check for
        // optional lists.
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (!e.isJsonArray()) throw new IllegalArgumentException("\"" + key + "\" must be an array");
        return e.getAsJsonArray();
    }

    static float num(JsonObject o, String key, float fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        // Strings such as "1" do not count as numbers. The isFinite check runs on the float value,
        // so a number too large for a float, which becomes infinity, is rejected too.
        if (!(e instanceof JsonPrimitive p) || !p.isNumber() || !Float.isFinite(p.getAsFloat())) {
            throw new IllegalArgumentException("\"" + key + "\" must be a number");
        }
        return p.getAsFloat();
    }

    static int integer(JsonObject o, String key, int fallback) {
        // The value goes through num, so it is a float first. The rint test lets only whole values
        // pass, e.g. 3 and 3.0 pass and 2.5 throws.
        float value = num(o, key, fallback);
        if (value != Math.rint(value)) throw new IllegalArgumentException("\"" + key + "\" must be a whole number");
        return (int) value;
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        // Only JSON true and false are accepted; the string "true" or the number 1 throws.
        if (!(e instanceof JsonPrimitive p) || !p.isBoolean()) throw new IllegalArgumentException("\"" + key + "\" must be true or false");
        return p.getAsBoolean();
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        // Numbers and booleans are rejected here, even though getAsString could render them as
        // text.
        if (!(e instanceof JsonPrimitive p) || !p.isString()) throw new IllegalArgumentException("\"" + key + "\" must be a string");
        return p.getAsString();
    }

    /** An id like {@code ns:path}; {@code null} when the key is absent. */
    static class_2960 id(JsonObject o, String key) {
        String text = str(o, key, null);
        if (text == null) return null;
        // method_12829 returns null for text it rejects, and that becomes an error naming the key.
        class_2960 id = class_2960.method_12829(text);
        if (id == null) throw new IllegalArgumentException("\"" + key + "\" is not a valid id: " + text);
        return id;
    }

    /** A position as {@code {"x":..,"y":..,"z":..}} or {@code [x, y, z]}. */
    private static float[] xyz(JsonElement e, String what) {
        // An array of exactly three items is rewritten as an x/y/z object, so both forms share the
        // checks below. Arrays of any other length reach object() and throw.
        if (e != null && e.isJsonArray() && e.getAsJsonArray().size() == 3) {
            JsonObject o = new JsonObject();
            o.add("x", e.getAsJsonArray().get(0));
            o.add("y", e.getAsJsonArray().get(1));
            o.add("z", e.getAsJsonArray().get(2));
            e = o;
        }
        JsonObject o = object(e, what + " (an object with x, y, z or an array of 3 numbers)");
        return new float[]{num(o, "x", 0f), num(o, "y", 0f), num(o, "z", 0f)};
    }

    /** A string or an array of strings; absent gives an empty list. */
    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e instanceof JsonArray array) {
            // Array items that are not primitives are left out. An object or a JSON null, rather
            // than an array or a string, gives an empty list.
            for (JsonElement item : array) if (item.isJsonPrimitive()) out.add(item.getAsString());
        } else if (e != null && e.isJsonPrimitive()) {
            out.add(e.getAsString());
        }
        return List.copyOf(out);
    }
}
