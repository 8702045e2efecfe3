/*
 * Keeps the stats from every addon weapon file by name, in one immutable map behind a volatile
 * field. reload rebuilds that map whole, and setAll replaces it. parse turns one file into
 * WeaponStats using the vehicle loader's JSON helpers plus its own color reader, and it clamps
 * out-of-range values instead of rejecting them. Only a wrong type, a bad id or a bullet_scale not
 * above 0 makes a file fail. get reads a single snapshot of the map, so a reload running at the
 * same time never shows half a set.
 */
package com.example.tudursvehiclemod.asset;

import static com.example.tudursvehiclemod.asset.VehicleDefinitionReloadListener.bool;
import static com.example.tudursvehiclemod.asset.VehicleDefinitionReloadListener.id;
import static com.example.tudursvehiclemod.asset.VehicleDefinitionReloadListener.integer;
import static com.example.tudursvehiclemod.asset.VehicleDefinitionReloadListener.num;
import static com.example.tudursvehiclemod.asset.VehicleDefinitionReloadListener.object;

import com.example.tudursvehiclemod.VehicleMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Weapon stats by weapon name, from {@code <addonsRoot>/<addon>/assets/<ns>/weapons/<name>.json}
 * (the first addon by name wins).
 */
public final class WeaponStatsLoader {

    /**
     * The map is swapped as a whole and never changed in place; volatile makes each new map
     * visible to other threads without locking.
     */
    private static volatile Map<String, WeaponStats> stats = Map.of();

    private WeaponStatsLoader() {}

    public static Map<String, WeaponStats> getAll() {
        return stats;
    }

    public static void setAll(Map<String, WeaponStats> values) {
        // Copied, so later changes to the caller's map are not seen.
        stats = Map.copyOf(values);
    }

    /** Stats of the weapon, matched exactly and then ignoring case; {@code null} if unknown. */
    public static WeaponStats get(String weaponName) {
        if (weaponName == null) return null;
        // The field is read once, so the exact and the case-insensitive lookups use the same map
        // even if a reload swaps it meanwhile.
        Map<String, WeaponStats> all = stats;
        WeaponStats exact = all.get(weaponName);
        if (exact != null) return exact;
        // This linear scan runs only when the exact key misses; e.g. "Cannon" finds a file named
        // "cannon".
        for (Map.Entry<String, WeaponStats> entry : all.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(weaponName)) return entry.getValue();
        }
        return null;
    }

    /** Reads every weapon file again and swaps the result in. */
    public static void reload() {
        Map<String, WeaponStats> out = new HashMap<>();
        int skipped = 0;
        for (AddonPaths.AddonFile entry : AddonPaths.listFiles("weapons", ".json", false)) {
            Path file = entry.file();
            // The map key is entry.name(), so a later file with the same name is skipped and
            // counted.
            String name = entry.name();
            if (out.containsKey(name)) {
                VehicleMod.LOGGER.warn("Skipped weapon file {}: {} is already defined by an earlier addon", file, name);
                skipped++;
                continue;
            }
            try {
                out.put(name, parse(name, Files.readString(file)));
            } catch (IOException | RuntimeException e) {
                VehicleMod.LOGGER.warn("Skipped weapon file {}: {}", file, e.getMessage() != null ? e.getMessage() : e.toString());
                skipped++;
            }
        }
        // The new map is published only after every file has been read, so readers keep seeing the
        // old map until then.
        stats = Map.copyOf(out);
        VehicleMod.LOGGER.info("Loaded {} weapon config(s), skipped {} broken file(s)", out.size(), skipped);
    }

    static WeaponStats parse(String name, String text) {
        // Malformed JSON and a root that is not an object both throw here, and reload counts the
        // file as skipped.
        JsonObject o = object(JsonParser.parseString(text), "the file");
        JsonElement effects = o.get("effects");
        float bulletScale = num(o, "bullet_scale", 1f);
        // damage and explosion_power are raised to 0 when negative, but a bullet_scale that is not
        // above 0 fails the whole file.
        if (!(bulletScale > 0f)) throw new IllegalArgumentException("\"bullet_scale\" must be above 0");
        // Defaults are damage 5, no explosion, no fire, no effects, no bullet model or texture,
        // and scale 1.
        return new WeaponStats(name,
                Math.max(0f, num(o, "damage", 5f)),
                Math.max(0f, num(o, "explosion_power", 0f)),
                bool(o, "explosion_fire", false),
                effects == null || effects.isJsonNull() ? WeaponEffects.NONE : effects(object(effects, "\"effects\"")),
                Optional.ofNullable(id(o, "bullet_model")),
                Optional.ofNullable(id(o, "bullet_texture")),
                bulletScale);
    }

    /** The effects block; absent keys keep the defaults of {@link WeaponEffects#NONE}. */
    private static WeaponEffects effects(JsonObject o) {
        // Each key falls back to the matching field of NONE, and most values are clamped. E.g. a
        // tracer_brightness of 20 becomes 15, and an illumination_duration_ticks of 0 becomes 1.
        // illumination_ticks is the only one taken as written.
        WeaponEffects d = WeaponEffects.NONE;
        return new WeaponEffects(
                Math.max(0, integer(o, "tracer_ratio", d.tracerRatio())),
                color(o, "tracer_color", d.tracerColor()),
                clamp(integer(o, "tracer_brightness", d.tracerBrightness()), 0, 15),
                integer(o, "illumination_ticks", d.illuminationTicks()),
                Math.max(1, integer(o, "illumination_duration_ticks", d.illuminationDurationTicks())),
                Math.max(0f, num(o, "illumination_fall_speed", d.illuminationFallSpeed())),
                color(o, "illumination_color", d.illuminationColor()),
                clamp(integer(o, "illumination_brightness", d.illuminationBrightness()), 0, 15),
                Math.max(0f, Math.min(WeaponEffects.MAX_ILLUMINATION_RADIUS, num(o, "illumination_radius", d.illuminationRadius()))),
                Math.max(0f, num(o, "status_effect_chance", d.statusEffectChance())));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** ARGB from a number or a hex string ("#RRGGBB", "#AARRGGBB", "0x..."); six digits get full alpha. */
    private static int color(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        if (e instanceof JsonPrimitive p && p.isString()) {
            // Whitespace is stripped and the text lower-cased first, so " 0XFF9030 " reads like
            // "0xff9030".
            String hex = p.getAsString().strip().toLowerCase(Locale.ROOT);
            hex = hex.startsWith("#") ? hex.substring(1) : hex.startsWith("0x") ? hex.substring(2) : hex;
            // Only exactly 6 or 8 hex digits are accepted; e.g. "#ff9030" gives 0xFF9030, and full
            // alpha then makes it 0xFFFF9030.
            if ((hex.length() == 6 || hex.length() == 8) && hex.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
                // The digits are parsed as a long because 8 of them can exceed Integer.MAX_VALUE;
                // the cast keeps the low 32 bits, e.g. "80ffffff" gives 0x80FFFFFF.
                int value = (int) Long.parseLong(hex, 16);
                return hex.length() == 6 ? 0xFF000000 | value : value;
            }
            throw new IllegalArgumentException("\"" + key + "\" must be a color like \"#FF9030\"");
        }
        // Numbers above Integer.MAX_VALUE (0xFF...... written in decimal) wrap into the ARGB int.
        if (e instanceof JsonPrimitive p && p.isNumber()) return (int) p.getAsLong();
        throw new IllegalArgumentException("\"" + key + "\" must be a color");
    }
}
