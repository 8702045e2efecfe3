// Stand-in for Minecraft: Camera (position and rotation placed from the focused entity each frame).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 field_18712 = class_243.field_1353;
    private final Quaternionf field_21518 = new Quaternionf();
    private float field_18718;
    private float field_18717;
    private boolean field_18719;

    // update: first-person eye position and look, or pulled back up to 4 blocks (clipped by blocks) in third person.
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickProgress) {
        this.field_18719 = thirdPerson;
        method_19325(focusedEntity.method_5705(tickProgress), focusedEntity.method_5695(tickProgress));
        method_19322(focusedEntity.method_30950(tickProgress).method_1031(0.0, focusedEntity.method_5751(), 0.0));
        if (thirdPerson) {
            if (inverseView) method_19325(field_18718 + 180.0F, -field_18717);
            Vector3f back = field_21518.transform(new Vector3f(0.0F, 0.0F, 1.0F));
            class_243 eye = field_18712;
            class_243 target = eye.method_1031(back.x * 4.0, back.y * 4.0, back.z * 4.0);
            // A single ray from the eye is cast here. Minecraft casts several slightly offset
            // rays, keeps the shortest distance, and scales the 4 blocks with the entity.
            class_3965 hit = area.method_17742(new class_3959(eye, target, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, focusedEntity));
            double distance = hit.method_17783() == class_239.class_240.field_1332
                    ? Math.max(0.0, eye.method_1022(hit.method_17784()) - 0.1) : 4.0;
            method_19322(eye.method_1031(back.x * distance, back.y * distance, back.z * distance));
        }
    }

    // setRotation: yaw / pitch in degrees; local +Z points back toward the viewer.
    protected void method_19325(float yaw, float pitch) {
        this.field_18718 = yaw;
        this.field_18717 = pitch;
        field_21518.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) Math.toRadians(-pitch), 0.0F);
    }

    protected void method_19322(class_243 pos) {
        this.field_18712 = pos;
    }

    public class_243 method_71156() {
        return field_18712;
    }

    public Quaternionf method_23767() {
        return field_21518;
    }
}
