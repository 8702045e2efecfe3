// Stand-in for Minecraft: NbtIntArray.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] values;

    public class_2495(int[] values) {
        // This stub clones the array on the way in and on the way out; the game's int array keeps
        // and returns the caller's array itself.
        this.values = values.clone();
    }

    public int[] method_10588() {
        return values.clone();
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 a && Arrays.equals(values, a.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Prints as Arrays.toString does, such as [1, 2]; the game's text form is [I;1,2].
        return Arrays.toString(values);
    }
}
