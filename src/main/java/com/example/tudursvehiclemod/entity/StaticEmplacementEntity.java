/*
 * Keeps a vehicle fixed in place: each tick it zeroes the throttle, the cruise speed and the
 * horizontal velocity, and only lets it fall until it rests on the ground.
 */
package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.asset.VehicleDefinition;

import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;

/**
 * A fixed gun position: it never drives or turns; only its weapons aim. It just settles onto
 * the ground below it.
 */
public class StaticEmplacementEntity extends AbstractVehicleEntity {
    public StaticEmplacementEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_2960 defaultDefinitionId() {
        return class_2960.method_60655("tudursvehiclemod", "static_emplacement");
    }

    @Override
    protected void updateVehicleMovement(VehicleDefinition def) {
        setThrottleDirect(0.0F);
        cruiseSpeed = 0.0F;
        // No sliding: only falling.
        double vy = method_24828() ? 0.0 : (method_18798().field_1351 - 0.08) * 0.98;
        method_18799(new class_243(0.0, vy, 0.0));
        method_5784(class_1313.field_6308, method_18798());
    }
}
