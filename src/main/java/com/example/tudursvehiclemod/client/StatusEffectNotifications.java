/*
 * Turns status-effect event packets into player messages on the client. show() bounds-checks the
 * packet's event and effect indices against their enums and builds a coloured effect name from
 * severityColour() and describe(). It then picks a message per event type. Repair messages reuse
 * the packet's severity field as bit flags, which appendLeftOut() reads, and item ids are resolved
 * by itemName(). All state comes from the packet and the mod config, so the methods share nothing
 * between calls.
 */
package com.example.tudursvehiclemod.client;

import com.example.tudursvehiclemod.entity.status.StatusEffectType;
import com.example.tudursvehiclemod.entity.status.VehicleStatusEffects;
import com.example.tudursvehiclemod.network.StatusEffectEventPayload;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

/**
 * Shared client-side rendering of {@link StatusEffectEventPayload} events as chat / action-bar messages.
 */
@Environment(EnvType.CLIENT)
public final class StatusEffectNotifications {
    private StatusEffectNotifications() {
    }

    /** Severity-scaled colour for an effect event or active status line. */
    public static class_124 severityColour(int severity) {
        // A severity at or above MAX_SEVERITY picks field_1061, exactly 2 picks field_1065, and
        // anything else (1, 0 or negative) falls through to field_1054.
        return severity >= StatusEffectType.MAX_SEVERITY ? class_124.field_1061 : severity == 2 ? class_124.field_1065 : class_124.field_1054;
    }

    /** A localised, severity-scaled description of an effect. */
    public static class_2561 describe(StatusEffectType type, int severity) {
        // Effects with a fixed severity show only their base name, with no severity label.
        if (type.fixedSeverity() > 0) {
            return class_2561.method_43471(type.langKey());
        }
        return class_2561.method_43469(
                "status.tudursvehiclemod.with_severity",
                class_2561.method_43471(type.langKey()),
                class_2561.method_43471("status.tudursvehiclemod.severity." + Math.max(1, Math.min(StatusEffectType.MAX_SEVERITY, severity)))
        );
    }

    /** Renders one status-effect event packet as a chat / action-bar message, respecting the chat-notification config. */
    public static void show(class_310 client, StatusEffectEventPayload effectEvent) {
        // Every branch below sends through field_1724, so the packet is dropped while it is null.
        if (client.field_1724 == null) {
            return;
        }

        // An event index outside the enum's range yields null and the packet is ignored, rather
        // than throwing ArrayIndexOutOfBoundsException.
        VehicleStatusEffects.Event eventType = VehicleStatusEffects.Event.values().length > effectEvent.event()
                && effectEvent.event() >= 0
                ? VehicleStatusEffects.Event.values()[effectEvent.event()]
                : null;
        if (eventType == null) {
            return;
        }
        // An unknown effect index does not abort; effectName becomes method_43473() so event
        // messages still render.
        StatusEffectType effectType = effectEvent.effect() >= 0
                && effectEvent.effect() < StatusEffectType.values().length
                ? StatusEffectType.values()[effectEvent.effect()]
                : null;
        class_2561 effectName = effectType == null ? class_2561.method_43473() :
                describe(effectType, effectEvent.severity()).method_27661().method_27692(severityColour(effectEvent.severity()));

        switch (eventType) {
            case INFLICTED, WORSENED, AUTO_REPAIRED, REPAIRED -> {
                // Only these four status events obey the chat-notification setting; repair events
                // below are always shown.
                if (!VehicleModClient.getConfig().statusEffectChatNotification) {
                    return;
                }

                // For example, AUTO_REPAIRED gives "status.tudursvehiclemod.event.auto_repaired";
                // Locale.ROOT keeps lowercasing independent of the user's locale.
                String key = "status.tudursvehiclemod.event." + eventType.name().toLowerCase(Locale.ROOT);
                // These four events pass false as the second argument, and every repair event
                // passes true.
                client.field_1724.method_7353(class_2561.method_43469(key, effectName), false);
            }
            case REPAIR_STARTED -> {
                class_5250 message = class_2561.method_43469(
                        "status.tudursvehiclemod.repair.started",
                        effectEvent.extra(),
                        effectEvent.value()
                );

                // For repair events, severity carries REPAIR_FLAG_* bits instead of an effect
                // severity.
                if ((effectEvent.severity() & VehicleStatusEffects.REPAIR_FLAG_HOLD_STILL) != 0) {
                    message.method_10852(class_2561.method_43471("status.tudursvehiclemod.repair.suffix.hold_still"));
                }

                client.field_1724.method_7353(appendLeftOut(message, effectEvent.severity()), true);
            }
            case REPAIR_DONE -> {
                class_5250 message = class_2561.method_43469(
                        "status.tudursvehiclemod.repair.done",
                        effectEvent.value()
                );

                // The item suffix is added only when extra is positive, so a zero count adds no
                // item text.
                if (effectEvent.extra() > 0) {
                    message.method_10852(class_2561.method_43469(
                            "status.tudursvehiclemod.repair.suffix.items",
                            itemName(effectEvent.item()),
                            effectEvent.extra()
                    ));
                }

                client.field_1724.method_7353(appendLeftOut(message, effectEvent.severity()), true);
            }
            case REPAIR_CANCELLED ->
                    client.field_1724.method_7353(class_2561.method_43471("status.tudursvehiclemod.repair.cancelled"), true);
            case REPAIR_MOVED ->
                    client.field_1724.method_7353(class_2561.method_43469("status.tudursvehiclemod.repair.moved", effectName), true);
            case REPAIR_NOT_STILL ->
                    client.field_1724.method_7353(class_2561.method_43471("status.tudursvehiclemod.repair.not_still"), true);
            case REPAIR_NOTHING ->
                    client.field_1724.method_7353(class_2561.method_43471("status.tudursvehiclemod.repair.nothing"), true);
            case REPAIR_NO_ITEM ->
                    client.field_1724.method_7353(class_2561.method_43469(
                            "status.tudursvehiclemod.repair.no_item",
                            itemName(effectEvent.item()),
                            effectEvent.value()
                    ), true);
            // Any other event constant shows nothing.
            default -> {
            }
        }
    }

    // Bit 1: a repair was left because the player moved; bit 2: because an item was missing
    private static class_5250 appendLeftOut(class_5250 component, int severity) {
        // The flags are checked separately, so both suffixes can be appended, left_moving first.
        if ((severity & VehicleStatusEffects.REPAIR_FLAG_LEFT_MOVING) != 0) {
            component.method_10852(class_2561.method_43471("status.tudursvehiclemod.repair.suffix.left_moving"));
        }

        if ((severity & VehicleStatusEffects.REPAIR_FLAG_LEFT_NO_ITEM) != 0) {
            component.method_10852(class_2561.method_43471("status.tudursvehiclemod.repair.suffix.left_no_item"));
        }

        // The same component is mutated and returned, so callers can pass it straight to
        // method_7353.
        return component;
    }

    private static class_2561 itemName(String itemId) {
        // An id that cannot be parsed yields null here, so the raw string is shown instead.
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) {
            return class_2561.method_43470(itemId);
        }

        // A parsed id with no registry entry also falls back to the raw string.
        return class_7923.field_41178.method_17966(id)
                .map(item -> item.method_7854().method_7964())
                .orElse(class_2561.method_43470(itemId));
    }
}
