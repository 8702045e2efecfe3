// Stand-in for Minecraft: PacketCodec (encodes a value into a buffer and decodes it back).
package net.minecraft;

import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only these factories exist here: there are no default mapping methods, and tuple builders cover
 * one, two, five and six fields, while the real interface also has three- and four-field ones and
 * gets decode and encode from separate decoder and encoder interfaces.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** From a value-first encoder and a decoder. */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return method_56437((buf, value) -> encoder.accept(value, buf), decoder);
    }

    /** From a buffer-first encoder and a decoder. */
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    /** Writes nothing; always decodes to the given instance. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56437((buf, v) -> {
            if (!value.equals(v)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
        }, buf -> value);
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> to) {
        return method_56437((buf, v) -> c1.encode(buf, g1.apply(v)), buf -> to.apply(c1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                        class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                        BiFunction<T1, T2, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, g1.apply(v));
            c2.encode(buf, g2.apply(v));
        }, buf -> {
            T1 t1 = c1.decode(buf);
            return to.apply(t1, c2.decode(buf));
        });
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                                    class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                                    class_9139<? super B, T3> c3, Function<C, T3> g3,
                                                                    class_9139<? super B, T4> c4, Function<C, T4> g4,
                                                                    class_9139<? super B, T5> c5, Function<C, T5> g5,
                                                                    Function5<T1, T2, T3, T4, T5, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, g1.apply(v));
            c2.encode(buf, g2.apply(v));
            c3.encode(buf, g3.apply(v));
            c4.encode(buf, g4.apply(v));
            c5.encode(buf, g5.apply(v));
        }, buf -> {
            T1 t1 = c1.decode(buf);
            T2 t2 = c2.decode(buf);
            T3 t3 = c3.decode(buf);
            T4 t4 = c4.decode(buf);
            return to.apply(t1, t2, t3, t4, c5.decode(buf));
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6> class_9139<B, C> method_58025(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                                        class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                                        class_9139<? super B, T3> c3, Function<C, T3> g3,
                                                                        class_9139<? super B, T4> c4, Function<C, T4> g4,
                                                                        class_9139<? super B, T5> c5, Function<C, T5> g5,
                                                                        class_9139<? super B, T6> c6, Function<C, T6> g6,
                                                                        Function6<T1, T2, T3, T4, T5, T6, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, g1.apply(v));
            c2.encode(buf, g2.apply(v));
            c3.encode(buf, g3.apply(v));
            c4.encode(buf, g4.apply(v));
            c5.encode(buf, g5.apply(v));
            c6.encode(buf, g6.apply(v));
        }, buf -> {
            T1 t1 = c1.decode(buf);
            T2 t2 = c2.decode(buf);
            T3 t3 = c3.decode(buf);
            T4 t4 = c4.decode(buf);
            T5 t5 = c5.decode(buf);
            return to.apply(t1, t2, t3, t4, t5, c6.decode(buf));
        });
    }
}
