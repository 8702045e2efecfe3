// Stand-in for Minecraft: EntityDimensions (the width and height an entity's box is built from).
package net.minecraft;

public final class class_4048 {
    final float width;
    final float height;

    private class_4048(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Dimensions that change with the entity (recalculated by the entity, not fixed by its type). */
    public static class_4048 method_18384(float width, float height) {
        return new class_4048(width, height);
    }
}
