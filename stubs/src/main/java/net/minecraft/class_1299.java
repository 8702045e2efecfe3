// Stand-in for Minecraft: EntityType (factory, spawn group, dimensions, tracking range).
package net.minecraft;

public class class_1299<T extends class_1297> {
    /**
     * Neither type sets an eye height, so eyes sit at 85% of the height: 1.53 for the player and
     * 0.425 for the arrow, where Minecraft sets 1.62 and 0.13.
     */
    public static final class_1299<class_1657> field_6097 = class_1300.<class_1657>method_5903(null, class_1311.field_17715)
            .method_17687(0.6F, 1.8F).method_27299(32).method_27300(2)
            .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("minecraft", "player")));
    public static final class_1299<class_1667> field_6122 = class_1300.<class_1667>method_5903(class_1667::new, class_1311.field_17715)
            .method_17687(0.5F, 0.5F).method_27299(4).method_27300(20)
            .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("minecraft", "arrow")));

    private final class_4049<T> factory;
    private final float width;
    private final float height;
    private final int trackingRange;
    private final class_5321<class_1299<?>> key;

    private class_1299(class_4049<T> factory, class_1311 spawnGroup, float width, float height, int trackingRange, int trackingInterval, class_5321<class_1299<?>> key) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
        this.key = key;
    }

    /** A new entity of this type in the world, or null when the type cannot be created (players). */
    public T method_5883(class_1937 world, class_3730 reason) {
        // No feature-flag check is made; Minecraft returns null when the type is not enabled in
        // the world.
        return factory == null ? null : factory.create(this, world);
    }

    /** Tracking range in chunks. */
    public int method_18387() {
        return trackingRange;
    }

    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }

    @Override
    public String toString() {
        return key == null ? "entity_type" : key.toString();
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private float width = 0.6F;
        private float height = 1.8F;
        private int trackingRange = 5;
        private int trackingInterval = 3;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_27299(int range) {
            this.trackingRange = range;
            return this;
        }

        public class_1300<T> method_27300(int interval) {
            this.trackingInterval = interval;
            return this;
        }

        public class_1299<T> method_5905(class_5321<class_1299<?>> key) {
            return new class_1299<>(factory, spawnGroup, width, height, trackingRange, trackingInterval, key);
        }
    }
}
