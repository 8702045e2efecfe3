/*
 * Carries data from VehicleEntityRenderer's extract step to its submit step;
 * VehicleModelProjectileRenderer does not use it.
 */
package com.example.tudursvehiclemod.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_2960;

import org.joml.Quaternionf;

/**
 * Render state of a vehicle. Carries its own packed light next to the base state's, so the far
 * renderer can set both in step.
 */
@Environment(EnvType.CLIENT)
public class VehicleRenderState extends class_10017 {
    /**
     * Packed light, copied from the base state during extract.
     */
    public int light;
    /** The definition's OBJ model and its scale. */
    public class_2960 model;
    /**
     * A uniform factor, applied after the rotation.
     */
    public float scale;
    /** Body orientation at the frame's partial tick (local +Z forward). */
    public final Quaternionf rotation = new Quaternionf();
}
