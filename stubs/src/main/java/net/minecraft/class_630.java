// Stand-in for Minecraft: ModelPart (pivot, rotation, cuboids and named children; renders into a vertex consumer).
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public boolean field_3665 = true;
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;
    private class_5603 defaultTransform = class_5603.field_27701;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void method_33425(class_5603 transform) {
        field_3657 = transform.comp_3603();
        field_3656 = transform.comp_3604();
        field_3655 = transform.comp_3605();
        field_3654 = transform.comp_3606();
        field_3675 = transform.comp_3607();
        field_3674 = transform.comp_3608();
    }

    // Stand-in-own: the transform resetTransforms returns this part to (set when the part is built).
    void setDefaultTransform(class_5603 transform) {
        defaultTransform = transform;
        method_33425(transform);
    }

    // Stand-in-own: every part of the tree back to its default transform, as EntityModel.setAngles starts with.
    public void resetTransforms() {
        method_33425(defaultTransform);
        for (class_630 child : children.values()) child.resetTransforms();
    }

    // rotate: moves the pose to the pivot (pixels / 16) and applies Z, Y, X rotations.
    public void method_22703(class_4587 matrices) {
        // No scale step follows the rotation here, unlike Minecraft's ModelPart, which also scales
        // the pose by its x, y and z scale after rotating.
        matrices.method_22904(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
            matrices.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
    }

    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        if (!field_3665) return;
        matrices.method_22903();
        method_22703(matrices);
        Matrix4f pose = matrices.method_23760().method_23761();
        for (class_628 cuboid : cuboids) cuboid.emit(pose, vertices, light, overlay, color);
        for (class_630 child : children.values()) child.method_22699(matrices, vertices, light, overlay, color);
        matrices.method_22909();
    }

    // Cuboid: a box in pixels with its texture offset.
    public record class_628(int u, int v, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        private static final int[][] FACES = {
            // corner bits (x, y, z: 0 = min, 1 = max) of each face's 4 corners, then the face normal.
            {0b000, 0b100, 0b101, 0b001, 0, -1, 0}, {0b011, 0b111, 0b110, 0b010, 0, 1, 0},
            {0b100, 0b000, 0b010, 0b110, 0, 0, -1}, {0b001, 0b101, 0b111, 0b011, 0, 0, 1},
            {0b000, 0b001, 0b011, 0b010, -1, 0, 0}, {0b101, 0b100, 0b110, 0b111, 1, 0, 0}};
        /**
         * Each face takes the whole 0 to 1 texture square and the cuboid's u and v go unused,
         * unlike Minecraft, whose cuboids map every face to its own pixel region of the texture
         * from u and v.
         */
        private static final float[][] UV = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};

        void emit(Matrix4f pose, class_4588 vertices, int light, int overlay, int color) {
            for (int[] face : FACES) {
                Vector3f normal = pose.transformDirection(new Vector3f(face[4], face[5], face[6])).normalize();
                for (int i = 0; i < 4; i++) {
                    int c = face[i];
                    Vector3f p = pose.transformPosition(new Vector3f(
                            ((c & 0b100) != 0 ? maxX : minX) / 16.0F,
                            ((c & 0b010) != 0 ? maxY : minY) / 16.0F,
                            ((c & 0b001) != 0 ? maxZ : minZ) / 16.0F));
                    vertices.method_23919(p.x, p.y, p.z, color, UV[i][0], UV[i][1], overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
