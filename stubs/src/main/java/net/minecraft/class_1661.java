// Stand-in for Minecraft: PlayerInventory (36 main slots, 4 armor, off hand).
package net.minecraft;

import java.util.function.Predicate;

public class class_1661 implements class_1263 {
    static final int ARMOR_START = 36;
    static final int OFF_HAND_SLOT = 40;

    public final class_1657 field_7546;
    private final class_2371<class_1799> stacks = class_2371.method_10213(41, class_1799.field_8037);
    private int selectedSlot;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public class_1799 method_7391() {
        return stacks.get(selectedSlot);
    }

    /** How many of the item the whole inventory holds. */
    public int method_18861(class_1792 item) {
        int count = 0;
        for (class_1799 stack : stacks) if (stack.method_31574(item)) count += stack.method_7947();
        return count;
    }

    /** Removes up to maxCount matching items (0 = only count them) from here and the crafting grid. */
    public int method_29280(Predicate<class_1799> predicate, int maxCount, class_1263 craftingInventory) {
        int removed = removeMatching(this, predicate, maxCount);
        if (craftingInventory != null) removed += removeMatching(craftingInventory, predicate, maxCount - removed);
        return removed;
    }

    private static int removeMatching(class_1263 inventory, Predicate<class_1799> predicate, int maxCount) {
        int removed = 0;
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960() || !predicate.test(stack)) continue;
            if (maxCount == 0) {
                removed += stack.method_7947();
                continue;
            }
            int take = Math.min(maxCount - removed, stack.method_7947());
            if (take <= 0) break;
            stack.method_7934(take);
            removed += take;
            if (stack.method_7960()) inventory.method_5447(i, class_1799.field_8037);
        }
        return removed;
    }

    /** Puts the stack into matching stacks first, then empty main slots; what doesn't fit stays in it. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Matching stacks are filled in plain slot order, without first trying the selected slot
        // and off hand as Minecraft does, and an empty slot takes the whole remaining count, even
        // past the item's max count.
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < ARMOR_START && !stack.method_7960(); i++) {
                class_1799 present = stacks.get(i);
                if (pass == 0 && !present.method_7960() && class_1799.method_31577(present, stack)) {
                    int move = Math.min(stack.method_7947(), present.method_7914() - present.method_7947());
                    present.method_7933(move);
                    stack.method_7934(move);
                } else if (pass == 1 && present.method_7960()) {
                    stacks.set(i, stack.method_7971(stack.method_7947()));
                }
            }
        }
        return stack.method_7960();
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : stacks) if (!stack.method_7960()) return false;
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return class_1262.method_5430(stacks, slot, amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1262.method_5428(stacks, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
    }

    /**
     * Minecraft counts a change here; this stub records none.
     */
    @Override
    public void method_5431() {
        // Player inventories are saved with the player; nothing to flag.
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return player == field_7546 && !player.method_31481();
    }

    @Override
    public void method_5448() {
        stacks.clear();
    }
}
