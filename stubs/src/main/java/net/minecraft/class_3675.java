// Stand-in for Minecraft: InputUtil (key kinds and keys by code).
package net.minecraft;

public final class class_3675 {
    // Type: keyboard key, scancode or mouse button.
    public enum class_307 {
        field_1668;
    }
}
