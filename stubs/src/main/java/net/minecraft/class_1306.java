// Stand-in for Minecraft: Arm.
package net.minecraft;

public enum class_1306 {
    /**
     * Minecraft also has the left arm.
     */
    field_6183  // right
}
