// Stand-in for Minecraft: DataTracker (an entity's tracked values, which the host sends to clients when they change).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    // Last key index taken per entity class; a subclass numbers on from its nearest superclass.
    private static final Map<Class<?>, Integer> LAST_INDEX = new HashMap<>();

    private final class_1297 entity;
    private final Entry<?>[] entries;

    private class_2945(class_1297 entity, Entry<?>[] entries) {
        this.entity = entity;
        this.entries = entries;
    }

    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        int last = -1;
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            Integer taken = LAST_INDEX.get(c);
            if (taken != null) {
                last = taken;
                break;
            }
        }
        // No upper bound on the index here, and the handler is never checked; the game throws for
        // ids above 254 and for a handler that is not registered.
        LAST_INDEX.put(entityClass, last + 1);
        return new class_2940<>(last + 1);
    }

    @SuppressWarnings("unchecked")
    private <T> Entry<T> entry(class_2940<T> key) {
        Entry<?> entry = key.index < entries.length ? entries[key.index] : null;
        if (entry == null || entry.key != key) throw new IllegalArgumentException("Unknown tracked data key " + key.index + " for " + entity);
        return (Entry<T>) entry;
    }

    public <T> T method_12789(class_2940<T> key) {
        return entry(key).value;
    }

    /** A changed value is marked for sending and reported to the entity. */
    public <T> void method_12778(class_2940<T> key, T value) {
        Entry<T> entry = entry(key);
        if (Objects.equals(entry.value, value)) return;
        entry.value = value;
        entry.dirty = true;
        entity.method_5674(key);
    }

    // Stand-in-own: the entries changed since the last call, as the host packs them for an update.
    public List<Value> dirtyValues() {
        List<Value> values = new ArrayList<>();
        for (Entry<?> entry : entries) {
            if (entry != null && entry.dirty) {
                entry.dirty = false;
                values.add(new Value(entry.key, entry.value));
            }
        }
        return values;
    }

    // Stand-in-own: the entries that differ from their initial values, as the host sends them with a spawn.
    public List<Value> changedValues() {
        List<Value> values = new ArrayList<>();
        for (Entry<?> entry : entries) {
            if (entry != null && !Objects.equals(entry.value, entry.initial)) values.add(new Value(entry.key, entry.value));
        }
        return values;
    }

    // Stand-in-own: a client copy takes the values it is sent, each reported to the entity.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void receive(List<Value> values) {
        for (Value value : values) {
            Entry entry = entry(value.key());
            entry.value = value.value();
            entity.method_5674(value.key());
        }
    }

    // Stand-in-own: one tracked value as it travels to a client (values are immutable).
    public record Value(class_2940<?> key, Object value) {
    }

    private static final class Entry<T> {
        private final class_2940<T> key;
        private final T initial;
        private T value;
        private boolean dirty;

        private Entry(class_2940<T> key, T value) {
            this.key = key;
            this.initial = value;
            this.value = value;
        }
    }

    /** Collects an entity's entries while it declares them. */
    public static class class_9222 {
        private final class_1297 entity;
        private final List<Entry<?>> entries = new ArrayList<>();

        public class_9222(class_1297 entity) {
            this.entity = entity;
        }

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            while (entries.size() <= key.index) entries.add(null);
            // A repeated index silently replaces the earlier entry here; the game's builder throws
            // on a duplicate id.
            entries.set(key.index, new Entry<>(key, value));
            return this;
        }

        public class_2945 method_56911() {
            // Gaps stay as null slots here and fail only when such a key is used; the game's build
            // throws if any id up to the last one has no entry.
            return new class_2945(entity, entries.toArray(new Entry<?>[0]));
        }
    }
}
