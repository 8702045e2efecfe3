// Stand-in for DataFixerUpper: MapCodec (decodes a value from the fields of a map-shaped input).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Encoding here puts fields into a string-keyed map and returns the value, while DataFixerUpper's
 * MapCodec encodes into a RecordBuilder and returns that builder.
 */
public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    /** Puts this value's fields into out; the result carries the value or the error. */
    public abstract <T> DataResult<A> encode(A value, DynamicOps<T> ops, Map<String, T> out);

    /** Always decodes to a fresh value from the supplier; encodes no fields. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<A> encode(A v, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(v);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of a whole map-shaped value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                Map<String, T> out = new LinkedHashMap<>();
                return self.encode(value, ops, out).map(v -> ops.createMap(out));
            }
        };
    }
}
