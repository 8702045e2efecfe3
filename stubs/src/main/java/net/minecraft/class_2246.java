// Stand-in for Minecraft: Blocks (the few vanilla blocks the stand-in world needs).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637().method_9634()); // air
    public static final class_2248 field_10340 = new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)); // stone
    public static final class_2248 field_10382 = new class_2248(class_4970.class_2251.method_9637().method_9629(100.0F, 100.0F).liquid()); // water
}
