/*
 * Rebuilds the pose each frame from the baked seated layout, then turns only the head by the
 * state's look angles.
 */
package com.example.tudursvehiclemod.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_583;
import net.minecraft.class_630;

/** The dummy pilot: seated body from DummyPilotModelLayers; only the head follows the entity's look. */
@Environment(EnvType.CLIENT)
public class DummyPilotModel extends class_583<DummyPilotEntityRenderer.State> {
    /**
     * State angles are in degrees and part rotations in radians; for example, 90 degrees becomes
     * about 1.5708.
     */
    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0);

    private final class_630 head;

    public DummyPilotModel(class_630 root) {
        super(root);
        // The root must have a child named head, which DummyPilotModelLayers creates.
        this.head = root.method_32086("head");
    }

    @Override
    public void method_2819(DummyPilotEntityRenderer.State state) {
        // The parent resets every part to its baked pose first.
        super.method_2819(state);
        this.head.field_3675 = state.field_53447 * DEGREES_TO_RADIANS;
        this.head.field_3654 = state.field_53448 * DEGREES_TO_RADIANS;
    }
}
