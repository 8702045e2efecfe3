package com.example.tudursvehiclemod.asset;

import java.lang.reflect.Array;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_2960;

/**
 * Fingerprint of the loaded vehicle and weapon definitions.
 *
 * <p>Every definition is turned into a canonical text line, in which the
 * contents of maps and sets are sorted, and that line is hashed with SHA-256.
 */
public final class DefinitionFingerprint {

    private DefinitionFingerprint() {}

    /** Fingerprint of the vehicle definitions, identified by their id as a string. */
    public static Map<String, Long> ofVehicles(Map<class_2960, VehicleDefinition> vehicles) {
        // Sorted by id text, so the map iterates in a fixed order.
        Map<String, Long> out = new TreeMap<String, Long>();
        vehicles.forEach((id, def) -> out.put(id.toString(), hash(canonical(def))));
        return out;
    }

    /** Fingerprint of the weapon stats, identified by their name. */
    public static Map<String, Long> ofWeapons(Map<String, WeaponStats> weapons) {
        Map<String, Long> out = new TreeMap<String, Long>();
        weapons.forEach((name, stats) -> out.put(name, hash(canonical(stats))));
        return out;
    }

    public static Map<String, Long> currentVehicles() {
        return ofVehicles(VehicleRegistry.getAll());
    }

    public static Map<String, Long> currentWeapons() {
        return ofWeapons(WeaponStatsLoader.getAll());
    }

    // ---------------- Canonical text line ----------------

    static String canonical(Object value) {
        StringBuilder out = new StringBuilder();
        appendCanonical(out, value);
        return out.toString();
    }

    private static void appendCanonical(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
            return;
        }
        // The simple class name and the components in declaration order go into the text, so
        // renaming or reordering a component changes every fingerprint.
        if (value instanceof Record rec) {
            out.append(rec.getClass().getSimpleName()).append('{');
            for (RecordComponent component : rec.getClass().getRecordComponents()) {
                out.append(component.getName()).append('=');
                try {
                    // Lets the accessor be called when the record class is not public; a failed
                    // call writes "?" in place of the value.
                    component.getAccessor().setAccessible(true);
                    appendCanonical(out, component.getAccessor().invoke(rec));
                } catch (ReflectiveOperationException e) {
                    out.append('?');
                }
                out.append(';');
            }
            out.append('}');
        } else if (value instanceof Optional<?> opt) {
            // An empty Optional gives "opt(null)", which is kept apart from a null field, which
            // gives "null".
            out.append("opt(");
            appendCanonical(out, opt.orElse(null));
            out.append(')');
        } else if (value instanceof Map<?, ?> map) {
            // Output sorted by the canonical form, otherwise the walking order of the map would leak in.
            List<String> entries = new ArrayList<String>();
            map.forEach((k, v) -> entries.add(canonical(k) + "=" + canonical(v)));
            Collections.sort(entries);
            out.append("map").append(entries);
        } else if (value instanceof Set<?> set) {
            List<String> entries = new ArrayList<String>();
            set.forEach(element -> entries.add(canonical(element)));
            Collections.sort(entries);
            out.append("set").append(entries);
        } else if (value instanceof Iterable<?> iterable) {
            out.append('[');
            for (Object element : iterable) {
                appendCanonical(out, element);
                out.append(',');
            }
            out.append(']');
        } else if (value.getClass().isArray()) {
            out.append('[');
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                appendCanonical(out, Array.get(value, i));
                out.append(',');
            }
            out.append(']');
        } else {
            // Everything else goes in by its toString text.
            out.append(value);
        }
    }

    private static long hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            // The first 8 bytes of the digest are packed big-endian: bytes 01 02 03 ... give
            // 0x0102030405060708.
            long value = 0L;
            for (int i = 0; i < 8; i++) {
                // The mask stops a negative byte from sign-extending over the bits already packed.
                value = (value << 8) | (digest[i] & 0xFF);
            }
            return value;
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every JVM; this fallback is not expected to be used.
            return text.hashCode();
        }
    }
}
