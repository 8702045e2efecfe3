/*
 * Carries a vehicle's networked pose and packs each part angle into a short. write and read must
 * keep the same field order: flag, spin, engine, toggle bytes, an angle count, then the shorts.
 * read rejects toggle arrays above 1024 bytes and angle counts outside 0 to 4096.
 */
package com.example.tudursvehiclemod.entity;

import net.minecraft.class_3532;
import net.minecraft.class_9129;

/**
 * Per-part pose values of a vehicle as sent over the network: the destroyed flag,
 * spin, engine, per-part toggle bytes and encoded part angles.
 */
public record FarVehiclePose(
        boolean destroyed,
        float spin,
        float engine,
        byte[] toggle,
        short[] partAngles
) {
    /** Marks an absent angle; other angles are hundredths of a degree, wrapped to [-180, 180). */
    public static final short NONE = Short.MIN_VALUE;

    public static final FarVehiclePose EMPTY =
            new FarVehiclePose(false, 0.0F, 0.0F, new byte[0], new short[0]);

    /**
     * Null, NaN or infinite input yields NONE. Otherwise the angle is wrapped, then scaled by 100
     * and rounded: 190.0 wraps to -170.0 and encodes as -17000. This range never reaches NONE.
     */
    static short encodeAngle(Float degrees) {
        if (degrees == null || !Float.isFinite(degrees)) {
            return NONE;
        }
        return (short) Math.round(class_3532.method_15393(degrees) * 100.0F);
    }

    static Float decodeAngle(short encoded) {
        return encoded == NONE ? null : encoded / 100.0F;
    }

    public void write(class_9129 buffer) {
        buffer.method_52964(this.destroyed);
        buffer.method_52941(this.spin);
        buffer.method_52941(this.engine);
        buffer.method_10813(this.toggle);
        // The count precedes the shorts so read knows how many to take.
        buffer.method_10804(this.partAngles.length);
        for (short angle : this.partAngles) {
            buffer.method_52998(angle);
        }
    }

    public static FarVehiclePose read(class_9129 buffer) {
        boolean destroyed = buffer.readBoolean();
        float spin = buffer.readFloat();
        float engine = buffer.readFloat();
        byte[] toggle = buffer.method_10803(1024);
        int count = buffer.method_10816();
        // The count is checked before allocating, so a bad count cannot size the array.
        if (count < 0 || count > 4096) {
            throw new IllegalArgumentException("Too many part angles: " + count);
        }
        short[] angles = new short[count];
        for (int i = 0; i < count; i++) {
            angles[i] = buffer.readShort();
        }
        return new FarVehiclePose(destroyed, spin, engine, toggle, angles);
    }
}
