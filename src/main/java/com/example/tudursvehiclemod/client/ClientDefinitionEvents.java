package com.example.tudursvehiclemod.client;

import com.example.tudursvehiclemod.VehicleMod;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.asset.WeaponStats;

import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2960;
import net.minecraft.class_642;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side definition events. The {@link Load} event fires after this
 * client's own vehicle / weapon definitions are read. A listener may adjust the
 * maps in the {@link LoadContext} before they commit. The {@link Mismatch} event
 * fires when those definitions disagree with the server; return {@code true} to
 * claim it and suppress the default chat warning.
 */
@Environment(EnvType.CLIENT)
public final class ClientDefinitionEvents {
    private ClientDefinitionEvents() {}

    /**
     * Listeners may edit these maps in place; ClientDefinitions commits whatever they hold once
     * every listener has run.
     */
    @Environment(EnvType.CLIENT)
    public record LoadContext(Map<class_2960, VehicleDefinition> vehicles,
                              Map<String, WeaponStats> weapons,
                              @Nullable class_642 server) {
    }

    @Environment(EnvType.CLIENT)
    public record MismatchReport(Set<String> vehiclesMissing, Set<String> vehiclesDifferent,
                                 Set<String> vehiclesExtra,
                                 Set<String> weaponsMissing, Set<String> weaponsDifferent,
                                 Set<String> weaponsExtra,
                                 @Nullable class_642 server) {
        /** True when any content can actually go wrong during play. */
        public boolean affectsPlay() {
            // The extra sets are left out on purpose, because entries that exist only on this
            // client are never used by the server.
            return !vehiclesMissing.isEmpty() || !vehiclesDifferent.isEmpty()
                    || !weaponsMissing.isEmpty() || !weaponsDifferent.isEmpty();
        }
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface Load {
        void onLoad(LoadContext context);
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface Mismatch {
        /** @return {@code true} to suppress the default chat warning. */
        boolean onMismatch(MismatchReport report);
    }

    /**
     * Each listener runs in its own try, so a listener that throws is logged and the rest still
     * receive the same context, including any map edits made so far.
     */
    public static final Event<Load> LOAD = EventFactory.createArrayBacked(Load.class, listeners -> context -> {
        for (Load listener : listeners) {
            try {
                listener.onLoad(context);
            } catch (Exception exception) {
                VehicleMod.LOGGER.error("ClientDefinitionEvents.LOAD listener {} failed",
                        listener.getClass().getName(), exception);
            }
        }
    });

    public static final Event<Mismatch> MISMATCH = EventFactory.createArrayBacked(Mismatch.class, listeners -> report -> {
        boolean handled = false;
        for (Mismatch listener : listeners) {
            try {
                // Uses |= rather than ||, so every listener still runs after one has claimed the
                // report; a listener that throws counts as not claiming it.
                handled |= listener.onMismatch(report);
            } catch (Exception exception) {
                VehicleMod.LOGGER.error("ClientDefinitionEvents.MISMATCH listener {} failed",
                        listener.getClass().getName(), exception);
            }
        }
        return handled;
    });
}
