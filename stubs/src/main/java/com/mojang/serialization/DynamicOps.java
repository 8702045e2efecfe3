// Stand-in for DataFixerUpper: DynamicOps (reads and builds one serialized format).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<MapLike<T>> getMap(T input);

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    /**
     * Keys are strings here, while DataFixerUpper's createMap takes keys of the format's own type.
     */
    T createMap(Map<String, T> entries);
}
