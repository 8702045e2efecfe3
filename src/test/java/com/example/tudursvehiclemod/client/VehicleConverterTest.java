/*
 * Drives the converter menu from both ends. Before each test the player uses a converter from the
 * hotbar, and a tick opens the server handler and the client screen. Tests then press screen
 * buttons by their text and check the server handler, the client's handler and the label drawn by
 * the screen. press() ticks after each click, so the server's reply reaches the client before the
 * next assertion.
 */
package com.example.tudursvehiclemod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.client.screen.VehicleConverterScreen;
import com.example.tudursvehiclemod.registry.ModItems;
import com.example.tudursvehiclemod.screen.VehicleConverterScreenHandler;

import launcher.Launcher;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VehicleConverterTest {
    private Launcher game;
    private VehicleConverterScreenHandler server;
    private VehicleConverterScreen screen;

    /** The player uses a converter from the hotbar; the server opens the menu and the client its screen. */
    @BeforeEach
    void open() {
        game = TestGame.start(TestGame.newGameDir());
        // The later test empties inventory slot 0 to take the converter away, which relies on the
        // stack landing there.
        game.player().method_31548().method_7394(new class_1799(ModItems.VEHICLE_CONVERTER));
        ModItems.VEHICLE_CONVERTER.method_7836(game.world(), game.player(), class_1268.field_5808);
        game.tick();
        // The cast fails if using the converter did not open its menu.
        server = (VehicleConverterScreenHandler) game.player().field_7512;
        screen = (VehicleConverterScreen) game.client().field_1755;
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    private void press(String label) {
        for (class_339 child : screen.method_25396()) {
            // Buttons are matched by their visible text: "<", ">" and "Convert".
            if (child instanceof class_4185 button && button.method_25369().getString().equals(label)) button.onPress();
        }
        game.tick();
    }

    private String label() {
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0.0F);
        // Texts in order: the target label, the buttons, then the titles.
        return context.texts().getFirst();
    }

    private class_1792 slot(VehicleConverterScreenHandler handler) {
        return handler.field_7761.getFirst().method_7677().method_7909();
    }

    @Test
    void arrowsPickATargetAndConfirmConvertsTheSlot() {
        server.field_7761.getFirst().method_53512(new class_1799(ModItems.DRONE_CONTROL_STICK));
        game.tick();
        // Index 0 with a stick in the slot shows the first target's name.
        assertEquals("Drone Control Stick", label());
        press(">");
        assertEquals(1, server.getSelectedCategoryIndex());
        assertEquals("Drone Route Book", label());
        press("Convert");
        assertSame(ModItems.DRONE_ROUTE_BOOK, slot(server));
        // After the tick the client's handler shows the route book as well, so the slot change was
        // synced.
        assertSame(ModItems.DRONE_ROUTE_BOOK, slot(screen.method_17577()));
    }

    @Test
    void arrowsWrapAndConfirmNeedsAnotherTargetItem() {
        VehicleConverterScreenHandler client = screen.method_17577();
        press("<");
        // "<" from 0 wraps to 2, the last of the three targets.
        assertEquals(2, server.getSelectedCategoryIndex());
        assertEquals("Fire Support Designator", label());
        press(">");
        assertEquals(0, client.getSelectedCategoryIndex());
        // An empty slot, a stack of the selected item itself, and items that are no target convert nothing.
        assertFalse(server.method_7604(game.player(), 2));
        server.field_7761.getFirst().method_53512(new class_1799(ModItems.DRONE_CONTROL_STICK));
        // With index 0 the selected target is the stick itself, so confirm is refused.
        assertFalse(server.method_7604(game.player(), 2));
        assertFalse(server.field_7761.getFirst().method_7680(new class_1799(ModItems.VEHICLE_CONVERTER)));
        // Id 3 is no button.
        assertFalse(server.method_7604(game.player(), 3));
        // Without a converter in the inventory the menu can no longer be used, and clicks are dropped.
        game.player().method_31548().method_5447(0, class_1799.field_8037);
        press(">");
        // The index stays 0 because the menu fails its usability check once no converter is left.
        assertEquals(0, server.getSelectedCategoryIndex());
        // Closing the screen hands the slot's stack back to the player.
        screen.method_25419();
        game.tick();
        // After closing, the player's open handler is the player's own inventory handler again.
        assertSame(game.player().field_7498, game.player().field_7512);
        assertEquals(1, game.player().method_31548().method_18861(ModItems.DRONE_CONTROL_STICK));
    }
}
