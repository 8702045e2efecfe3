// Stand-in for Minecraft: PlayerEntity (inventory, abilities, screen handlers, messages).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.BiConsumer;

public abstract class class_1657 extends class_1309 {
    /** Stand-in-own: where the texts shown to a player go (set by the launcher). */
    public static BiConsumer<class_2561, Boolean> MESSAGES = (text, overlay) ->
            System.out.println((overlay ? "[action bar] " : "[chat] ") + text.getString());

    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    public final class_1723 field_7498 = new class_1723(inventory);
    public class_1703 field_7512 = field_7498;
    private int screenHandlerSyncId;
    /** Stand-in-own: the title of the menu opened last, which the launcher shows on the client. */
    public class_2561 screenTitle = class_2561.method_43473();
    private boolean spectator;

    protected class_1657(class_1937 world, String name) {
        super(class_1299.field_6097, world);
        this.name = name;
        method_5826(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public static class_5132.class_5133 method_7354() {
        return class_1309.method_26827().method_26868(class_5134.field_23719, 0.1);
    }

    @Override
    public float method_5751() {
        return 1.62F;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        MESSAGES.accept(message, overlay);
    }

    @Override
    public boolean method_7325() {
        // Always false, since nothing here sets the field; Minecraft derives it from the player's
        // game mode.
        return spectator;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /** Opens the factory's menu with a fresh sync id; the previous menu is closed. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != field_7498) method_7346();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        screenTitle = factory.method_5476();
        return OptionalInt.of(screenHandlerSyncId);
    }

    public void method_7346() {
        field_7512.method_7595(this);
        field_7512 = field_7498;
    }

    /** Main hand is the selected hotbar slot, off hand the inventory's off-hand slot. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.method_5438(class_1661.OFF_HAND_SLOT);
            default -> inventory.method_5438(class_1661.ARMOR_START + slot.ordinal() - class_1304.field_6166.ordinal());
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6173 -> inventory.method_5447(inventory.getSelectedSlot(), stack);
            case field_6171 -> inventory.method_5447(class_1661.OFF_HAND_SLOT, stack);
            default -> inventory.method_5447(class_1661.ARMOR_START + slot.ordinal() - class_1304.field_6166.ordinal(), stack);
        }
    }

    @Override
    public boolean method_5679(class_3218 world, class_1282 source) {
        // The invulnerable ability shields from every source here, unlike Minecraft, where damage
        // that bypasses invulnerability, such as the void, still hurts.
        return super.method_5679(world, source) || abilities.field_7480;
    }

    @Override
    public String toString() {
        return "Player[" + name + "]";
    }
}
