// Stand-in for Minecraft: NbtInt.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2497(int value) implements class_2520, class_7264 {
    @Override
    public byte method_10711() {
        return 3;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return value + "";
    }

    @Override
    public Number number() {
        return value;
    }
}
