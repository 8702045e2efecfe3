// Stand-in for Minecraft: TextRenderer (fixed 6 px per character, 9 px lines; trimming and word wrapping).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        // Every character counts 6 px here, including formatting codes. Minecraft skips formatting
        // codes and sums each glyph's own advance.
        return text.length() * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_1727(text.getString());
    }

    // trimToWidth: the longest prefix that fits.
    public String method_27523(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
    }

    // wrapLines: breaks at spaces where possible, else inside the word; explicit newlines always break.
    public List<class_5481> method_1728(class_2561 text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                String line = cut > 0 ? rest.substring(0, cut) : rest.substring(0, perLine);
                lines.add(ordered(line));
                rest = rest.substring(cut > 0 ? cut + 1 : perLine);
            }
            lines.add(ordered(rest));
        }
        return lines;
    }

    private static class_5481 ordered(String line) {
        return () -> line;
    }
}
