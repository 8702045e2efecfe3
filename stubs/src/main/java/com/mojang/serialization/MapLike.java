// Stand-in for DataFixerUpper: MapLike (read access to a map-shaped input).
package com.mojang.serialization;

/**
 * Lookup is by string key only, while DataFixerUpper's MapLike also looks up by format value and
 * lists its entries.
 */
public interface MapLike<T> {
    /** The value under key, or null. */
    T get(String key);
}
