// Stand-in for Minecraft: RenderLayers (factory of the texture-bound render layers).
package net.minecraft;

public final class class_12249 {
    // Translucent, emissive entity layer for the texture.
    public static class_1921 method_76014(class_2960 texture) {
        return class_1921.of("entity_translucent_emissive", texture);
    }
}
