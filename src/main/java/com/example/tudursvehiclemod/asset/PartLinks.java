package com.example.tudursvehiclemod.asset;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Which content parts move with which, read from the <code>toggle_parts</code> of
 * each vehicle. Every toggle names a part; the parts and weapons it lists as
 * children move with that part. Nothing is inferred from names.
 */
public final class PartLinks
{
    private static final Logger LOGGER = LoggerFactory.getLogger("VehicleMod/PartLinks");

    /** Maximum nesting depth of part links. */
    public static final int MAX_DEPTH = 8;

    private PartLinks() {}

    /**
     * @param parentOfPart   child part -> the part that moves it
     * @param parentOfWeapon weapon -> the part of the toggle that lists it.
     *                       Keyed lowercase.
     */
    public record Links(Map<String, String> parentOfPart, Map<String, String> parentOfWeapon)
    {
        public static final Links NONE = new Links(Map.of(), Map.of());
    }

    /**
     * Replaced whole by setAll. volatile makes a new map visible to other threads.
     */
    private static volatile Map<class_2960, Links> links = Map.of();

    public static Links of(class_2960 vehicleId)
    {
        // A null id or an unknown vehicle gives NONE, never null.
        Links value = vehicleId == null ? null : links.get(vehicleId);
        return value != null ? value : Links.NONE;
    }

    /**
     * The part that moves {@code part}, or {@code null} if none is recorded.
     */
    public static String parentOfPart(class_2960 vehicleId, String part)
    {
        // Part names match exactly and case-sensitively, unlike weapon names.
        return of(vehicleId).parentOfPart().get(part);
    }

    /**
     * The part that moves {@code weaponName}, matched case-insensitively, or
     * {@code null} if none is recorded.
     */
    public static String parentOfWeapon(class_2960 vehicleId, String weaponName)
    {
        return weaponName == null ? null : of(vehicleId).parentOfWeapon().get(weaponName.toLowerCase(Locale.ROOT));
    }

    // Swaps in the whole map at once so readers never see a half-built one.
    public static void setAll(Map<class_2960, Links> values)
    {
        // Copied so that later changes to the caller's map do not show through.
        links = Map.copyOf(values);
    }

    static void read(class_2960 vehicleId, JsonElement json, Map<class_2960, Links> values)
    {
        // Removes the old entry first, so a file that loses its toggles also drops the vehicle's
        // links.
        values.remove(vehicleId);
        // Only an object whose toggle_parts is an array contributes.
        if (!json.isJsonObject() || !(json.getAsJsonObject().get("toggle_parts") instanceof JsonArray toggles))
        {
            return;
        }

        Map<String, String> parentOfPart = new HashMap<>();
        Map<String, String> parentOfWeapon = new HashMap<>();
        for (JsonElement element : toggles)
        {
            // Toggles without a primitive part are skipped.
            if (!(element instanceof JsonObject toggle) || !toggle.has("part") || !toggle.get("part").isJsonPrimitive())
            {
                continue;
            }
            String parent = toggle.get("part").getAsString();

            for (String child : strings(toggle.get("child_parts")))
            {
                // Skipped so a part is never its own parent.
                if (child.equals(parent))
                {
                    continue;
                }
                // The first parent wins. Listing the same parent twice is not warned.
                String earlier = parentOfPart.putIfAbsent(child, parent);
                if (earlier != null && !earlier.equals(parent))
                {
                    // A part listed under two parents keeps the first one.
                    LOGGER.warn("{}: part {} is a child of both {} and {} - it moves with {}",
                        vehicleId, child, earlier, parent, earlier);
                }
            }
            for (String weapon : strings(toggle.get("child_weapons")))
            {
                // Lowercased so lookups ignore case. Weapons that differ only in case share one
                // entry.
                String earlier = parentOfWeapon.putIfAbsent(weapon.toLowerCase(Locale.ROOT), parent);
                if (earlier != null && !earlier.equals(parent))
                {
                    LOGGER.warn("{}: weapon {} is a child of both {} and {} - it moves with {}",
                        vehicleId, weapon, earlier, parent, earlier);
                }
            }
        }
        // Vehicles without links are left out, so of() returns NONE for them.
        if (!parentOfPart.isEmpty() || !parentOfWeapon.isEmpty())
        {
            values.put(vehicleId, new Links(Map.copyOf(parentOfPart), Map.copyOf(parentOfWeapon)));
        }
    }

    /**
     * Accepts an array or a single primitive. Non-primitive items are skipped, and null gives an
     * empty list.
     */
    private static List<String> strings(JsonElement element)
    {
        List<String> out = new ArrayList<>();
        if (element instanceof JsonArray array)
        {
            for (JsonElement item : array)
            {
                if (item.isJsonPrimitive())
                {
                    out.add(item.getAsString());
                }
            }
        }
        else if (element != null && element.isJsonPrimitive())
        {
            out.add(element.getAsString());
        }
        return out;
    }

    /**
     * A mutable map for read to fill before it is passed to setAll.
     */
    static Map<class_2960, Links> newMap()
    {
        return new HashMap<>();
    }
}
