// Stand-in for Minecraft: WorldRenderer (extracts the entity render states of a frame; packed light lookups).
package net.minecraft;

public class class_761 {
    private final class_310 field_4088;
    private class_638 field_4085;

    public class_761(class_310 client) {
        this.field_4088 = client;
    }

    // setWorld.
    public void method_3244(class_638 world) {
        this.field_4085 = world;
    }

    // Fills the frame's entity render states: every entity its renderer says is visible.
    public void method_72917(class_4184 camera, class_4604 frustum, class_9779 tickCounter, class_11658 renderStates) {
        // Follows the client's world (joining a world keeps the two in step).
        if (field_4085 != field_4088.field_1687) method_3244(field_4088.field_1687);
        if (field_4085 == null) return;
        class_243 cam = camera.method_71156();
        float tickProgress = tickCounter.method_60637(false);
        for (class_1297 entity : field_4085.method_18112()) {
            // The client's own player is the first-person camera and is not drawn.
            if (entity != field_4088.field_1724 && field_4088.method_1561().method_3950(entity, frustum, cam.field_1352, cam.field_1351, cam.field_1350)) {
                renderStates.field_61735.add(method_72914(entity, tickProgress));
            }
        }
    }

    private class_10017 method_72914(class_1297 entity, float tickProgress) {
        return field_4088.method_1561().renderState(entity, tickProgress);
    }

    // isRenderingReady: the chunk at pos is loaded, so the world's own entity pass covers it.
    public boolean method_40050(class_2338 pos) {
        return field_4085 != null && field_4085.method_22340(pos);
    }

    // getLightmapCoordinates for a position.
    public static int method_23794(class_1920 world, class_2338 pos) {
        return method_23793(class_10948.field_58237, world, world.method_8320(pos), pos);
    }

    public static int method_23793(class_10948 brightnessGetter, class_1920 world, class_2680 state, class_2338 pos) {
        // The block state is ignored, so an emissive block gets no full brightness, unlike
        // Minecraft, which returns full light for an emissive state before asking the brightness
        // getter.
        return brightnessGetter.packedBrightness(world, pos);
    }

    // BrightnessGetter: packed light of a position.
    @FunctionalInterface
    public interface class_10948 {
        // The stand-in worlds carry no light engine: no block light anywhere, full sky light.
        class_10948 field_58237 = (world, pos) -> class_765.method_23687(0, 15);

        int packedBrightness(class_1920 world, class_2338 pos);
    }
}
