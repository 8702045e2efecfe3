// Stand-in for Minecraft: FlyingItemEntityRenderer (a camera-facing quad for the entity's item).
package net.minecraft;

public class class_953<T extends class_1297 & class_3856> extends class_897<T, class_10072> {
    private final float scale;

    public class_953(class_5617.class_5618 context) {
        this(context, 1.0F);
    }

    public class_953(class_5617.class_5618 context, float scale) {
        super(context);
        this.scale = scale;
    }

    @Override
    public class_10072 method_55269() {
        return new class_10072();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
        method_62548((T) entity, (class_10072) state, tickProgress);
    }

    public void method_62548(T entity, class_10072 state, float tickProgress) {
        super.method_62354(entity, state, tickProgress);
        state.item = entity.method_7495();
    }

    @Override
    public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        method_62550((class_10072) state, matrices, queue, cameraState);
    }

    // render: the item as a half-block quad facing the camera, bound to the item's id.
    public void method_62550(class_10072 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        if (!state.item.method_7960()) {
            matrices.method_22903();
            matrices.method_22905(scale, scale, scale);
            matrices.method_22907(cameraState.field_63081);
            // Binds a layer named by the item's registry id and draws one flat quad, unlike
            // Minecraft, which renders the item's own model through its item render state.
            class_1921 layer = class_1921.of("item", class_7923.field_41178.method_10221(state.item.method_7909()));
            int light = state.field_61820;
            queue.method_73483(matrices, layer, (pose, consumer) -> {
                org.joml.Matrix4f m = pose.method_23761();
                float[][] corners = {{-0.25F, -0.25F, 0, 1}, {0.25F, -0.25F, 1, 1}, {0.25F, 0.25F, 1, 0}, {-0.25F, 0.25F, 0, 0}};
                for (float[] c : corners) {
                    org.joml.Vector3f p = m.transformPosition(c[0], c[1], 0.0F, new org.joml.Vector3f());
                    consumer.method_23919(p.x, p.y, p.z, 0xFFFFFFFF, c[2], c[3], class_4608.field_21444, light, 0.0F, 0.0F, 1.0F);
                }
            });
            matrices.method_22909();
        }
        super.method_3936(state, matrices, queue, cameraState);
    }
}
