// Stand-in for Minecraft: LivingEntityRenderer (poses the entity model and submits it with the state's texture).
package net.minecraft;

public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>> extends class_897<T, S> {
    protected M field_4737;

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    public abstract class_2960 method_3885(S state);

    @Override
    @SuppressWarnings("unchecked")
    public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
        method_62355((T) entity, (S) state, tickProgress);
    }

    // updateRenderState for living entities: the base fill plus body yaw, relative head yaw and pitch.
    public void method_62355(T entity, S state, float tickProgress) {
        super.method_62354(entity, state, tickProgress);
        state.field_53446 = entity.method_5705(tickProgress);
        state.field_53447 = class_3532.method_15393(entity.method_5791() - state.field_53446);
        state.field_53448 = entity.method_5695(tickProgress);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean method_3921(class_1297 entity, double distanceSquared) {
        return method_4055((T) entity, distanceSquared);
    }

    // hasLabel for living entities: invisible ones never show a name.
    protected boolean method_4055(T entity, double distanceSquared) {
        return !entity.method_5767() && super.method_3921(entity, distanceSquared);
    }

    @Override
    protected float method_55831(class_10017 state) {
        return method_55832((class_10042) state);
    }

    // getShadowRadius for living entities: scaled with the entity.
    protected float method_55832(class_10042 state) {
        return super.method_55831(state) * state.field_53453;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        S living = (S) state;
        matrices.method_22903();
        // Faces the body yaw, flips the model's Y-down space and lifts it by the model's 1.5-block origin.
        matrices.method_22907(new org.joml.Quaternionf().rotationY((float) Math.toRadians(180.0F - living.field_53446)));
        matrices.method_22905(-living.field_53453, -living.field_53453, living.field_53453);
        matrices.method_22904(0.0, -1.501, 0.0);
        field_4737.method_2819(living);
        // Always draws with the default overlay, an opaque white tint and no feature layers,
        // unlike Minecraft, which tints hurt or dying entities and also renders its feature
        // renderers.
        class_1921 layer = field_4737.method_23500(method_3885(living));
        // The queue runs the callback at once, so the model renders through the current pose.
        queue.method_73483(matrices, layer, (pose, consumer) ->
                field_4737.method_60879(matrices, consumer, living.field_61820, class_4608.field_21444, 0xFFFFFFFF));
        matrices.method_22909();
        super.method_3936(state, matrices, queue, cameraState);
    }
}
