package com.example.tudursvehiclemod.mixin;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;

import net.minecraft.class_1297;
import net.minecraft.class_2692;
import net.minecraft.class_2833;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops the client's vehicle move packets for vehicles whose position the
 * server decides: vehicles with an external motion controller attached, and
 * vehicles that a runway carried in the last tick.
 */
@Mixin(class_3244.class)
public abstract class VehicleMoveIgnoreMixin {
    @Shadow public class_3222 field_14140;

    /**
     * Runs at HEAD so a cancelled packet never reaches vanilla vehicle-move handling.
     */
    @Inject(method = "method_12078", at = @At("HEAD"), cancellable = true)
    private void tudursvehiclemod$interceptVehicleMove(class_2833 packet, CallbackInfo ci) {
        // Only act when the packet is handled on the server thread.
        if (!this.field_14140.method_51469().method_8503().method_18854()) return;
        // Vehicles that are not AbstractVehicleEntity fall through both checks and are left to
        // vanilla handling.
        class_1297 vehicle = this.field_14140.method_5854();
        if (vehicle instanceof AbstractVehicleEntity controlledVehicle
                && controlledVehicle.tudursvehiclemod$getExternalMotionController() != null) {
            // The external controller decides the position, so the client's move is dropped and no
            // correction is sent back.
            ci.cancel();
            return;
        }
        // A runway carried the vehicle last tick, so the client's move is stale:
        // drop it and send the client the vehicle's server-side position and rotation.
        if (vehicle instanceof AbstractVehicleEntity abstractVehicle
                && abstractVehicle.tudursvehiclemod$isCarriedByRunwayLastTick()) {
            ci.cancel();
            // The class_2692 packet is built from the server-side vehicle, so the client is moved
            // back to where the server has it.
            this.field_14140.field_13987.method_14364(new class_2692(vehicle.method_73189(), vehicle.method_36454(), vehicle.method_36455()));
        }
    }
}
