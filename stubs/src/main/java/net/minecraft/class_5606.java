// Stand-in for Minecraft: ModelPartBuilder (texture offset and cuboids of one part).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    final List<class_630.class_628> cuboids = new ArrayList<>();
    private int u;
    private int v;

    public static class_5606 method_32108() {
        return new class_5606();
    }

    public class_5606 method_32101(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        return method_32098(x, y, z, sizeX, sizeY, sizeZ, class_5605.field_27715);
    }

    public class_5606 method_32098(float x, float y, float z, float sizeX, float sizeY, float sizeZ, class_5605 dilation) {
        // Only the dilated bounds are kept; the game keeps the undilated size for texture mapping.
        cuboids.add(new class_630.class_628(u, v, x - dilation.x(), y - dilation.y(), z - dilation.z(),
                x + sizeX + dilation.x(), y + sizeY + dilation.y(), z + sizeZ + dilation.z()));
        return this;
    }
}
