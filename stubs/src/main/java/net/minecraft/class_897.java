// Stand-in for Minecraft: EntityRenderer (extracts a render state and submits it; nothing is drawn).
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
    }

    public abstract S method_55269();

    // shouldRender: the bounding box grown by 0.5 must be in the frustum.
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        // Only the frustum test is made, unlike Minecraft, which first rejects an entity beyond
        // its render distance and never culls one that ignores the frustum.
        return frustum.method_23093(entity.method_5829().method_1014(0.5));
    }

    // getAndUpdateRenderState: a fresh state filled for this frame.
    public final S method_62425(T entity, float tickProgress) {
        S state = method_55269();
        method_62354(entity, state, tickProgress);
        return state;
    }

    // updateRenderState, with erased parameter types (subclasses bridge to their typed fill).
    @SuppressWarnings("unchecked")
    public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
        class_243 pos = entity.method_30950(tickProgress);
        state.field_53325 = pos.field_1352;
        state.field_53326 = pos.field_1351;
        state.field_53327 = pos.field_1350;
        class_2338 blockPos = entity.method_24515();
        state.field_61820 = class_765.method_23687(method_24087((T) entity, blockPos), method_27950((T) entity, blockPos));
        class_310 client = class_310.method_1551();
        double distanceSq = entity.method_5707(client.field_1773.method_19418().method_71156());
        state.field_53337 = method_3921(entity, distanceSq) ? entity.method_5797() : null;
        state.field_61822 = method_55831(state);
        state.field_61823.clear();
        if (state.field_61822 > 0.0F) {
            state.field_61823.add(new class_10017.ShadowPiece(pos.field_1352, pos.field_1351, pos.field_1350, state.field_61822));
        }
    }

    // hasLabel (erased): a visible custom name.
    protected boolean method_3921(class_1297 entity, double distanceSquared) {
        return entity.method_5807() && entity.method_5797() != null;
    }

    // getShadowRadius (erased).
    protected float method_55831(class_10017 state) {
        return field_4673;
    }

    // getBlockLight: the block part of the world's packed light at pos.
    protected int method_24087(T entity, class_2338 pos) {
        // Fire doesn't raise this to 15 here, unlike Minecraft, where a burning entity always gets
        // full block light.
        return class_765.method_24186(class_761.method_23794(entity.method_73183(), pos));
    }

    // getSkyLight: the sky part of the world's packed light at pos.
    protected int method_27950(T entity, class_2338 pos) {
        return class_765.method_24187(class_761.method_23794(entity.method_73183(), pos));
    }

    // render (erased): submits the name label when the state carries one.
    public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        if (state.field_53337 != null) {
            queue.labels.add(new class_11659.Label(state.field_53337, state.field_53325, state.field_53326, state.field_53327));
        }
    }
}
