/*
 * Renders a client-side container screen for the vehicle converter. It draws a grey panel, one
 * slot, a player inventory grid and the label of the target chosen by the handler's
 * getSelectedCategoryIndex. The buttons added in method_25426 pass their ids 0, 1 and 2 through
 * clickButton. That method sends each id with the handler's field_7763.
 */
package com.example.tudursvehiclemod.client.screen;

import com.example.tudursvehiclemod.item.VehicleConverterTarget;
import com.example.tudursvehiclemod.item.VehicleConverterTargets;
import com.example.tudursvehiclemod.screen.VehicleConverterScreenHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public class VehicleConverterScreen extends class_465<VehicleConverterScreenHandler> {
    private static final int PANEL_COLOR = 0xFFC6C6C6;

    public VehicleConverterScreen(VehicleConverterScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = 176;
        this.field_2779 = 176;
        // With field_2779 at 176, field_25270 becomes 176 - 94 = 82.
        this.field_25270 = this.field_2779 - 94;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = this.field_2776 + this.field_2792 / 2;
        int buttonY = this.field_2800 + 34;
        // The arrow buttons are 20 wide and sit at offsets -58 and +38, so they span -58..-38 and
        // +38..+58 around centerX. That keeps them symmetric about the centre.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> clickButton(0))
                .method_46434(centerX - 58, buttonY, 20, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> clickButton(1))
                .method_46434(centerX + 38, buttonY, 20, 20)
                .method_46431());
        // At 100 wide with an offset of -50, the confirm button is centred on centerX.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.tudursvehiclemod.vehicle_converter.confirm"), button -> clickButton(2))
                .method_46434(centerX - 50, this.field_2800 + 58, 100, 20)
                .method_46431());
    }

    private void clickButton(int buttonId) {
        // If either reference is null, the click is dropped silently.
        if (this.field_22787 != null && this.field_22787.field_1761 != null) {
            this.field_22787.field_1761.method_2900(this.method_17577().field_7763, buttonId);
        }
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int startX = this.field_2776;
        int startY = this.field_2800;
        context.method_25294(startX, startY, startX + this.field_2792, startY + this.field_2779, PANEL_COLOR);

        SlotGrid.drawSlot(context, startX + 80, startY + 35);

        VehicleConverterTarget target = VehicleConverterTargets.byIndex(this.method_17577().getSelectedCategoryIndex());
        // byIndex may return null, and then no label is drawn.
        if (target != null) {
            class_2561 label = class_2561.method_43471(target.translationKey());
            int labelWidth = this.field_22793.method_27525(label);
            // The x position uses integer division: a 40-pixel label lands at startX + 88 - 20 =
            // startX + 68.
            context.method_51439(this.field_22793, label, startX + this.field_2792 / 2 - labelWidth / 2, startY + 22, 0xFF404040, false);
        }

        SlotGrid.drawPlayerInventoryGrid(context, startX, startY + 84, startY + 142);
    }
}
