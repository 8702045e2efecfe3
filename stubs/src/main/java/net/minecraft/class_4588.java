// Stand-in for Minecraft: VertexConsumer (receives vertices; the Recorder keeps them in a list).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4588 {
    /**
     * Only the all-attributes vertex call exists here; the game's interface also has per-attribute
     * builder calls.
     */
    void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ);

    // Stand-in-own: one emitted vertex.
    record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
    }

    // Stand-in-own: a consumer that keeps every vertex it is given.
    final class Recorder implements class_4588 {
        public final List<Vertex> vertices = new ArrayList<>();

        @Override
        public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
                float normalX, float normalY, float normalZ) {
            vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ));
        }
    }
}
