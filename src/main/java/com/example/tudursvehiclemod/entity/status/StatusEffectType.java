package com.example.tudursvehiclemod.entity.status;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.AircraftEntity;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.entity.StaticEmplacementEntity;
import com.example.tudursvehiclemod.entity.SubmarineEntity;

/**
 * The kinds of battle damage (status effects) a vehicle can suffer. The fixed
 * rules live here; the numeric values, by severity level, live in
 * {@link StatusEffectValues}.
 */
public enum StatusEffectType {
    /** Fire. */
    FIRE("fire"),
    /** Flooding (ships/submarines): lowers speed; also damages the hull from severity level 2. */
    FLOODING("flooding"),
    /** Engine: caps the vehicle's forward throttle. */
    ENGINE_FAILURE("engine_failure"),
    /** Fuel leak (vehicles with a fuel tank): loses fuel. */
    FUEL_LEAK("fuel_leak"),
    /**
     * Aircraft with landing gear only: not caused by hits, always at the
     * highest severity, and not repaired on its own.
     */
    BELLY_LANDING("belly_landing");

    /** Stable id, used as key in the chances map and in lang keys. */
    public final String id;

    /** Highest severity level a status effect can reach. */
    public static final int MAX_SEVERITY = 3;

    /**
     * The id is the key in the chances map and in lang keys. Renaming it orphans chance entries
     * stored under the old key.
     */
    StatusEffectType(String id) {
        this.id = id;
    }

    /** Whether this status effect can occur to the given vehicle. */
    public boolean appliesTo(AbstractVehicleEntity v) {
        // The switch expression must cover every constant, so a new type will not compile until it
        // gets a case here.
        return switch (this) {
            case FIRE -> true;
            case FLOODING -> v instanceof ShipEntity || v instanceof SubmarineEntity;
            case ENGINE_FAILURE -> !(v instanceof StaticEmplacementEntity);
            // Only vehicles with a positive fuel capacity can leak.
            case FUEL_LEAK -> v.getMaxFuel() > 0F;
            // No gear, nothing to be stuck with.
            case BELLY_LANDING -> v instanceof AircraftEntity && v.tudursvehiclemod$hasLandingGearPart();
        };
    }

    /**
     * Whether this status effect can be caused by hits.
     */
    public boolean fromHits() {
        // Belly landing has no default chance row either, so hits never produce it.
        return this != BELLY_LANDING;
    }

    /**
     * Whether this status effect is repaired automatically over time.
     */
    public boolean repairsItself() {
        return this != BELLY_LANDING;
    }

    /**
     * The fixed severity of this status effect, or {@code 0} if it has none.
     */
    public int fixedSeverity() {
        // A result of 0 means the severity is not fixed.
        return this == BELLY_LANDING ? MAX_SEVERITY : 0;
    }

    /** Whether this status effect applies {@link StatusEffectValues#damageTakenMultiplier}. */
    public boolean raisesDamageTaken() {
        return this != BELLY_LANDING;
    }

    /**
     * Exact match ignoring case, with no trimming. A null id matches nothing and gives null.
     */
    public static StatusEffectType byId(String id) {
        for (StatusEffectType t : values()) {
            if (t.id.equalsIgnoreCase(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Translation key of this status effect.
     */
    public String langKey() {
        return "status.tudursvehiclemod." + id;
    }
}
