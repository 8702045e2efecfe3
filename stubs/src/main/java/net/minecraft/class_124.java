// Stand-in for Minecraft: Formatting (chat colours).
package net.minecraft;

public enum class_124 {
    field_1065("GOLD"),
    field_1080("GRAY"),
    field_1063("DARK_GRAY"),
    field_1061("RED"),
    field_1054("YELLOW");

    private final String name;

    class_124(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Gives the name; Minecraft gives the formatting code instead.
        return name;
    }
}
