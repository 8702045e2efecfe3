// Stand-in for Minecraft: HandledScreens (screen factories by screen handler type).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        if (PROVIDERS.putIfAbsent(type, provider) != null) {
            throw new IllegalStateException("Duplicate registration for " + class_7923.field_41187.method_10221(type));
        }
    }

    // Stand-in-own: the screen factory registered for a handler type (null when none).
    @SuppressWarnings("unchecked")
    public static <T extends class_1703> class_3930<T, ?> provider(class_3917<T> type) {
        return (class_3930<T, ?>) PROVIDERS.get(type);
    }

    // open: the client creates its handler for the sync id, makes it the player's current one and shows its screen.
    public static <T extends class_1703> void method_17541(class_3917<T> type, class_310 client, int syncId, class_2561 title) {
        class_3930<T, ?> provider = provider(type);
        // A missing factory returns silently here, whereas Minecraft logs a warning.
        if (provider == null || client.field_1724 == null) return;
        class_1661 inventory = client.field_1724.method_31548();
        T handler = type.method_17390(syncId, inventory);
        client.field_1724.field_7512 = handler;
        client.method_1507(provider.create(handler, inventory, title));
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
