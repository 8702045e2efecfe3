// Stand-in for Minecraft: NbtByte.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2481(byte value) implements class_2520, class_7264 {
    @Override
    public byte method_10711() {
        return 1;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }

    @Override
    public Number number() {
        return value;
    }
}
