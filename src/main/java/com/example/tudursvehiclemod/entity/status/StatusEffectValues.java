package com.example.tudursvehiclemod.entity.status;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every tunable number of the random battle damage (status effects), indexed
 * by severity level 1~3. One instance per difficulty preset (built in
 * {@link StatusEffectDifficulty#values}, stored in
 * {@link StatusEffectSettings}); {@link StatusEffectDifficulty#CUSTOM} uses
 * the instance stored in the settings. The field initialisers are the NORMAL defaults.
 */
public final class StatusEffectValues {

    /**
     * Chance per hit that a given status effect occurs, by severity level
     * ({@code chances.fire = [level1, level2, level3]}). Keyed by {@link StatusEffectType#id}.
     */
    public Map<String, double[]> chances = defaultChances();

    /**
     * Damage fraction at which a hit gets the full chance.
     */
    public double fullChanceDamageFraction = 0.1;

    // --- Automatic repair, indexed by level --------------------------------

    /** Seconds before a status effect repairs itself (−1 = never). */
    public int[] autoRepairSeconds = {10, 20, -1};

    // --- Active repair ----------------------------------------------------

    /**
     * Seconds of manual repair needed to fix one status effect at this level.
     */
    public int[] manualRepairSeconds = {0, 0, 0};

    /**
     * Incoming-damage multiplier while a status effect of this level is active.
     */
    public double[] damageTakenMultiplier = {1.0, 1.1, 1.25};

    /** Fire: damage per second. */
    public double[] fireDamagePerSecond = {0.003, 0.008, 0.015};

    /** Flooding level: speed multiplier. */
    public double[] floodingSpeedMultiplier = {0.85, 0.6, 0.35};

    /**
     * Flooding level: hull damage per second ({@code 0} at level 1).
     */
    public double[] floodingDamagePerSecond = {0.0, 0.002, 0.006};

    /** Engine failure: maximum forward throttle. */
    public double[] engineMaxThrottle = {0.7, 0.5, 0.0};

    /** Fuel leak: fuel lost per second. */
    public double[] fuelLeakPerSecond = {0.004, 0.012, 0.030};

    // --- Repair material --------------------------------------------------

    /** Id of the item used for repairs. */
    public String repairItem = "minecraft:iron_ingot";

    /** Repair items needed, by severity. */
    public int[] repairItemCounts = {1, 2, 3};

    /**
     * A null map or a type with no row, such as belly_landing in the defaults, gives a chance of
     * 0.
     */
    public double chance(StatusEffectType type, int severity) {
        double[] row = chances == null ? null : chances.get(type.id);
        return at(row, severity, 0.0);
    }

    /**
     * Severity is 1-based. With row {10, 20, -1}, severity 2 gives 20, while severity 0, 4 or a
     * null row gives the fallback.
     */
    static double at(double[] row, int severity, double fallback) {
        return row != null && severity >= 1 && severity <= row.length ? row[severity - 1] : fallback;
    }

    static int at(int[] row, int severity, int fallback) {
        return row != null && severity >= 1 && severity <= row.length ? row[severity - 1] : fallback;
    }

    /** Deep copy. */
    public StatusEffectValues copy() {
        // The new instance starts from the defaults, and every field is overwritten below.
        StatusEffectValues c = new StatusEffectValues();
        // Replaced with an empty map so default rows never get into a copy of a map that lacks
        // them. A null source map becomes empty, not null.
        c.chances = new LinkedHashMap<>();
        if (chances != null) {
            // Null rows stay null, and other rows get their own arrays.
            chances.forEach((k, a) -> c.chances.put(k, a == null ? null : a.clone()));
        }
        c.fullChanceDamageFraction = fullChanceDamageFraction;
        c.autoRepairSeconds = autoRepairSeconds == null ? null : autoRepairSeconds.clone();
        c.manualRepairSeconds = manualRepairSeconds == null ? null : manualRepairSeconds.clone();
        c.damageTakenMultiplier = damageTakenMultiplier == null ? null : damageTakenMultiplier.clone();
        c.fireDamagePerSecond = fireDamagePerSecond == null ? null : fireDamagePerSecond.clone();
        c.floodingSpeedMultiplier = floodingSpeedMultiplier == null ? null : floodingSpeedMultiplier.clone();
        c.floodingDamagePerSecond = floodingDamagePerSecond == null ? null : floodingDamagePerSecond.clone();
        c.engineMaxThrottle = engineMaxThrottle == null ? null : engineMaxThrottle.clone();
        c.fuelLeakPerSecond = fuelLeakPerSecond == null ? null : fuelLeakPerSecond.clone();
        // Strings are immutable, so sharing the reference is enough.
        c.repairItem = repairItem;
        c.repairItemCounts = repairItemCounts == null ? null : repairItemCounts.clone();
        return c;
    }

    /**
     * Builds fresh arrays on every call, so no two instances share a row. LinkedHashMap keeps the
     * listed order.
     */
    static Map<String, double[]> defaultChances() {
        Map<String, double[]> m = new LinkedHashMap<>();
        m.put(StatusEffectType.FIRE.id, new double[]{0.050, 0.020, 0.008});
        m.put(StatusEffectType.FLOODING.id, new double[]{0.060, 0.025, 0.010});
        m.put(StatusEffectType.ENGINE_FAILURE.id, new double[]{0.040, 0.015, 0.006});
        m.put(StatusEffectType.FUEL_LEAK.id, new double[]{0.050, 0.020, 0.008});
        return m;
    }
}
