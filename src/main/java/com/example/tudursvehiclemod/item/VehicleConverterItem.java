/*
 * Using the item opens the vehicle converter menu. On the server, a named menu factory is passed
 * to the player, and it builds a VehicleConverterScreenHandler from the sync id it is given and
 * the player's inventory. The item keeps no state of its own and is not used up.
 */
package com.example.tudursvehiclemod.item;

import com.example.tudursvehiclemod.screen.VehicleConverterScreenHandler;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

/** Opens the vehicle converter screen when used. */
public class VehicleConverterItem extends class_1792 {
    public VehicleConverterItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The server opens the handler; the client's copy arrives through the screen handler type.
        if (user instanceof class_3222 player) {
            player.method_17355(new class_3908() {
                @Override
                public class_2561 method_5476() {
                    // The menu title reuses the item's own translation key.
                    return class_2561.method_43471("item.tudursvehiclemod.vehicle_converter");
                }

                @Override
                public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 opener) {
                    // The handler gets only the sync id and the inventory, with no block position
                    // or hand, so the menu is not tied to a place in the world.
                    return new VehicleConverterScreenHandler(syncId, playerInventory);
                }
            });
        }
        // Success on both sides; only the server branch opens anything.
        return class_1269.field_5812;
    }
}
