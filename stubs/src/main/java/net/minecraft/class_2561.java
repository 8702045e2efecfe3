// Stand-in for Minecraft: Text (literal or translatable content, siblings, formatting).
package net.minecraft;

import java.util.List;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    static class_5250 method_43473() {
        return new class_5250("", null, new Object[0]);
    }

    /** Plain string: the resolved content followed by every sibling's. */
    String getString();

    /** Stand-in-own: the formattings applied to this text. */
    List<class_124> formatting();

    /** Copy with the same content, siblings and formatting. */
    class_5250 method_27661();
}
