// Stand-in for Minecraft: Screen (title, size, children widgets; renders into the recording draw context).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    // init(client, width, height): clears the children and runs init.
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    // init hook for subclasses.
    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<class_339> method_25396() {
        return children;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) child.method_25394(context, mouseX, mouseY, delta);
    }

    // keyPressed: Escape closes the screen; other keys go to the focused child.
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        for (class_339 child : children) {
            // Only the first focused child gets the key, and its answer is returned even when
            // false; the game's screen also moves focus with Tab and the arrow keys, which this
            // stub does not.
            if (child.method_25370()) return child.method_25404(input);
        }
        return false;
    }

    // Stand-in-own: a left click at the position; focuses the widget under it and presses it when it is a button.
    public boolean click(double mouseX, double mouseY) {
        class_339 hit = null;
        for (class_339 child : children) {
            if (hit == null && child.method_25405(mouseX, mouseY)) hit = child;
            child.method_25365(false);
        }
        if (hit == null) return false;
        hit.method_25365(true);
        if (hit instanceof class_4185 button) button.onPress();
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    // close: back to no screen.
    public void method_25419() {
        field_22787.method_1507(null);
    }

    // tick hook for subclasses.
    public void method_25393() {
    }

    // removed hook for subclasses.
    public void method_25432() {
    }
}
