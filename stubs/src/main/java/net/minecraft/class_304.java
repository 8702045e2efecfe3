// Stand-in for Minecraft: KeyBinding (a named key; presses are counted and consumed by wasPressed).
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final class_11900 category;
    private int timesPressed;

    /**
     * The type and code arguments are ignored in this stub, unlike Minecraft, which keeps them as
     * the bound key.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.category = category;
    }

    // wasPressed: consumes one counted press.
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public String method_1431() {
        return translationKey;
    }

    // Stand-in-own: the category it is listed under.
    public class_11900 category() {
        return category;
    }

    // Stand-in-own: the key goes down (one counted press).
    public void press() {
        timesPressed++;
    }

    // Category: a key binding group named by an id.
    public record class_11900(class_2960 comp_4838) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
