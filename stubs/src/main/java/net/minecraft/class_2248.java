// Stand-in for Minecraft: Block (one state per block in the stand-in).
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public class class_2248 extends class_4970 {
    public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);

    /**
     * Each block has exactly one state here, unlike Minecraft, which builds one state for each
     * combination of the block's properties.
     */
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
    }

    /** A codec rebuilding the block from (default) settings. */
    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_4970.class_2251.method_9637()));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public float method_9520() {
        return settings.resistance;
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
        // Plain blocks keep nothing from the placer or the stack.
    }

    @Override
    public String toString() {
        class_2960 id = settings.key != null ? settings.key.method_29177() : class_7923.field_41175.method_10221(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
