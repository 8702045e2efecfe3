// Stand-in for Minecraft: NbtElement (a node of the NBT tree, binary layout as the game's).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /** Type id: 1 byte, 3 int, 5 float, 8 string, 9 list, 10 compound, 11 int array. */
    byte method_10711();

    /** Writes the payload (without the type byte). */
    void write(DataOutput out) throws IOException;

    /** Stand-in-own: reads a payload of the given type. */
    static class_2520 read(byte type, DataInput in, int depth) throws IOException {
        // Only nesting depth is limited here; the game's reader also counts the bytes read against
        // a size quota.
        if (depth > 512) throw new IOException("NBT tree is too deep");
        return switch (type) {
            case 1 -> new class_2481(in.readByte());
            case 3 -> new class_2497(in.readInt());
            case 5 -> new class_2494(in.readFloat());
            case 8 -> class_2519.method_23256(in.readUTF());
            case 9 -> class_2499.read(in, depth);
            case 10 -> class_2487.read(in, depth);
            case 11 -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new class_2495(values);
            }
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }
}
