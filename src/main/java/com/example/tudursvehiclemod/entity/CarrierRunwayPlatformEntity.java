/*
 * Placeholder entity that deletes itself: its tick removes it on the server and does nothing on
 * the client. Its collision, damage and drop hooks refuse or ignore everything, and the deprecated
 * identity setters discard their arguments. Its attribute builder starts from the parent's
 * defaults with one value set to 1.0.
 */
package com.example.tudursvehiclemod.entity;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * A retired carrier deck tile. It cannot be hurt, does not collide, and removes
 * itself on the server as soon as it ticks.
 */
public class CarrierRunwayPlatformEntity extends class_1314 {
    /**
     * The three flags are set here so each instance carries them from creation, before its first
     * tick.
     */
    public CarrierRunwayPlatformEntity(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
        this.method_5648(true);
        this.method_5977(true);
        this.field_5960 = true;
    }

    /** No-op. */
    @Deprecated
    public void tudursvehiclemod$setTileIdentity(int motherId, int runwayIndex, int tileIndex) {
    }

    /** No-op. */
    @Deprecated
    public void tudursvehiclemod$setMothership(UUID motherUuid) {
    }

    /**
     * Does not call super, so no ordinary entity tick runs on either side.
     */
    @Override
    public void method_5773() {
        // Retired tiles remove themselves on the server.
        if (!this.method_73183().method_8608()) {
            this.method_31472();
        }
    }

    public boolean method_30948(class_1297 other) {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_5732() {
        return false;
    }

    /**
     * Returns false for every source and amount, so no damage is applied.
     */
    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        return false;
    }

    protected void method_6099(class_3218 level, class_1282 damageSource, boolean causedByPlayer) {
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1314.method_26828().method_26868(class_5134.field_23716, 1.0D);
    }
}
