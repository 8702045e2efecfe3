/*
 * Builds the dummy pilot's mesh definition: six cuboids on an empty root. Each cuboid has a
 * texture origin in a 64x64 sheet, box corners and sizes in pixels relative to its pivot, and a
 * pivot with a rotation that bakes the seated pose. DummyPilotModel later finds the head by name
 * and turns only that part. VehicleModClient registers createModelData under DUMMY_PILOT.
 */
package com.example.tudursvehiclemod.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;

/** The dummy pilot's model layer and its parts: a player-sized figure in the seated pose, 64x64 skin layout. */
@Environment(EnvType.CLIENT)
public final class DummyPilotModelLayers {
    /**
     * The layer id under which VehicleModClient registers createModelData.
     */
    public static final class_5601 DUMMY_PILOT =
            new class_5601(class_2960.method_60655("tudursvehiclemod", "dummy_pilot"), "main");

    /**
     * Angles are in radians. The legs pitch to about -81 degrees, which swings them forward to lie
     * nearly level, as on a seat.
     */
    private static final float LEG_PITCH = -1.4137167F;
    /**
     * π/10 is 18 degrees of yaw per leg.
     */
    private static final float LEG_SPREAD = (float) (Math.PI / 10.0);
    private static final float LEG_ROLL = 0.07853982F;
    private static final float ARM_PITCH = -0.6F;

    private DummyPilotModelLayers() {
    }

    public static class_5607 createModelData() {
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        // The head box reaches 8 pixels up from a pivot at the root origin, while the body reaches
        // 12 pixels down, so the head sits on top of it.
        root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32097(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                class_5603.method_32090(0.0F, 0.0F, 0.0F));
        root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32097(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                class_5603.method_32090(0.0F, 0.0F, 0.0F));
        // Arms reach forward to the controls; legs bend forward as on a seat, slightly spread.
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32097(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                class_5603.method_32091(-5.0F, 2.0F, 0.0F, ARM_PITCH, 0.0F, 0.0F));
        // The left arm and left leg take their texture from the lower half of the sheet (v 48),
        // not from mirrored copies of the right-side parts.
        root.method_32117("left_arm", class_5606.method_32108().method_32101(32, 48).method_32097(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                class_5603.method_32091(5.0F, 2.0F, 0.0F, ARM_PITCH, 0.0F, 0.0F));
        // The legs pivot at y 12, the bottom edge of the body, so their pitch swings them from the
        // hip.
        root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                class_5603.method_32091(-1.9F, 12.0F, 0.0F, LEG_PITCH, LEG_SPREAD, LEG_ROLL));
        // The left leg takes the negative spread and roll so that the two legs mirror each other.
        root.method_32117("left_leg", class_5606.method_32108().method_32101(16, 48).method_32097(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                class_5603.method_32091(1.9F, 12.0F, 0.0F, LEG_PITCH, -LEG_SPREAD, -LEG_ROLL));
        // 64x64 covers every texture origin used above, the largest being v 48 plus a box's
        // 16-pixel wrap height.
        return class_5607.method_32110(data, 64, 64);
    }
}
