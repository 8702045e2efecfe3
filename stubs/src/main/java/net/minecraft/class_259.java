// Stand-in for Minecraft: VoxelShapes (shape factory).
package net.minecraft;

import java.util.List;

public final class class_259 {
    public static class_265 method_31943(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Any bounds are accepted here; the game throws IllegalArgumentException when a min value
        // is greater than its max.
        return new class_265(List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ)));
    }
}
