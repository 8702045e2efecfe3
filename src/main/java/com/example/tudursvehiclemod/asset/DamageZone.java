package com.example.tudursvehiclemod.asset;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * One box-shaped area of a vehicle with its own damage settings.
 *
 * @param center       midpoint of the zone, three values.
 * @param size         edge lengths of the zone, three values; the sign is ignored.
 * @param damageFactor damage factor of the zone, 1.0 by default.
 * @param minDamage    minimum damage of the zone, 0.0 by default.
 * @param part         optional name of the model part the zone belongs to.
 */
public record DamageZone(List<Float> center, List<Float> size,
                         float damageFactor, float minDamage,
                         Optional<String> part) {

    /**
     * listOf(3, 3) demands exactly three numbers, so contains can always read indices 0 to 2.
     */
    public static final Codec<DamageZone> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.FLOAT.listOf(3, 3).fieldOf("center").forGetter(DamageZone::center),
            Codec.FLOAT.listOf(3, 3).fieldOf("size").forGetter(DamageZone::size),
            Codec.FLOAT.optionalFieldOf("damage_factor", 1.0f).forGetter(DamageZone::damageFactor),
            Codec.FLOAT.optionalFieldOf("min_damage", 0.0f).forGetter(DamageZone::minDamage),
            Codec.STRING.optionalFieldOf("part").forGetter(DamageZone::part)
    ).apply(inst, DamageZone::new));

    /** Whether the given point lies inside the zone - negative sizes count like positive ones. */
    public boolean contains(double x, double y, double z) {
        // The edges count as inside: center 0 and size -2 take x from -1 to 1.
        return Math.abs(x - center.get(0)) <= Math.abs(size.get(0)) * 0.5
                && Math.abs(y - center.get(1)) <= Math.abs(size.get(1)) * 0.5
                && Math.abs(z - center.get(2)) <= Math.abs(size.get(2)) * 0.5;
    }

    // ---------------- Registry ----------------

    private static volatile Map<class_2960, List<DamageZone>> ZONES = Map.of();

    /** The defined damage zones, empty list if there are none. */
    public static List<DamageZone> of(class_2960 vehicleId) {
        if (vehicleId == null) return List.of();
        return ZONES.getOrDefault(vehicleId, List.of());
    }

    public static synchronized void setAll(Map<class_2960, List<DamageZone>> zones) {
        // Copied, so later changes to the caller's map are not seen.
        ZONES = Map.copyOf(zones);
    }

    /** Updates or deletes; a null or empty list removes the zones of the vehicle. */
    public static synchronized void set(class_2960 vehicleId, List<DamageZone> zones) {
        // Copy on write under the lock: readers of ZONES see either the whole old map or the whole
        // new one.
        Map<class_2960, List<DamageZone>> copy = new HashMap<class_2960, List<DamageZone>>(ZONES);
        if (zones == null || zones.isEmpty()) {
            copy.remove(vehicleId);
        } else {
            copy.put(vehicleId, List.copyOf(zones));
        }
        ZONES = Map.copyOf(copy);
    }
}
