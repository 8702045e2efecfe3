// Stand-in for Minecraft: DefaultAttributeRegistry (default attributes per living entity type).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new ConcurrentHashMap<>();

    // Stand-in-own: what FabricDefaultAttributeRegistry.register stores.
    public static void register(class_1299<? extends class_1309> type, class_5132 container) {
        DEFAULTS.put(type, container);
    }

    /** The type's default attributes; players get theirs built in. */
    public static class_5132 method_26873(class_1299<? extends class_1309> type) {
        if (type == class_1299.field_6097) return DEFAULTS.computeIfAbsent(type, t -> class_1657.method_7354().method_26866());
        class_5132 container = DEFAULTS.get(type);
        if (container == null) throw new IllegalStateException("No default attributes registered for " + type);
        return container;
    }
}
