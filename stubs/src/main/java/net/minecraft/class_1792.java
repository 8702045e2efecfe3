// Stand-in for Minecraft: Item (and its settings / tooltip context).
package net.minecraft;

import java.util.function.Consumer;

public class class_1792 {
    static final class_1792 AIR = new class_1792(new class_1793());

    private final int maxCount;
    private final class_5321<class_1792> key;
    private final boolean blockPrefix;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.key = settings.key;
        this.blockPrefix = settings.blockPrefix;
    }

    int maxCount() {
        return maxCount;
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /**
     * This stub always passes, unlike Minecraft, which eats or equips stacks that carry those
     * components.
     */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_67187(class_1799 stack, class_9635 context, class_10712 displayComponent, Consumer<class_2561> textConsumer, class_1836 type) {
        // Plain items add no tooltip lines.
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    public String method_7876() {
        // With no key set, this stub reads the id from the item registry, whereas Minecraft throws
        // when an item's settings lack an id.
        class_2960 id = key != null ? key.method_29177() : class_7923.field_41178.method_10221(this);
        return id == null ? "item.minecraft.air" : (blockPrefix ? "block." : "item.") + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(method_7876());
    }

    public static class class_1793 {
        private int maxCount = 64;
        private class_5321<class_1792> key;
        private boolean blockPrefix;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** Translation key "block.<ns>.<path>" instead of "item...", as block items have. */
        public class_1793 method_63685() {
            this.blockPrefix = true;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }
    }

    public interface class_9635 {
    }
}
