// Stand-in for Minecraft: PlayerScreenHandler (the player's own menu with its 2x2 crafting grid).
package net.minecraft;

public class class_1723 extends class_1703 {
    private final class_1277 craftingInput = new class_1277(4);
    private final class_1661 inventory;

    public class_1723(class_1661 inventory) {
        super(null, 0);
        this.inventory = inventory;
        // Only the grid (0–3) and 36 inventory slots (hotbar at 4–12) exist; Minecraft's menu also
        // has result, armor and off-hand slots, in another order.
        for (int i = 0; i < 4; i++) method_7621(new class_1735(craftingInput, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 36; i++) method_7621(new class_1735(inventory, i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    public class_1263 method_29281() {
        return craftingInput;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return player.method_31548() == inventory;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        class_1735 source = field_7761.get(slot);
        if (!source.method_7681()) return class_1799.field_8037;
        class_1799 stack = source.method_7677();
        class_1799 original = stack.method_7972();
        // Crafting grid to the inventory; hotbar and main inventory to each other.
        boolean moved = slot < 4 ? method_7616(stack, 4, 40, false)
                : slot < 13 ? method_7616(stack, 13, 40, false) : method_7616(stack, 4, 13, false);
        if (!moved) return class_1799.field_8037;
        if (stack.method_7960()) source.method_53512(class_1799.field_8037);
        else source.method_7668();
        return original;
    }
}
