// Stand-in for Minecraft: LivingEntityRenderState (render state of a living entity).
package net.minecraft;

public class class_10042 extends class_10017 {
    // Body yaw, head yaw relative to the body, and pitch, in degrees.
    public float field_53446;
    public float field_53447;
    public float field_53448;
    public float field_53453 = 1.0F;
}
