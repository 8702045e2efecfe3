package com.example.tudursvehiclemod.asset;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Per-vehicle roll overrides read from the vehicle JSON:
 *
 * <ul>
 *   <li><code>roll_rate</code>, clamped to 0..90.</li>
 *   <li><code>max_roll</code>, clamped to 0..180.</li>
 *   <li><code>roll_response</code>, clamped to 0.001..1.</li>
 * </ul>
 *
 * <p>Absent keys fall back to the vehicle-type defaults.
 */
public final class RollSettings
{
    private RollSettings() {}

    /**
     * A value of {@code NaN} in any field means "not set, use the vehicle-type default".
     */
    public record Values(float rate, float max, float response)
    {
        /** Every field {@code NaN}: nothing overridden, the type default wins. */
        public static final Values NONE = new Values(Float.NaN, Float.NaN, Float.NaN);

        /**
         * NaN is the unset marker. isNaN is needed because NaN never compares equal.
         */
        public float rateOr(float typeDefault) { return Float.isNaN(this.rate) ? typeDefault : this.rate; }
        public float maxOr(float typeDefault)  { return Float.isNaN(this.max) ? typeDefault : this.max; }
        public float responseOr(float typeDefault) { return Float.isNaN(this.response) ? typeDefault : this.response; }
    }

    // Swapped in whole on reload so readers never see a half-built map.
    private static volatile Map<class_2960, Values> values = Map.of();

    /**
     * The overrides for this vehicle, or {@link Values#NONE} if it has none.
     */
    public static Values of(class_2960 vehicleId)
    {
        // A null id or an unknown vehicle gives NONE, never null.
        Values value = vehicleId == null ? null : values.get(vehicleId);
        return value != null ? value : Values.NONE;
    }

    public static void setAll(Map<class_2960, Values> all)
    {
        // Copied so that later changes to the caller's map do not show through.
        values = Map.copyOf(all);
    }

    /**
     * A file with no recognized key contributes nothing; an absent key inside one
     * stays {@code NaN} so the type default applies.
     */
    static void read(class_2960 vehicleId, JsonElement json, Map<class_2960, Values> all)
    {
        // Removed first, so a file that drops every key also drops the old override.
        all.remove(vehicleId);
        if (!(json instanceof JsonObject object))
        {
            return;
        }
        float rate = number(object, "roll_rate", 0f, 90f);
        float max = number(object, "max_roll", 0f, 180f);
        float response = number(object, "roll_response", 0.001f, 1f);
        // Stored only if at least one key was recognized.
        if (!Float.isNaN(rate) || !Float.isNaN(max) || !Float.isNaN(response))
        {
            all.put(vehicleId, new Values(rate, max, response));
        }
    }

    private static float number(JsonObject object, String key, float min, float max)
    {
        JsonElement value = object.get(key);
        // Only JSON numbers count. A string such as "45" stays unset.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
        {
            return Float.NaN;
        }
        float number = value.getAsFloat();
        // Out-of-range values clamp, so a roll_rate of 120 becomes 90 and -5 becomes 0. An
        // infinite value becomes NaN, which means unset.
        return Float.isFinite(number) ? Math.max(min, Math.min(max, number)) : Float.NaN;
    }

    static Map<class_2960, Values> newMap()
    {
        return new HashMap<>();
    }
}
