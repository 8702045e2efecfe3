/*
 * Hands the one command tree this mod builds, taken from StatusEffectCommand, to the given
 * Brigadier dispatcher; the class holds no state and cannot be instantiated.
 */
package com.example.tudursvehiclemod.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

/** Registers the mod's commands; lives here because the command builders are package-private. */
public final class ModCommands {
    private ModCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(StatusEffectCommand.build());
    }
}
