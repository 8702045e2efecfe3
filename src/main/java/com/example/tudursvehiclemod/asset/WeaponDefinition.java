package com.example.tudursvehiclemod.asset;

import java.util.List;
import java.util.Optional;

/**
 * One weapon of a vehicle. Damage, explosion and effects come from the weapon file of the same
 * name ({@link WeaponStatsLoader#get}).
 *
 * @param weaponName    name of the weapon file (without .json).
 * @param displayName   label shown to players; blank when the file gives none.
 * @param seatIndex     seat whose occupant fires it (-1: no seat, fired by the vehicle itself).
 * @param velocity      muzzle speed, blocks per tick.
 * @param gravity       downward acceleration of the round, blocks per tick squared.
 * @param timeFuseTicks ticks until the round bursts by itself, -1 for none.
 * @param ammo          rounds carried, -1 for unlimited.
 * @param cooldownTicks ticks between two shots.
 * @param offsets       muzzle positions, used in turn.
 * @param aimRange      where the weapon can aim; empty means it only fires straight ahead.
 */
public record WeaponDefinition(String weaponName, WeaponType weaponType, String displayName, int seatIndex,
                               float velocity, float gravity, int timeFuseTicks, int ammo, int cooldownTicks,
                               List<WeaponOffset> offsets, Optional<WeaponAimRange> aimRange) {}
