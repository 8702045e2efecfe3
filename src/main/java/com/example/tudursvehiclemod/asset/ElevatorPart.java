package com.example.tudursvehiclemod.asset;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A pivoting mesh part - elevator (pitch) or rudder (yaw).
 *
 * @param part       name of the group in the OBJ file.
 * @param pivotX     pivot point of the part, X.
 * @param pivotY     pivot point of the part, Y.
 * @param pivotZ     pivot point of the part, Z.
 * @param axisX      rotation axis of the part, X.
 * @param axisY      rotation axis of the part, Y.
 * @param axisZ      rotation axis of the part, Z.
 * @param maxAngle   maximum turning angle in degrees, 20 by default.
 * @param fullRate   full rate of the part.
 */
public record ElevatorPart(String part, double pivotX, double pivotY, double pivotZ, double axisX, double axisY, double axisZ, float maxAngle, float fullRate) {

    /** Default full rate for an elevator. */
    public static final float DEFAULT_FULL_RATE = 4.0f;
    /** Default full rate for a rudder. */
    public static final float DEFAULT_RUDDER_FULL_RATE = 3.0f;

    /** Codec for elevator parts - default axis is X. */
    public static final Codec<ElevatorPart> CODEC = codec(1.0, 0.0, DEFAULT_FULL_RATE);

    /** Codec for rudders - default axis is the vertical Y. */
    public static final Codec<ElevatorPart> RUDDER_CODEC = codec(0.0, 1.0, DEFAULT_RUDDER_FULL_RATE);

    /**
     * Both codecs share every field and default except the default axis and full rate: (1, 0, 0)
     * and 4.0 for elevators, (0, 1, 0) and 3.0 for rudders.
     */
    private static Codec<ElevatorPart> codec(double defaultAxisX, double defaultAxisY, float defaultFullRate) {
        return RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.fieldOf("part").forGetter(ElevatorPart::part),
                Codec.DOUBLE.optionalFieldOf("pivot_x", 0.0).forGetter(ElevatorPart::pivotX),
                Codec.DOUBLE.optionalFieldOf("pivot_y", 0.0).forGetter(ElevatorPart::pivotY),
                Codec.DOUBLE.optionalFieldOf("pivot_z", 0.0).forGetter(ElevatorPart::pivotZ),
                Codec.DOUBLE.optionalFieldOf("axis_x", defaultAxisX).forGetter(ElevatorPart::axisX),
                Codec.DOUBLE.optionalFieldOf("axis_y", defaultAxisY).forGetter(ElevatorPart::axisY),
                Codec.DOUBLE.optionalFieldOf("axis_z", 0.0).forGetter(ElevatorPart::axisZ),
                Codec.FLOAT.optionalFieldOf("max_angle", 20.0f).forGetter(ElevatorPart::maxAngle),
                Codec.FLOAT.optionalFieldOf("full_rate", defaultFullRate).forGetter(ElevatorPart::fullRate)
        ).apply(inst, ElevatorPart::new));
    }
}
