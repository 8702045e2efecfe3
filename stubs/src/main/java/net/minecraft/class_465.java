// Stand-in for Minecraft: HandledScreen (a screen over a screen handler: panel, slots, titles, tooltips).
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25269 = 8;
    protected int field_25270 = field_2779 - 94;
    protected int field_2776;
    protected int field_2800;
    protected final T field_2797;
    protected final class_2561 field_29347;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_29347 = class_2561.method_43471("container.inventory");
    }

    public T method_17577() {
        return field_2797;
    }

    // init: centres the background panel.
    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    // render: background, widgets, then the foreground relative to the panel's top-left corner.
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Slots, their items and the hovered-slot highlight are not drawn here, unlike the game's
        // handled screen.
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().pushMatrix();
        context.method_51448().translate(field_2776, field_2800);
        method_2388(context, mouseX, mouseY);
        context.method_51448().popMatrix();
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    // drawForeground: the title and the player inventory title.
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
        context.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFF404040, false);
    }

    // drawMouseoverTooltip: the name of the stack in the 16x16 slot under the mouse.
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            int x = field_2776 + slot.field_7873;
            int y = field_2800 + slot.field_7872;
            if (slot.method_7681() && mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                // Only the stack's name is shown; the game draws the stack's full item tooltip.
                context.method_51438(field_22793, slot.method_7677().method_7964(), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public void method_25393() {
        method_37432();
    }

    // handledScreenTick hook for subclasses.
    protected void method_37432() {
    }

    // close: the player's handler is closed along with the screen.
    @Override
    public void method_25419() {
        // The player's handler is left open when another one is current; the game closes it
        // unconditionally.
        if (field_22787.field_1724 != null && field_22787.field_1724.field_7512 == field_2797) field_22787.field_1724.method_7346();
        super.method_25419();
    }
}
