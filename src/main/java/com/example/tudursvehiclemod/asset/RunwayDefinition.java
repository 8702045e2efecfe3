/*
 * Describes one vehicle deck in blocks and can produce copies shifted by the hatch offset, in
 * proportion to how far the hatch is open.
 */
package com.example.tudursvehiclemod.asset;

/**
 * A flat deck on a vehicle, in the vehicle-local frame (+Z forward, +X = right). Blocks, not model units.
 *
 * @param centerX     deck centre across the vehicle.
 * @param heightY     deck surface above the vehicle's position.
 * @param startZ      one end of the deck along the vehicle.
 * @param endZ        the other end.
 * @param width       deck width across the vehicle.
 * @param hatchGated  the deck is only solid while the vehicle's hatch is open.
 * @param hatchOffsetX how far the deck has moved at full hatch progress (1), X.
 */
public record RunwayDefinition(float centerX, float heightY, float startZ, float endZ, float width,
                               boolean hatchGated, float hatchOffsetX, float hatchOffsetY, float hatchOffsetZ) {

    /** A copy moved by the hatch offset scaled by {@code progress} (0 = closed, 1 = fully open). */
    public RunwayDefinition tudursvehiclemod$withHatchProgress(float progress) {
        // No hatch movement keeps this instance, which is the common case every tick.
        if (progress == 0f || (hatchOffsetX == 0f && hatchOffsetY == 0f && hatchOffsetZ == 0f)) return this;
        // Every position moves linearly with progress, while width and the hatch fields stay as
        // they are: hatchOffsetX 2 at progress 0.5 adds 1 to centerX. hatchOffsetZ moves both ends
        // together, so the deck length is unchanged.
        return new RunwayDefinition(centerX + hatchOffsetX * progress, heightY + hatchOffsetY * progress,
                startZ + hatchOffsetZ * progress, endZ + hatchOffsetZ * progress, width,
                hatchGated, hatchOffsetX, hatchOffsetY, hatchOffsetZ);
    }
}
