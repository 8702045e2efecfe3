// Stand-in for Minecraft: ModelTransform (pivot and rotation of a model part).
package net.minecraft;

public record class_5603(float comp_3603, float comp_3604, float comp_3605, float comp_3606, float comp_3607, float comp_3608) {
    public static final class_5603 field_27701 = method_32090(0.0F, 0.0F, 0.0F);

    public static class_5603 method_32090(float pivotX, float pivotY, float pivotZ) {
        return new class_5603(pivotX, pivotY, pivotZ, 0.0F, 0.0F, 0.0F);
    }

    public static class_5603 method_32091(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
        return new class_5603(pivotX, pivotY, pivotZ, pitch, yaw, roll);
    }
}
