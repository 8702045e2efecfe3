// Stand-in for Minecraft: EntityModel (a model part tree posed from a render state).
package net.minecraft;

import java.util.function.Function;

public abstract class class_583<S extends class_10017> {
    protected final class_630 field_52908;
    private final Function<class_2960, class_1921> layerFactory;

    protected class_583(class_630 root) {
        this(root, texture -> class_1921.of("entity_cutout_no_cull", texture));
    }

    protected class_583(class_630 root, Function<class_2960, class_1921> layerFactory) {
        this.field_52908 = root;
        this.layerFactory = layerFactory;
    }

    // setAngles: poses the parts from the state.
    public void method_2819(S state) {
        field_52908.resetTransforms();
    }

    public final class_1921 method_23500(class_2960 texture) {
        return layerFactory.apply(texture);
    }

    public final void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        field_52908.method_22699(matrices, vertices, light, overlay, color);
    }
}
