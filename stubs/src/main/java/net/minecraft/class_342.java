// Stand-in for Minecraft: TextFieldWidget (editable single-line text with a length limit and a validity predicate).
package net.minecraft;

import java.util.function.Predicate;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private Predicate<String> textPredicate = s -> true;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    // setMaxLength: longer text is cut.
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        // The shortened text goes through the predicate here and is dropped if the predicate
        // refuses it, which leaves the text longer than the limit. Minecraft cuts the text without
        // asking the predicate.
        if (text.length() > maxLength) setChecked(text.substring(0, maxLength));
    }

    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public String method_1882() {
        return text;
    }

    // setText: rejected when the predicate refuses it; cut to the max length; cursor to the end.
    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.text.length();
    }

    // keyPressed: backspace, delete, left, right, home, end.
    @Override
    public boolean method_25404(class_11908 input) {
        // Only single cursor moves and one-character deletes are handled here. Minecraft also
        // handles selection, word jumps, clipboard keys and typed characters.
        switch (input.comp_4795()) {
            case 259 -> {
                if (cursor > 0 && setChecked(text.substring(0, cursor - 1) + text.substring(cursor))) cursor--;
            }
            case 261 -> {
                if (cursor < text.length()) setChecked(text.substring(0, cursor) + text.substring(cursor + 1));
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    private boolean setChecked(String candidate) {
        if (!textPredicate.test(candidate)) return false;
        text = candidate;
        cursor = Math.min(cursor, text.length());
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, 0xFF000000);
        int textY = y + (method_25364() - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_51439(textRenderer, placeholder, x + 4, textY, 0xFF707070, true);
        } else {
            context.method_51433(textRenderer, text, x + 4, textY, 0xFFE0E0E0, true);
        }
    }
}
