// Stand-in for Minecraft: BlockState (a block's only state here).
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        // True only for the one block compared here; the game's state counts every block whose
        // settings mark it as air, cave air included.
        return block == class_2246.field_10124;
    }

    public class_3610 method_26227() {
        return block.settings.liquid ? class_3610.WATER : class_3610.EMPTY;
    }

    /** Whether entities collide with the block (a full cube). */
    boolean collides() {
        return block.settings.collidable;
    }

    public class_1269 method_55781(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
        return block.method_55765(stack, this, world, hit.method_17777(), player, hand, hit);
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
