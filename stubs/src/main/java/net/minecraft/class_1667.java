// Stand-in for Minecraft: ArrowEntity (a plain projectile that falls a little faster than the base one).
package net.minecraft;

public class class_1667 extends class_1676 {
    public class_1667(class_1299<? extends class_1667> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected double method_7490() {
        return 0.05;
    }

    /**
     * Minecraft tracks the arrow's potion color here; this stub registers nothing.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // The stand-in tracks nothing for arrows.
    }

    /** An arrow in flight takes no damage. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }
}
