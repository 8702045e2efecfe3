// Stand-in for Minecraft: RaycastContext (segment, shape type, fluid handling, entity).
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        // The entity is ignored here; Minecraft uses it for collision shapes that depend on the
        // entity.
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    public class_243 method_17750() {
        return start;
    }

    public class_243 method_17747() {
        return end;
    }

    /** Whether the ray stops at this state: a solid block, or a fluid when fluids count. */
    boolean hits(class_2680 state) {
        if (state.method_26215()) return false;
        if (!state.method_26227().method_15769()) return fluidHandling != class_242.field_1348;
        return state.collides() || shapeType != class_3960.field_17558;
    }

    public enum class_3960 {
        field_17558, // collider
        field_23142  // visual
    }

    public enum class_242 {
        field_1348, // none
        field_1345  // any
    }
}
