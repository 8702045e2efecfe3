package com.example.tudursvehiclemod.asset;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-vehicle lookup of the pivoting mesh parts.
 *
 * <p>Elevators (pitch) and rudders (yaw) are kept in two lists.
 *
 * <p>Vehicles without any such parts have no entry; the lookups then return an
 * empty list, so they can always be called without a null check.
 */
public final class ElevatorParts {

    private static final Logger LOGGER = LoggerFactory.getLogger("VehicleMod/ElevatorParts");

    private ElevatorParts() {}

    /** The two lists of a vehicle together. */
    public record Surfaces(List<ElevatorPart> elevators, List<ElevatorPart> rudders) {}

    private static volatile Map<class_2960, Surfaces> parts = Map.of();

    /** Elevator parts of the given vehicle or an empty list. */
    public static List<ElevatorPart> of(class_2960 vehicleId) {
        // A null id and an unknown vehicle both give an empty list.
        Surfaces surfaces = vehicleId == null ? null : parts.get(vehicleId);
        return surfaces != null ? surfaces.elevators() : List.of();
    }

    /** Rudders of the given vehicle or an empty list. */
    public static List<ElevatorPart> rudders(class_2960 vehicleId) {
        Surfaces surfaces = vehicleId == null ? null : parts.get(vehicleId);
        return surfaces != null ? surfaces.rudders() : List.of();
    }

    public static void setAll(Map<class_2960, Surfaces> values) {
        // Copied, so later changes to the caller's map are not seen.
        parts = Map.copyOf(values);
    }

    static void read(class_2960 vehicleId, JsonElement json, Map<class_2960, Surfaces> values) {
        // Removed first, so a file that no longer lists these parts drops the entry it gave
        // earlier.
        values.remove(vehicleId);
        if (!json.isJsonObject()) return;

        List<ElevatorPart> elevators = readList(vehicleId,
                json.getAsJsonObject().get("elevator_parts"), "elevator_parts", ElevatorPart.CODEC);
        List<ElevatorPart> rudders = readList(vehicleId,
                json.getAsJsonObject().get("rudder_parts"), "rudder_parts", ElevatorPart.RUDDER_CODEC);
        // An entry is only added when at least one list has parts, which keeps "no entry" meaning
        // "no pivoting parts".
        if (!elevators.isEmpty() || !rudders.isEmpty()) {
            values.put(vehicleId, new Surfaces(elevators, rudders));
        }
    }

    private static List<ElevatorPart> readList(class_2960 vehicleId, JsonElement list,
                                               String key, Codec<ElevatorPart> codec) {
        // A missing key gives an empty list without a warning.
        if (list == null) return List.of();

        // Errors are logged and whatever partial result the codec returns is kept, or an empty
        // list if there is none; the copy is unmodifiable.
        return codec.listOf()
                .parse(JsonOps.INSTANCE, list)
                .resultOrPartial(error -> LOGGER.warn("Invalid {} in {}: {}", key, vehicleId, error))
                .map(List::copyOf)
                .orElse(List.of());
    }

    static Map<class_2960, Surfaces> newMap() {
        return new HashMap<class_2960, Surfaces>();
    }
}
