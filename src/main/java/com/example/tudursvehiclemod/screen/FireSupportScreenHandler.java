/*
 * Builds the menu for the fire support center: unit slots that accept only drone control sticks
 * and one slot that accepts only a drone route book, placed above the player's main inventory and
 * hotbar. The handler also carries a block position and an NBT state compound, which applyState
 * replaces together. Shift-click sends sticks and books into their matching slots and returns
 * anything in the block's slots to the player inventory.
 */
package com.example.tudursvehiclemod.screen;

import com.example.tudursvehiclemod.block.FireSupportCenterBlockEntity;
import com.example.tudursvehiclemod.item.DroneControlStickItem;
import com.example.tudursvehiclemod.item.DroneRouteBookItem;
import com.example.tudursvehiclemod.registry.ModScreenHandlers;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;

public class FireSupportScreenHandler extends class_1703 {
    /**
     * Screen positions of the slots. Unit slots stack downward every UNIT_SLOT_SPACING, so unit 2
     * sits at y = 18 + 2 * 20 = 58.
     */
    public static final int UNIT_SLOT_X = 8;
    public static final int UNIT_SLOT_Y = 18;
    public static final int UNIT_SLOT_SPACING = 20;
    public static final int BOOK_SLOT_X = 8;
    public static final int BOOK_SLOT_Y = 142;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 168;
    public static final int HOTBAR_Y = 226;

    private final class_1263 inventory;
    private class_2338 blockPos;
    /**
     * Starts as an empty compound, so the getter returns a compound rather than null until
     * applyState passes one in.
     */
    private class_2487 state = new class_2487();

    public FireSupportScreenHandler(int syncId, class_1661 playerInventory) {
        // Uses a fresh seven-slot inventory and no block position, so getBlockPos returns null
        // until applyState sets one.
        this(syncId, playerInventory, new class_1277(7), null);
    }

    public FireSupportScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory, class_2338 blockPos) {
        super(ModScreenHandlers.FIRE_SUPPORT_CENTER, syncId);
        this.inventory = inventory;
        this.blockPos = blockPos;
        // Tells the inventory that this player has opened it.
        inventory.method_5435(playerInventory.field_7546);

        for (int unit = 0; unit < FireSupportCenterBlockEntity.UNIT_SLOTS; unit++) {
            this.method_7621(new class_1735(inventory, unit, UNIT_SLOT_X, UNIT_SLOT_Y + unit * UNIT_SLOT_SPACING) {
                @Override
                public boolean method_7680(class_1799 stack) {
                    // Each unit slot accepts only a control stick and holds at most one item.
                    return stack.method_7909() instanceof DroneControlStickItem;
                }

                @Override
                public int method_7675() {
                    return 1;
                }
            });
        }

        this.method_7621(new class_1735(inventory, FireSupportCenterBlockEntity.BOOK_SLOT, BOOK_SLOT_X, BOOK_SLOT_Y) {
            @Override
            public boolean method_7680(class_1799 stack) {
                // The book slot likewise accepts only a route book, one at a time.
                return stack.method_7909() instanceof DroneRouteBookItem;
            }

            @Override
            public int method_7675() {
                return 1;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 form the three main rows. For example, row 1
                // col 2 maps to index 2 + 9 + 9 = 20 at x 44, y 186.
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 go on their own row. Because they are added last, they have
            // the highest handler slot indices.
            this.method_7621(new class_1735(playerInventory, col, INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }

    public class_2338 tudursvehiclemod$getBlockPos() {
        return blockPos;
    }

    public class_2487 tudursvehiclemod$getState() {
        return state;
    }

    public void tudursvehiclemod$applyState(class_2338 blockPos, class_2487 state) {
        this.blockPos = blockPos;
        this.state = state;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return inventory.method_5443(player);
    }

    // Own slots 0-5 take control sticks, slot 6 the route book; everything else is the player inventory.
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Handler slots 0 to 6 are the block's own slots, so player slots start at 7.
        int ownSlots = 7;
        class_1735 source = this.field_7761.get(slot);
        if (source == null || !source.method_7681()) {
            return class_1799.field_8037;
        }

        class_1799 sourceStack = source.method_7677();
        // Copy taken before the move so the caller gets back what the slot held.
        class_1799 original = sourceStack.method_7972();
        if (slot < ownSlots) {
            // The true flag fills from the end of the range, so the hotbar is tried first.
            if (!this.method_7616(sourceStack, ownSlots, this.field_7761.size(), true)) {
                return class_1799.field_8037;
            }
        } else if (sourceStack.method_7909() instanceof DroneControlStickItem) {
            if (!this.method_7616(sourceStack, 0, FireSupportCenterBlockEntity.UNIT_SLOTS, false)) {
                return class_1799.field_8037;
            }
        } else if (sourceStack.method_7909() instanceof DroneRouteBookItem) {
            if (!this.method_7616(sourceStack, FireSupportCenterBlockEntity.BOOK_SLOT, ownSlots, false)) {
                return class_1799.field_8037;
            }
        } else {
            // Other items are not moved out of the player inventory.
            return class_1799.field_8037;
        }

        // A fully moved stack leaves the slot set to empty. A partial move only marks the slot
        // changed.
        if (sourceStack.method_7960()) {
            source.method_53512(class_1799.field_8037);
        } else {
            source.method_7668();
        }
        return original;
    }
}
