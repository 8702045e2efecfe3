// Stand-in for Minecraft: RenderTickCounter (partial tick of the frame being drawn).
package net.minecraft;

public class class_9779 {
    private float tickProgress;

    /**
     * Ignores ignoreFreeze, unlike Minecraft.
     */
    public float method_60637(boolean ignoreFreeze) {
        return tickProgress;
    }
}
