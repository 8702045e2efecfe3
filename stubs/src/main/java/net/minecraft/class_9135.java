// Stand-in for Minecraft: PacketCodecs (basic packet codecs).
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.function.IntFunction;

public final class class_9135 {
    public static final class_9139<class_9129, Integer> field_48550 = class_9139.method_56437(class_9129::method_10804, class_9129::method_10816);
    public static final class_9139<class_9129, Float> field_48552 = class_9139.method_56437(class_9129::method_52941, class_9129::readFloat);
    public static final class_9139<class_9129, String> field_48554 = class_9139.method_56437(class_9129::method_10814, class_9129::method_19772);

    /** A compound in the binary NBT layout (type byte, then payload). */
    public static final class_9139<class_9129, class_2487> field_48556 = class_9139.method_56437(
            (buf, nbt) -> {
                try {
                    DataOutputStream out = new DataOutputStream(new OutputStream() {
                        @Override
                        public void write(int b) {
                            buf.writeByte(b);
                        }
                    });
                    out.writeByte(nbt.method_10711());
                    nbt.write(out);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            },
            buf -> {
                try {
                    DataInputStream in = new DataInputStream(new InputStream() {
                        @Override
                        public int read() {
                            return buf.readByte() & 0xFF;
                        }
                    });
                    byte type = in.readByte();
                    if (type != 10) throw new IllegalStateException("Expected a compound, got NBT type " + type);
                    // No size limit applies while reading, unlike Minecraft, whose compound codec
                    // caps the read at 2 MiB through a size tracker.
                    return (class_2487) class_2520.read(type, in, 0);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });

    /** Map codec: VarInt size, then key / value pairs. */
    public static <K, V, M extends Map<K, V>> class_9139<class_9129, M> method_56377(
            IntFunction<? extends M> factory, class_9139<? super class_9129, K> keyCodec, class_9139<? super class_9129, V> valueCodec) {
        return class_9139.method_56437((buf, map) -> {
            buf.method_10804(map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = buf.method_10816();
            M map = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                K key = keyCodec.decode(buf);
                map.put(key, valueCodec.decode(buf));
            }
            return map;
        });
    }
}
