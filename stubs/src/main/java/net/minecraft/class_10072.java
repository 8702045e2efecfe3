// Stand-in for Minecraft: FlyingItemEntityRenderState (render state of a flying item entity).
package net.minecraft;

public class class_10072 extends class_10017 {
    // Stand-in-own: the item the entity shows (empty when none).
    public class_1799 item = class_1799.field_8037;
}
