/*
 * Builds a menu of one converter slot followed by the player's 36 inventory slots, and keeps the
 * selected target index in a one-entry property holder that reaches the client's copy of the
 * handler. Clicks arrive as small ids through method_7604: the arrows step the index, confirm runs
 * convert(), and only an accepted click sends updates. The slot's inventory exists only inside
 * this handler, so method_7595 hands its stack back when the menu closes. method_7597 keeps the
 * menu usable only while the player holds a converter.
 */
package com.example.tudursvehiclemod.screen;

import com.example.tudursvehiclemod.item.VehicleConverterTarget;
import com.example.tudursvehiclemod.item.VehicleConverterTargets;
import com.example.tudursvehiclemod.registry.ModItems;
import com.example.tudursvehiclemod.registry.ModScreenHandlers;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

/**
 * The vehicle converter: the arrows pick a target from VehicleConverterTargets and confirm turns
 * the stack in the one slot into the selected target's item (same count; the old stack's data,
 * such as a stick's binding or a book's route, is dropped). Only stacks that are themselves a
 * target's item are accepted, so the converter changes one kind of the mod's drone gear into
 * another and never makes items out of anything else. Reading of the names: the mod has no vehicle
 * items, so a "category" (getSelectedCategoryIndex) is one of these targets, shown by its
 * translationKey, and "vehicle" names the gear's use with vehicles, not what goes in the slot.
 */
public class VehicleConverterScreenHandler extends class_1703 {
    /**
     * These are the ids method_7604 receives; any other id, such as 3, is refused.
     */
    private static final int BUTTON_PREVIOUS = 0;
    private static final int BUTTON_NEXT = 1;
    private static final int BUTTON_CONFIRM = 2;

    private final class_1263 inventory = new class_1277(1);
    // Index 0 holds the selected target; property delegates are synced to the client's handler.
    private final class_3913 properties = new class_3919(1);

    public VehicleConverterScreenHandler(int syncId, class_1661 playerInventory) {
        super(ModScreenHandlers.VEHICLE_CONVERTER, syncId);
        // Slot 0 sits at (80, 35) and takes only target items; method_7601 repeats the same check
        // before moving a stack in.
        this.method_7621(new class_1735(inventory, 0, 80, 35) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return VehicleConverterTargets.isTargetItem(stack.method_7909());
            }
        });
        // Player indices 9-35 form the main grid at y = 84, the hotbar 0-8 sits at y = 142.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Example: row 1, column 2 is player index 2 + 9 + 9 = 20, drawn at x 44, y 102.
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
        }
        this.method_17360(properties);
    }

    /**
     * The index starts at 0, and on the client it reads the value synced from the server's
     * handler.
     */
    public int getSelectedCategoryIndex() {
        return properties.method_17390(0);
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        int count = VehicleConverterTargets.size();
        switch (id) {
            // Both arrows wrap around the list.
            case BUTTON_PREVIOUS -> properties.method_17391(0, Math.floorMod(getSelectedCategoryIndex() - 1, count));
            case BUTTON_NEXT -> properties.method_17391(0, Math.floorMod(getSelectedCategoryIndex() + 1, count));
            case BUTTON_CONFIRM -> {
                // A conversion that does nothing is reported as a refused click, and no update is
                // sent.
                if (!convert()) {
                    return false;
                }
            }
            default -> {
                return false;
            }
        }
        // The new index or slot stack goes out to the client before the click counts as done.
        this.method_7623();
        return true;
    }

    /** Replaces the slot's stack with the selected target's item; false when there is nothing to convert. */
    private boolean convert() {
        // A null target counts as nothing to convert.
        VehicleConverterTarget target = VehicleConverterTargets.byIndex(getSelectedCategoryIndex());
        class_1799 stack = inventory.method_5438(0);
        // The item check repeats the slot's filter, so only a target item is ever replaced,
        // however the stack got into the slot.
        if (target == null || stack.method_7960() || !VehicleConverterTargets.isTargetItem(stack.method_7909())) {
            return false;
        }
        class_1792 item = target.item().get();
        // Converting into the item already in the slot is refused, for example a stick while the
        // stick is selected.
        if (stack.method_31574(item)) {
            return false;
        }
        // Example: one control stick becomes a route book with count 1; only the item and the
        // count carry over.
        inventory.method_5447(0, new class_1799(item, stack.method_7947()));
        inventory.method_5431();
        return true;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Open only while the player still carries a converter.
        return player.method_31548().method_18861(ModItems.VEHICLE_CONVERTER) > 0;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Slot indices: 0 is the converter slot and 1 to 36 are the player's; an empty or missing
        // source moves nothing.
        class_1735 source = this.field_7761.get(slot);
        if (source == null || !source.method_7681()) {
            return class_1799.field_8037;
        }
        class_1799 sourceStack = source.method_7677();
        class_1799 original = sourceStack.method_7972();
        // Slot 0 is the converter's; 1 to the end are the player's.
        if (slot == 0) {
            // Moves out of the converter into the player's slots, trying from the last slot
            // backwards.
            if (!this.method_7616(sourceStack, 1, this.field_7761.size(), true)) {
                return class_1799.field_8037;
            }
        } else if (!VehicleConverterTargets.isTargetItem(sourceStack.method_7909())
                || !this.method_7616(sourceStack, 0, 1, false)) {
            return class_1799.field_8037;
        }
        // An emptied source gets a fresh empty stack; otherwise it is only marked changed.
        if (sourceStack.method_7960()) {
            source.method_53512(class_1799.field_8037);
        } else {
            source.method_7668();
        }
        // The copy taken before the move tells the caller that something moved, while the empty
        // stack returned earlier stops it.
        return original;
    }

    @Override
    public void method_7595(class_1657 player) {
        // super runs first; then the slot's stack is returned to the player.
        super.method_7595(player);
        // The slot is not stored anywhere, so its stack goes back to the player.
        this.method_7607(player, inventory);
    }
}
