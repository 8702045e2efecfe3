// Stand-in for Minecraft: DataTracker (the entity's synced data; here only its builder hook).
package net.minecraft;

public class class_9222 {
    private class_9222(class_1297 entity) {
    }

    public static class class_9223 {
        private final class_1297 entity;

        public class_9223(class_1297 entity) {
            this.entity = entity;
        }

        public class_9222 method_56911() {
            return new class_9222(entity);
        }
    }
}
