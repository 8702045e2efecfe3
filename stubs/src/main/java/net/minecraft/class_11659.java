// Stand-in for Minecraft: OrderedRenderCommandQueue (records every submission with the vertices it emits).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    // Stand-in-own: submissions in order.
    public final List<Submission> submissions = new ArrayList<>();
    // Stand-in-own: name labels submitted by entity renderers.
    public final List<Label> labels = new ArrayList<>();

    // submitCustom: the callback runs at once against the current pose and a recording consumer.
    public void method_73483(class_4587 matrices, class_1921 layer, CustomRenderer renderer) {
        class_4588.Recorder recorder = new class_4588.Recorder();
        renderer.render(matrices.method_23760(), recorder);
        submissions.add(new Submission(layer, List.copyOf(recorder.vertices)));
    }

    @FunctionalInterface
    public interface CustomRenderer {
        void render(class_4587.class_4665 pose, class_4588 consumer);
    }

    // Stand-in-own: one name label at a world position.
    public record Label(class_2561 text, double x, double y, double z) {
    }

    // Stand-in-own: one recorded submission.
    public record Submission(class_1921 layer, List<class_4588.Vertex> vertices) {
    }
}
