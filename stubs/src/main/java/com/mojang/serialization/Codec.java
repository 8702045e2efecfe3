// Stand-in for DataFixerUpper: Codec (decodes a value from, and encodes it to, any DynamicOps format).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Only parse and encodeStart exist here; the public interface derives them from decode and encode,
 * which work with a Pair and a prefix.
 */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<Integer> INT = number(Number::intValue);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                // createNumeric serves every number type in this stub; the public FLOAT, DOUBLE
                // and INT codecs call createFloat, createDouble and createInt.
                return DataResult.success(ops.createNumeric(value));
            }
        };
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    /**
     * A list of min..max elements. A bad element makes the result an error whose partial value
     * holds the good elements; a list of the wrong size is an error without a partial value.
     */
    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<T> inputs = stream.toList();
                    if (inputs.size() < min) {
                        return DataResult.error(() -> "List is too short: " + inputs.size() + ", expected range [" + min + "-" + max + "]");
                    }
                    if (inputs.size() > max) {
                        return DataResult.error(() -> "List is too long: " + inputs.size() + ", expected range [" + min + "-" + max + "]");
                    }
                    List<A> good = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (T in : inputs) {
                        DataResult<A> r = element.parse(ops, in);
                        r.result().ifPresent(good::add);
                        r.errorMessage().ifPresent(errors::add);
                    }
                    return errors.isEmpty() ? DataResult.success(good) : DataResult.error(() -> String.join("; ", errors), good);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    // Encoding stops at the first failing element and returns its error as is; the
                    // public list codec adds every element and combines the errors.
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Decoding may fail in the conversion; encoding may not. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return base.encodeStart(ops, from.apply(value));
            }
        };
    }

    /** A required field. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in MapLike");
                return codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<A> encode(A value, DynamicOps<T> ops, java.util.Map<String, T> out) {
                return codec.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return value;
                });
            }
        };
    }

    /** An optional field: absent gives empty; present but malformed is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Optional<A>> encode(Optional<A> value, DynamicOps<T> ops, java.util.Map<String, T> out) {
                if (value.isEmpty()) return DataResult.success(value);
                return codec.encodeStart(ops, value.get()).map(t -> {
                    out.put(name, t);
                    return value;
                });
            }
        };
    }

    /** An optional field with a default: absent gives the default; present but malformed is an error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return optional.decode(ops, input).map(o -> o.orElse(defaultValue));
            }

            @Override
            public <T> DataResult<A> encode(A value, DynamicOps<T> ops, java.util.Map<String, T> out) {
                if (Objects.equals(value, defaultValue)) return DataResult.success(value);
                return optional.encode(Optional.of(value), ops, out).map(o -> value);
            }
        };
    }
}
