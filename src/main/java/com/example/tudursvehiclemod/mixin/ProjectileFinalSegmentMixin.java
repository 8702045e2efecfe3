package com.example.tudursvehiclemod.mixin;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;

import net.minecraft.class_1676;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_9109;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Before a non-miss hit is processed on the server, checks the projectile's
 * last movement segment (from its previous position to the hit position) for
 * vehicles. If a vehicle takes the hit, the vanilla handling is cancelled.
 */
@Mixin(class_1676.class)
public abstract class ProjectileFinalSegmentMixin {
    /**
     * Runs at HEAD so the vehicle check happens before vanilla processes the hit and can still
     * stop it.
     */
    @Inject(method = "method_59860", at = @At("HEAD"), cancellable = true)
    private void tudursvehiclemod$checkVehiclesOnFinalSegment(class_239 hitResult, CallbackInfoReturnable<class_9109> cir) {
        // Misses return here, so only a real hit triggers the vehicle check and vanilla miss
        // handling is untouched.
        if (hitResult.method_17783() == class_239.class_240.field_1333) return;
        class_1676 self = (class_1676) (Object) this;
        // Outside a class_3218 world the check is skipped and vanilla handling proceeds.
        if (!(self.method_73183() instanceof class_3218 world)) return;
        class_243 from = AbstractVehicleEntity.tudursvehiclemod$lastMove(self)[0];
        boolean vehicleHit = AbstractVehicleEntity.tudursvehiclemod$tryHitOnFinalSegment(world, self, from, hitResult.method_17784());
        // If no vehicle was hit, nothing is returned and vanilla handling runs as usual.
        if (vehicleHit) cir.setReturnValue(class_9109.field_48347);
    }
}
