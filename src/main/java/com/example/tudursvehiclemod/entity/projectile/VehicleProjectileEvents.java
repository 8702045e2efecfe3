/*
 * Fabric event that decides whether a vehicle projectile may damage blocks. The combined invoker
 * asks listeners in registration order, stops at the first false, and allows damage when none
 * object or none are registered.
 */
package com.example.tudursvehiclemod.entity.projectile;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class VehicleProjectileEvents {
    private VehicleProjectileEvents() {
    }

    public static final Event<AllowBlockDamage> ALLOW_BLOCK_DAMAGE = EventFactory.createArrayBacked(
            AllowBlockDamage.class,
            listeners -> projectile -> {
                for (AllowBlockDamage listener : listeners) {
                    if (!listener.allowBlockDamage(projectile)) {
                        return false;
                    }
                }
                return true;
            }
    );

    @FunctionalInterface
    public interface AllowBlockDamage {
        boolean allowBlockDamage(VehicleProjectileEntity projectile);
    }
}
