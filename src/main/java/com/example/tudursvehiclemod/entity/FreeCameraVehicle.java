/*
 * Lets camera code ask a vehicle whose view follows the hull, and read its roll and two other
 * angles at a partial tick.
 */
package com.example.tudursvehiclemod.entity;

import net.minecraft.class_1657;

/**
 * A vehicle whose driver's camera follows the hull's yaw, pitch and roll; other riders (and a
 * driver in free look) keep their own look with only the roll added.
 */
public interface FreeCameraVehicle {
    boolean tudursvehiclemod$isEffectiveFreeLook(class_1657 player);

    float getRoll(float partialTick);

    float method_5705(float partialTick);

    float method_5695(float partialTick);
}
