// Stand-in for Minecraft: NbtFloat.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2494(float value) implements class_2520, class_7264 {
    @Override
    public byte method_10711() {
        return 5;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }

    @Override
    public Number number() {
        return value;
    }
}
