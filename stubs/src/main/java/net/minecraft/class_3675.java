// Stand-in for Minecraft: InputUtil (key kinds and keys by code).
package net.minecraft;

public final class class_3675 {
    // Type: keyboard key, scancode or mouse button.
    public enum class_307 {
        field_1668, field_1671, field_1672;

        // createFromCode.
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    // Key: a kind plus its code.
    public record class_306(class_307 type, int code) {
        public int method_1444() {
            return code;
        }
    }
}
