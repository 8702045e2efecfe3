// Stand-in for Minecraft: FluidState (empty or water in the stand-in).
package net.minecraft;

public final class class_3610 {
    static final class_3610 EMPTY = new class_3610(0.0F);
    static final class_3610 WATER = new class_3610(100.0F);

    private final float blastResistance;

    private class_3610(float blastResistance) {
        this.blastResistance = blastResistance;
    }

    /** Surface height inside the block (a full source sits at 8/9). */
    public float method_20785() {
        return this == WATER ? 8.0F / 9.0F : 0.0F;
    }

    public boolean method_15769() {
        return this == EMPTY;
    }

    public float method_15760() {
        return blastResistance;
    }
}
