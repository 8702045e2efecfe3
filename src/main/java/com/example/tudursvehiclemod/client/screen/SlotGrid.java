/*
 * Draws slot frames as three nested opaque fills. Each fill paints over part of the one before it,
 * so the order of the fills is what makes the beveled edge.
 */
package com.example.tudursvehiclemod.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/** Draws slot frames with plain fills, so the mod's screens need no background textures. */
@Environment(EnvType.CLIENT)
public final class SlotGrid {
    /**
     * ARGB with full alpha, so every fill fully covers what lies beneath.
     */
    private static final int SHADOW = 0xFF373737;
    private static final int HIGHLIGHT = 0xFFFFFFFF;
    private static final int INSIDE = 0xFF8B8B8B;

    private SlotGrid() {
    }

    /** One 18x18 slot frame around the 16x16 item at (x, y): dark top-left edge, light bottom-right. */
    public static void drawSlot(class_332 context, int x, int y) {
        // The dark 18x18 square starts at (x-1, y-1). The white square from (x, y) leaves dark
        // only on the top and left strips, and the grey inside then leaves white only on the
        // bottom and right.
        context.method_25294(x - 1, y - 1, x + 17, y + 17, SHADOW);
        context.method_25294(x, y, x + 17, y + 17, HIGHLIGHT);
        context.method_25294(x, y, x + 16, y + 16, INSIDE);
    }

    /** The player's 3x9 main inventory at mainTop and the hotbar at hotbarTop, 8 pixels in from left. */
    public static void drawPlayerInventoryGrid(class_332 context, int left, int mainTop, int hotbarTop) {
        // Slots are 18 pixels apart, so the frames touch; column 1 starts at left + 26.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(context, left + 8 + col * 18, mainTop + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(context, left + 8 + col * 18, hotbarTop);
        }
    }
}
