package com.example.tudursvehiclemod.asset;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Per-vehicle multiplier for status-effect chances, read from
 * <code>status_effect_chance</code> in the vehicle settings JSON. Defaults to
 * {@code 1.0}; {@code 0.0} is a valid value.
 */
public final class StatusEffectChances
{
    private StatusEffectChances() {}

    private static volatile Map<class_2960, Float> multipliers = Map.of();

    public static float of(class_2960 vehicleId)
    {
        Float value = vehicleId == null ? null : multipliers.get(vehicleId);
        // A vehicle without the key keeps the full chance. A stored 0 is returned as 0.
        return value != null ? value : 1f;
    }

    // Swapped in whole on reload so readers never see a half-built map.
    public static void setAll(Map<class_2960, Float> values)
    {
        multipliers = Map.copyOf(values);
    }

    /**
     * Non-numeric, non-finite or negative values are ignored.
     */
    static void read(class_2960 vehicleId, JsonElement json, Map<class_2960, Float> values)
    {
        // Removed first, so a file without the key drops the old multiplier.
        values.remove(vehicleId);
        if (!json.isJsonObject())
        {
            return;
        }
        JsonElement value = json.getAsJsonObject().get("status_effect_chance");
        // Strings such as "0.5" are not numbers and are ignored.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
        {
            return;
        }
        float multiplier = value.getAsFloat();
        // There is no upper bound, so values above 1 are kept.
        if (Float.isFinite(multiplier) && multiplier >= 0f)
        {
            values.put(vehicleId, multiplier);
        }
    }

    static Map<class_2960, Float> newMap()
    {
        return new HashMap<>();
    }
}
