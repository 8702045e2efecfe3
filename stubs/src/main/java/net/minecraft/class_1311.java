// Stand-in for Minecraft: SpawnGroup.
package net.minecraft;

public enum class_1311 {
    field_6302, // monster
    field_6294, // creature
    field_17715 // misc
}
