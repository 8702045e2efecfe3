package com.example.tudursvehiclemod.entity.status;

import java.util.Arrays;
import java.util.Locale;

/**
 * Preset levels for the random battle damage (status effects) system. A preset is a complete
 * {@link StatusEffectValues} block; {@link #CUSTOM} uses the values stored in the settings instead.
 */
public enum StatusEffectDifficulty {
    /** No status effects: every chance is zero. */
    CASUAL,
    /** Only severity level 1 effects can occur. */
    EASY,
    /** The default values. */
    NORMAL,
    /**
     * Higher chances, and every effect needs a few seconds of manual repair.
     */
    HARD,
    /** Hard, plus no automatic repair at any severity. */
    REALISTIC,
    /** Use the numeric values that are stored in the settings. */
    CUSTOM;

    /** Manual repair hold durations (seconds), indexed by severity-1. Shared by HARD and REALISTIC. */
    public static final int[] HARD_MANUAL_REPAIR_SECONDS = {3, 6, 10};

    /** The string id of this preset. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches the trimmed id ignoring case, so " Hard " finds HARD. Null or an unknown id gives
     * null, and callers must supply their own fallback.
     */
    public static StatusEffectDifficulty byId(String id) {
        if (id == null) {
            return null;
        }
        for (StatusEffectDifficulty d : values()) {
            if (d.id().equalsIgnoreCase(id.trim())) {
                return d;
            }
        }
        return null;
    }

    /**
     * The full value block for this preset. {@link #CUSTOM} returns {@code custom} itself (or the
     * defaults if it is {@code null}). NORMAL is the untouched defaults. CASUAL zeroes every chance.
     * EASY zeroes the chances of severity levels 2 and 3. HARD and REALISTIC scale the chances by
     * 1.25, 2 and 3 per level and set {@link #HARD_MANUAL_REPAIR_SECONDS} as manual repair times;
     * REALISTIC also disables automatic repair.
     */
    public StatusEffectValues values(StatusEffectValues custom) {
        // CUSTOM hands back the caller's own instance, not a copy, so later edits to it show
        // through.
        if (this == CUSTOM) {
            return custom != null ? custom : new StatusEffectValues();
        }
        StatusEffectValues v = new StatusEffectValues();
        switch (this) {
            // Zeroes every level of every row the defaults contain.
            case CASUAL -> v.chances.values().forEach(a -> Arrays.fill(a, 0.0));
            // Writes indices 1 and 2 directly, so this relies on every default row having three
            // entries.
            case EASY -> v.chances.values().forEach(a -> {
                a[1] = 0.0;
                a[2] = 0.0;
            });
            // Example for fire: 0.050, 0.020 and 0.008 become 0.0625, 0.04 and 0.024.
            case HARD, REALISTIC -> v.chances.values().forEach(a -> {
                a[0] *= 1.25;
                a[1] *= 2.0;
                a[2] *= 3.0;
            });
            default -> {
            }
        }
        // Cloned so that editing one block's array never changes the shared constant.
        if (this == HARD || this == REALISTIC) {
            // Every effect needs a manual repair hold.
            v.manualRepairSeconds = HARD_MANUAL_REPAIR_SECONDS.clone();
        }
        // The value -1 means never at each level, which turns off automatic repair entirely.
        if (this == REALISTIC) {
            // Ingen passiv regenerering før problemet er løst.
            v.autoRepairSeconds = new int[] {-1, -1, -1};
        }
        return v;
    }

    /** Cycles to the next preset. */
    public StatusEffectDifficulty next() {
        // Follows declaration order and wraps from CUSTOM back to CASUAL, so reordering the
        // constants changes the cycle.
        return values()[(ordinal() + 1) % values().length];
    }
}
