// Stand-in for Minecraft: ItemStack (item, count, data components).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1792.AIR : item;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1792.AIR || count <= 0;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public int method_7914() {
        // Read from the item alone; Minecraft reads the stack's max stack size component, so a
        // per-stack value set through method_57379 has no effect here.
        return method_7960() ? 64 : item.maxCount();
    }

    /** Takes up to amount items off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = copyWithCount(taken);
        method_7934(taken);
        return split;
    }

    public class_1799 method_7972() {
        return copyWithCount(method_7947());
    }

    private class_1799 copyWithCount(int newCount) {
        if (method_7960() || newCount <= 0) return field_8037;
        class_1799 copy = new class_1799(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public boolean method_57826(class_9331<?> type) {
        // Only components set on this stack are seen, while Minecraft also reports the item's
        // default components.
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || (a.method_7947() == b.method_7947() && method_31577(a, b));
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && a.components.equals(b.components);
    }

    // Stand-in-own: the stack as NBT (id, count, components as JSON through their codecs).
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(method_7909())));
        nbt.method_10569("count", method_7947());
        class_2487 saved = new class_2487();
        for (Map.Entry<class_9331<?>, Object> entry : components.entrySet()) {
            String json = encode(entry.getKey(), entry.getValue());
            if (json != null) saved.method_10582(String.valueOf(class_7923.field_49658.method_10221(entry.getKey())), json);
        }
        if (!saved.method_10541().isEmpty()) nbt.method_10566("components", saved);
        return nbt;
    }

    @SuppressWarnings("unchecked")
    private static <T> String encode(class_9331<T> type, Object value) {
        Codec<T> codec = type.method_57875();
        if (codec == null) return null;
        return codec.encodeStart(JsonOps.INSTANCE, (T) value).result().map(JsonElement::toString).orElse(null);
    }

    // Stand-in-own: a stack read back from toNbt's form (empty for unknown items).
    public static class_1799 fromNbt(class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_68564("id", ""));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null) return field_8037;
        class_1799 stack = new class_1799(item, nbt.method_68083("count", 1));
        if (nbt.method_10580("components") instanceof class_2487 saved) {
            for (String key : saved.method_10541()) {
                class_2960 typeId = class_2960.method_12829(key);
                class_9331<?> type = typeId == null ? null : class_7923.field_49658.method_10223(typeId);
                if (type != null && type.method_57875() != null) stack.decode(type, saved.method_68564(key, ""));
            }
        }
        return stack;
    }

    private <T> void decode(class_9331<T> type, String json) {
        type.method_57875().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result().ifPresent(value -> components.put(type, value));
    }

    @Override
    public String toString() {
        return method_7947() + " " + (method_7960() ? "air" : Objects.toString(class_7923.field_41178.method_10221(item), "item"));
    }
}
