/*
 * Registers the fire-support center block entity type and binds its constructor to the single
 * center block.
 */
package com.example.tudursvehiclemod.registry;

import com.example.tudursvehiclemod.VehicleMod;
import com.example.tudursvehiclemod.block.FireSupportCenterBlockEntity;

import java.util.Set;

import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Block entity types; set by register(), after ModBlocks and before any center is built. */
public final class ModBlockEntities {
    public static class_2591<FireSupportCenterBlockEntity> FIRE_SUPPORT_CENTER;

    private ModBlockEntities() {
    }

    public static void register() {
        // The valid-block set is built from ModBlocks.FIRE_SUPPORT_CENTER at call time. Set.of
        // rejects null, so this throws if ModBlocks.register() has not run yet.
        FIRE_SUPPORT_CENTER = class_2378.method_10230(class_7923.field_41181,
                class_2960.method_60655(VehicleMod.MOD_ID, "fire_support_center"),
                new class_2591<>(FireSupportCenterBlockEntity::new, Set.of(ModBlocks.FIRE_SUPPORT_CENTER)));
    }
}
