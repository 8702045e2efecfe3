// Stand-in for Minecraft: RenderTickCounter (partial tick of the frame being drawn).
package net.minecraft;

public class class_9779 {
    private float tickProgress;

    public class_9779(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    public float method_60637(boolean ignoreFreeze) {
        return tickProgress;
    }

    // Stand-in-own: sets the partial tick of the next frame.
    public void setTickProgress(float tickProgress) {
        this.tickProgress = tickProgress;
    }
}
