/*
 * Names the fixed set of weapon kinds a vehicle weapon can have; of these, CAS and CARRIER are
 * both aimed at a point target.
 */
package com.example.tudursvehiclemod.asset;

/** Kind of a vehicle weapon, read from {@code weapon_type} (lower case in the files). */
public enum WeaponType {
    MACHINE_GUN,
    CANNON,
    ROCKET,
    MK_ROCKET,
    MISSILE,
    DISPENSER,
    SMOKE,
    /** Close air support: fired at a point target. */
    CAS,
    /** Launches from a carrier deck at a point target. */
    CARRIER,
    OTHER
}
