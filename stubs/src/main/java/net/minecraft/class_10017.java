// Stand-in for Minecraft: EntityRenderState (what an entity renderer extracted for one frame).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_10017 {
    public double field_53325;
    public double field_53326;
    public double field_53327;
    // Name label shown above the entity (null = none).
    public class_2561 field_53337;
    public int field_61820 = class_765.field_32767;
    public float field_61822;
    // Shadow pieces: one per shadow cast (the stand-in casts one below the entity when the radius is positive).
    public final List<ShadowPiece> field_61823 = new ArrayList<>();

    // Stand-in-own: one shadow piece, at the world position under the entity.
    public record ShadowPiece(double x, double y, double z, float radius) {
    }
}
