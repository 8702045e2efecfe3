// Stand-in for Minecraft: EntityPose (only the standing pose: the stand-in's entities have no other).
package net.minecraft;

public enum class_4050 {
    field_18076 // standing
}
