/*
 * Holds one vehicle's parsed settings as an immutable record and builds a readable name from its
 * ids when the file gives none.
 */
package com.example.tudursvehiclemod.asset;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * A vehicle as read from its JSON file (snake_case keys). Positions are vehicle-local model
 * units (+Z forward) that the entity multiplies by {@code scale}.
 *
 * <p>A record of value types only: DefinitionFingerprint hashes it component by component.
 *
 * @param name            display name; blank falls back to the file name.
 * @param model           OBJ model, {@code ns:path/to/file.obj} under the addon's {@code assets/<ns>/}.
 * @param maxFuel         fuel tank size, 0 for no tank.
 * @param maxSpeed        top speed in blocks per tick.
 * @param turnSpeed       turn rate in degrees per tick.
 * @param throttleUpDown  multiplier of the throttle step, if set.
 * @param reverseThrottle whether the throttle can go below zero.
 */
public record VehicleDefinition(String name, class_2960 model,
                                float scale, float width, float height,
                                float maxHealth, float maxFuel, float maxSpeed, float turnSpeed,
                                Optional<Float> throttleUpDown, boolean reverseThrottle,
                                List<SeatDefinition> seats, List<WeaponDefinition> weapons,
                                List<WeaponPart> weaponParts, List<TogglePart> toggleParts,
                                List<PartRef> spinningParts, List<PartRef> ammoParts, List<PartRef> wheelParts,
                                List<PartRef> steeringWheelParts, List<PartRef> crawlerTracks,
                                List<PartRef> trackRollerParts, List<PartRef> vtolRotorParts,
                                List<RunwayDefinition> runways, List<CameraPositionEntry> cameraPositions) {

    /** The name to show: {@code name} when set, otherwise the file name of the id ("patrol_boat" -> "Patrol Boat"). */
    public String displayName(class_2960 vehicleId) {
        if (name != null && !name.isBlank()) return name;
        // The method_12832 string of the vehicle id is used, or the model's when the id is null;
        // the steps below strip folders and the extension from it.
        String path = vehicleId != null ? vehicleId.method_12832() : model.method_12832();
        // Only the text after the last slash is kept; lastIndexOf gives -1 when there is no slash,
        // so the whole string is used.
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.indexOf('.');
        // dot > 0 keeps a name that starts with a dot whole; e.g. "models/ship.obj" becomes
        // "ship".
        if (dot > 0) file = file.substring(0, dot);
        StringBuilder out = new StringBuilder();
        // Runs of underscores, hyphens and whitespace split words; e.g. "patrol-boat" becomes
        // "Patrol Boat". Only the first letter of each word is upper-cased, and the rest is kept
        // as written.
        for (String word : file.split("[_\\-\\s]+")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        // A name made only of separators leaves no words, so the full path is shown instead.
        return out.isEmpty() ? path : out.toString();
    }
}
