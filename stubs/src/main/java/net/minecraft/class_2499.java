// Stand-in for Minecraft: NbtList (ordered NBT node list).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    /** The compound at index, or a new empty compound. */
    public class_2487 method_68582(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_68577(int index, String fallback) {
        return index >= 0 && index < size() && get(index) instanceof class_2519 s ? s.value() : fallback;
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    // Mixed lists are written as compound lists, each odd element wrapped under the key "".
    @Override
    public void write(DataOutput out) throws IOException {
        byte type = elements.isEmpty() ? 0 : elements.get(0).method_10711();
        boolean mixed = elements.stream().anyMatch(e -> e.method_10711() != elements.get(0).method_10711());
        out.writeByte(mixed ? 10 : type);
        out.writeInt(elements.size());
        for (class_2520 e : elements) {
            if (mixed && !(e instanceof class_2487 c && !isWrapper(c))) {
                class_2487 wrapper = new class_2487();
                wrapper.method_10566("", e);
                e = wrapper;
            }
            e.write(out);
        }
    }

    static class_2499 read(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        if (size < 0 || (type == 0 && size > 0)) throw new IOException("Bad NBT list");
        class_2499 list = new class_2499();
        for (int i = 0; i < size; i++) {
            class_2520 e = class_2520.read(type, in, depth + 1);
            list.add(e instanceof class_2487 c && isWrapper(c) ? c.method_10580("") : e);
        }
        return list;
    }

    private static boolean isWrapper(class_2487 c) {
        return c.method_10541().size() == 1 && c.method_10545("");
    }
}
