// Stand-in for Minecraft: CameraRenderState (camera position and orientation for a frame).
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    public class_243 field_63078 = class_243.field_1353;
    public Quaternionf field_63081 = new Quaternionf();
}
