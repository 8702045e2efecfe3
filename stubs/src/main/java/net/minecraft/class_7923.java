// Stand-in for Minecraft: Registries (the game's static registries).
package net.minecraft;

public final class class_7923 {
    /**
     * Empty apart from the one item below, unlike Minecraft, whose bootstrap fills every registry
     * with all vanilla entries.
     */
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(class_7924.field_41255);
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>(class_7924.field_41207);
    public static final class_2378<class_9331<?>> field_49658 = new class_2378<>(class_7924.field_49659);

    // The vanilla item the mod names by id (the status effect repair item), as the game's bootstrap registers it.
    static {
        class_2378.method_10230(field_41178, class_2960.method_60655("minecraft", "iron_ingot"), new class_1792(new class_1792.class_1793()));
    }
}
