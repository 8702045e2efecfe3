// Stand-in for Minecraft: Hand.
package net.minecraft;

public enum class_1268 {
    /**
     * Minecraft also has the off hand.
     */
    field_5808  // main hand
}
