/*
 * Registers the fire-support center block and keeps it in a static field that the block entity
 * type reads once this has run.
 */
package com.example.tudursvehiclemod.registry;

import com.example.tudursvehiclemod.VehicleMod;
import com.example.tudursvehiclemod.block.FireSupportCenterBlock;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** The mod's blocks; set by register(), which runs before the items and block entity types. */
public final class ModBlocks {
    public static FireSupportCenterBlock FIRE_SUPPORT_CENTER;

    private ModBlocks() {
    }

    public static void register() {
        // The same id feeds both the key stored in the settings and the registry entry, so the two
        // always name the same place.
        class_2960 id = class_2960.method_60655(VehicleMod.MOD_ID, "fire_support_center");
        // Since settings carry the registry key, the key is set before the block is built.
        FIRE_SUPPORT_CENTER = class_2378.method_10230(class_7923.field_41175, id, new FireSupportCenterBlock(
                class_4970.class_2251.method_9637()
                        .method_9632(3.5F)
                        .method_63500(class_5321.method_29179(class_7924.field_41254, id))));
    }
}
