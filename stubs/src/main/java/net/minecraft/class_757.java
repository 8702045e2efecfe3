// Stand-in for Minecraft: GameRenderer (owns the camera; far plane from the view distance).
package net.minecraft;

public class class_757 {
    private final class_4184 field_18765 = new class_4184();
    // View distance in blocks (12 chunks).
    private final float field_4025 = 12 * 16;

    public class_4184 method_19418() {
        return field_18765;
    }

    // getFarPlaneDistance: four times the view distance.
    public float method_32796() {
        return field_4025 * 4.0F;
    }
}
