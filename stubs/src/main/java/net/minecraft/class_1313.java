// Stand-in for Minecraft: MovementType.
package net.minecraft;

public enum class_1313 {
    field_6308 // self
}
