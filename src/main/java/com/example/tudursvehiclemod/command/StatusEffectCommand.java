/*
 * Builds a Brigadier command tree whose literal branches each call one static handler that returns
 * 1 on success and 0 on failure. The show, world and reload branches read or change the shared
 * static state in StatusEffectSettings, so their effect reaches past the caller. The inflict and
 * clear branches first resolve, through vehicleOf, the vehicle that the source's entity rides,
 * then act on that vehicle's status effects. Argument suggestions come from the enum ids, but each
 * handler still looks up the typed word and reports an unknown one itself.
 */
package com.example.tudursvehiclemod.command;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.status.StatusEffectDifficulty;
import com.example.tudursvehiclemod.entity.status.StatusEffectSettings;
import com.example.tudursvehiclemod.entity.status.StatusEffectType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;

/**
 * {@code statuseffects ...} command.
 *
 * <p>{@code statuseffects} (no args) shows the effective difficulty. {@code world
 * difficulty <d>} / {@code world reset} edit the loaded world's own settings; setting a
 * difficulty fails while the world's folder isn't known yet. {@code reload} reloads the
 * world's settings.
 *
 * <p>{@code statuseffects inflict <type> <severity>} / {@code statuseffects clear} act on
 * the vehicle the command source is currently riding.
 */
final class StatusEffectCommand {
    private StatusEffectCommand() {
    }

    /**
     * Offers every StatusEffectDifficulty id as a suggestion. Suggestions are only hints, so
     * setWorld must still reject a word that byId cannot match.
     */
    private static final SuggestionProvider<class_2168> DIFFICULTIES = (ctx, builder) -> class_2172.method_9264(
            Arrays.stream(StatusEffectDifficulty.values()).map(StatusEffectDifficulty::id), builder);

    /**
     * Offers the id field of every StatusEffectType in the same way; inflict does its own lookup.
     */
    private static final SuggestionProvider<class_2168> TYPES = (ctx, builder) -> class_2172.method_9264(
            Arrays.stream(StatusEffectType.values()).map(type -> type.id), builder);

