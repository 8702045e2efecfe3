// Stand-in for Minecraft: RegistryByteBuf (a growable byte buffer with paired write / read calls).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Holds no registry manager, unlike Minecraft's RegistryByteBuf, which carries one for
 * registry-backed codecs.
 */
public class class_9129 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_9129 writeByte(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++];
    }

    public class_9129 writeBytes(byte[] bytes) {
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public byte[] readBytes(int length) {
        if (length < 0 || length > readableBytes()) {
            throw new IndexOutOfBoundsException("length(" + length + ") exceeds readable bytes(" + readableBytes() + ")");
        }
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public class_9129 method_52964(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public class_9129 method_52998(int value) {
        writeByte(value >> 8);
        return writeByte(value);
    }

    public short readShort() {
        return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
    }

    public class_9129 method_53002(int value) {
        method_52998(value >> 16);
        return method_52998(value);
    }

    public int readInt() {
        return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
    }

    public class_9129 method_52974(long value) {
        method_53002((int) (value >> 32));
        return method_53002((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public class_9129 method_52941(float value) {
        return method_53002(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public class_9129 method_52940(double value) {
        return method_52974(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** Writes a VarInt: 7 bits per byte, high bit = more bytes follow. */
    public class_9129 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_9129 method_10814(String value) {
        // No length check is made on writing, unlike Minecraft, which refuses a string over 32767
        // chars or over three bytes per char in UTF-8.
        return method_10813(value.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a string of at most 32767 chars. */
    public String method_19772() {
        int length = method_10816();
        if (length > 32767 * 3) throw new IllegalStateException("String too long: " + length + " bytes");
        String s = new String(readBytes(length), StandardCharsets.UTF_8);
        if (s.length() > 32767) throw new IllegalStateException("String too long: " + s.length() + " chars");
        return s;
    }

    public class_9129 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    public class_2960 method_10810() {
        String s = method_19772();
        class_2960 id = class_2960.method_12829(s);
        if (id == null) throw new IllegalStateException("Invalid identifier: " + s);
        return id;
    }

    /** Length-prefixed byte array. */
    public class_9129 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        return writeBytes(bytes);
    }

    public byte[] method_10803(int maxSize) {
        int length = method_10816();
        if (length > maxSize) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        return readBytes(length);
    }
}
