// Stand-in for Minecraft: NbtCompound (string-keyed NBT node).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class class_2487 implements class_2520 {
    /**
     * Keeps insertion order here, so write and toString follow the order keys were put; the game's
     * compound uses a plain hash map, whose order is not insertion order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 element) {
        // A null element is stored here; the game's put throws IllegalArgumentException for a null
        // value.
        return entries.put(key, element);
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, new class_2481((byte) (value ? 1 : 0)));
    }

    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new class_2497(value));
    }

    public void method_10548(String key, float value) {
        entries.put(key, new class_2494(value));
    }

    public void method_10539(String key, int[] value) {
        entries.put(key, new class_2495(value));
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public String method_68564(String key, String fallback) {
        return entries.get(key) instanceof class_2519 s ? s.value() : fallback;
    }

    public int method_68083(String key, int fallback) {
        return entries.get(key) instanceof class_7264 n ? n.number().intValue() : fallback;
    }

    public boolean method_68566(String key, boolean fallback) {
        return entries.get(key) instanceof class_7264 n ? n.number().byteValue() != 0 : fallback;
    }

    public Optional<int[]> method_10561(String key) {
        return entries.get(key) instanceof class_2495 a ? Optional.of(a.method_10588()) : Optional.empty();
    }

    /** The list under key, or a new empty list. */
    public class_2499 method_68569(String key) {
        return entries.get(key) instanceof class_2499 l ? l : new class_2499();
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static class_2487 read(DataInput in, int depth) throws IOException {
        class_2487 nbt = new class_2487();
        for (byte type; (type = in.readByte()) != 0; ) {
            String key = in.readUTF();
            nbt.entries.put(key, class_2520.read(type, in, depth + 1));
        }
        return nbt;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && entries.equals(c.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        entries.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v));
        return sb.append('}').toString();
    }
}
