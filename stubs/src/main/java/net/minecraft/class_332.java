// Stand-in for Minecraft: DrawContext (records every draw call, in screen coordinates, instead of drawing).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    // Stand-in-own: the recorded calls, in order.
    public final List<DrawCall> calls = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null);
    }

    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored by every text call here, so the recorded calls don't show
        // whether Minecraft would draw a shadow.
        record("text", x, y, x + textRenderer.method_27525(text), y + textRenderer.field_2000, color, text.getString());
    }

    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        record("text", x, y, x + textRenderer.method_30880(text), y + textRenderer.field_2000, color, text.getString());
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, x + textRenderer.method_1727(text), y + textRenderer.field_2000, color, text);
    }

    // drawWrappedText: one text call per wrapped line, 9 px apart.
    public void method_51440(class_327 textRenderer, class_2561 text, int x, int y, int width, int color, boolean shadow) {
        for (class_5481 line : textRenderer.method_1728(text, width)) {
            method_51430(textRenderer, line, x, y, color, shadow);
            y += textRenderer.field_2000;
        }
    }

    // drawCenteredTextWithShadow: centred on centerX.
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        int width = textRenderer.method_27525(text);
        record("centered_text", centerX - width / 2, y, centerX - width / 2 + width, y + textRenderer.field_2000, color, text.getString());
    }

    // drawTooltip at the mouse position.
    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        // The tooltip is recorded at the mouse point with the bare text size. Minecraft offsets
        // the tooltip from the cursor and draws a padded box.
        record("tooltip", x, y, x + textRenderer.method_27525(text), y + textRenderer.field_2000, 0xFFFFFFFF, text.getString());
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
        calls.add(new DrawCall(kind, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color, text));
    }

    // Stand-in-own: the recorded text calls' strings, in order.
    public List<String> texts() {
        return calls.stream().filter(c -> c.text() != null).map(DrawCall::text).toList();
    }

    // Stand-in-own: one draw call in screen coordinates (text is null for fills).
    public record DrawCall(String kind, int x1, int y1, int x2, int y2, int color, String text) {
    }
}