    /**
     * Returns the builder without registering it. Each executes call decides which handler a fully
     * parsed input reaches.
     */
    static LiteralArgumentBuilder<class_2168> build() {
        // Brigadier rejects a severity outside 0..MAX_SEVERITY while parsing, so inflict only ever
        // sees values in that range. The type and difficulty words are free text and are checked
        // later.
        return class_2170.method_9247("statuseffects")
                .executes(ctx -> show(ctx.getSource()))
                .then(class_2170.method_9247("world")
                        .then(class_2170.method_9247("reset")
                                .executes(ctx -> resetWorld(ctx.getSource())))
                        .then(class_2170.method_9244("difficulty", StringArgumentType.word())
                                .suggests(DIFFICULTIES)
                                .executes(ctx -> setWorld(ctx.getSource(), StringArgumentType.getString(ctx, "difficulty")))))
                .then(class_2170.method_9247("reload")
                        .executes(ctx -> reload(ctx.getSource())))
                .then(class_2170.method_9247("inflict")
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                .suggests(TYPES)
                                .then(class_2170.method_9244("severity", IntegerArgumentType.integer(0, StatusEffectType.MAX_SEVERITY))
                                        .executes(StatusEffectCommand::inflict))))
                .then(class_2170.method_9247("clear")
                        .executes(ctx -> clear(ctx.getSource())));
    }

    private static int show(class_2168 source) {
        // The label depends on whether the world has settings of its own, and difficulty() gives
        // the difficulty now in effect from either source.
        String where = StatusEffectSettings.hasWorldSettings() ? "this world's own settings" : "the server config";
        source.method_9226(() -> class_2561.method_43470(
                "[tvm] Status effects: difficulty " + StatusEffectSettings.difficulty().id() + " (" + where + ")"), false);
        return 1;
    }

    private static int setWorld(class_2168 source, String name) {
        // byId returns null for an unknown name. The list in the error text is written out by
        // hand, so it must be updated when the enum changes.
        StatusEffectDifficulty difficulty = StatusEffectDifficulty.byId(name);
        if (difficulty == null) {
            source.method_9213(class_2561.method_43470(
                    "[tvm] Unknown difficulty: " + name + " (casual, easy, normal, hard, realistic, custom)"));
            return 0;
        }
        // A null path means the world's folder is not known yet, and the command then fails with
        // 0. Otherwise the path appears in the success message.
        Path path = StatusEffectSettings.setWorldDifficulty(difficulty);
        if (path == null) {
            source.method_9213(class_2561.method_43470("[tvm] The world's folder isn't known yet - try again in a moment."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470(
                "[tvm] This world's status effect difficulty is now " + difficulty.id() + " (" + path + ")"), true);
        return 1;
    }

    private static int resetWorld(class_2168 source) {
        // had only selects the wording. Both outcomes succeed, and the difficulty is read after
        // the reset, so the message shows the value now in effect.
        boolean had = StatusEffectSettings.resetWorld();
        source.method_9226(() -> class_2561.method_43470(had
                ? "[tvm] This world's own status effect settings were removed: the server config's apply (" + StatusEffectSettings.difficulty().id() + ")"
                : "[tvm] This world has no settings of its own: the server config's apply (" + StatusEffectSettings.difficulty().id() + ")"), true);
        return 1;
    }

    private static int reload(class_2168 source) {
        // The result says whether the world has its own settings after the reload, and it picks
        // the source label shown beside the refreshed difficulty.
        boolean has = StatusEffectSettings.reloadWorld();
        source.method_9226(() -> class_2561.method_43470(
                "[tvm] Status effects: difficulty " + StatusEffectSettings.difficulty().id()
                        + (has ? " (this world's own settings)" : " (the server config)")), true);
        return 1;
    }

    /** Returns the vehicle the command source is riding, or prints an error. */
    private static AbstractVehicleEntity vehicleOf(class_2168 source) {
        // When the source has no entity, vehicle stays null, instanceof fails, and the shared
        // error path below runs.
        class_1297 entity = source.method_9228();
        class_1297 vehicle = entity == null ? null : entity.method_5854();
        if (vehicle instanceof AbstractVehicleEntity ve) {
            return ve;
        }
        source.method_9213(class_2561.method_43470("[tvm] Get into a vehicle first."));
        return null;
    }

    private static int inflict(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        // The type is checked before the vehicle, so an unknown type is reported even when the
        // caller is not riding anything.
        StatusEffectType type = StatusEffectType.byId(StringArgumentType.getString(ctx, "type"));
        if (type == null) {
            source.method_9213(class_2561.method_43470("[tvm] Unknown status effect (fire, flooding, engine_failure, fuel_leak)"));
            return 0;
        }
        AbstractVehicleEntity vehicle = vehicleOf(source);
        if (vehicle == null) {
            return 0;
        }
        // Some effect types do not fit every vehicle, and appliesTo decides this before any
        // severity is applied.
        if (!type.appliesTo(vehicle)) {
            source.method_9213(class_2561.method_43470("[tvm] This vehicle can't have " + type.id));
            return 0;
        }
        // The severity is read only after every check has passed, and the parser has already
        // limited its range.
        int severity = IntegerArgumentType.getInteger(ctx, "severity");
        vehicle.tudursvehiclemod$getStatusEffects().inflict(type, severity, true);
        return 1;
    }

    private static int clear(class_2168 source) {
        AbstractVehicleEntity vehicle = vehicleOf(source);
        if (vehicle == null) {
            return 0;
        }
        // Removes every effect from the ridden vehicle only; other vehicles are untouched.
        vehicle.tudursvehiclemod$getStatusEffects().clearAll();
        source.method_9226(() -> class_2561.method_43470("[tvm] Status effects cleared."), false);
        return 1;
    }
}
