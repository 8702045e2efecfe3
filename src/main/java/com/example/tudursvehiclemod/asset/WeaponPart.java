package com.example.tudursvehiclemod.asset;

import java.util.Optional;

/**
 * A model group that aims with a weapon (turret, barrel).
 *
 * @param part        name of the group in the OBJ file.
 * @param weaponName  the weapon it follows, matched case-insensitively to {@link WeaponDefinition#weaponName()}.
 * @param childInfo   the weapon part this one is mounted on ({@code parent_part}), if any.
 * @param yawFollow   turns with the weapon's yaw about the pivot.
 * @param pitchFollow tilts with the weapon's pitch about the pivot.
 * @param pivotX      pivot point, model units.
 */
public record WeaponPart(String part, Optional<String> weaponName, Optional<ChildInfo> childInfo,
                         boolean yawFollow, boolean pitchFollow,
                         double pivotX, double pivotY, double pivotZ) {

    /** What a child part takes over from the weapon part it is mounted on. */
    public record ChildInfo(String parentPart, boolean parentYawFollow, boolean parentPitchFollow,
                            double parentPivotX, double parentPivotY, double parentPivotZ) {}
}
