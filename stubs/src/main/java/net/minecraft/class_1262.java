// Stand-in for Minecraft: Inventories (stack list helpers and their saving).
package net.minecraft;

import java.util.List;

public final class class_1262 {
    public static class_1799 method_5430(List<class_1799> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).method_7960() && amount > 0
                ? stacks.get(slot).method_7971(amount) : class_1799.field_8037;
    }

    public static class_1799 method_5428(List<class_1799> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, class_1799.field_8037) : class_1799.field_8037;
    }

    /** Reads the "Items" list (Slot, id, count entries) into the stacks. */
    public static void method_5429(class_11368 view, class_2371<class_1799> stacks) {
        class_2499 items = view.nbt().method_68569("Items");
        for (int i = 0; i < items.size(); i++) {
            class_2487 entry = items.method_68582(i);
            int slot = entry.method_68083("Slot", -1);
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, class_1799.fromNbt(entry));
        }
    }

    /** Writes the non-empty stacks as the "Items" list. */
    public static void method_5426(class_11372 view, class_2371<class_1799> stacks) {
        class_2499 items = new class_2499();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).method_7960()) continue;
            class_2487 entry = stacks.get(i).toNbt();
            entry.method_10569("Slot", i);
            items.add(entry);
        }
        // Nothing is written when every stack is empty; Minecraft's two-argument form writes an
        // empty Items list in that case.
        if (!items.isEmpty()) view.nbt().method_10566("Items", items);
    }
}
