package com.example.tudursvehiclemod.mixin;

import com.example.tudursvehiclemod.entity.DamageScaling;

import net.minecraft.class_5362;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Scales the explosion power read in method_61740 by the block scale that
 * DamageScaling assigns to the explosion's behavior (field_52627).
 */
@Mixin(class_9892.class)
public abstract class ScaledExplosionMixin {
    @Shadow @Final private class_5362 field_52627;

    /**
     * Only reads of field_52625 inside method_61740 are replaced. Other reads of that field keep
     * the unscaled value.
     */
    @Redirect(method = "method_61740", at = @At(value = "FIELD", target = "Lnet/minecraft/class_9892;field_52625:F"))
    private float tudursvehiclemod$scaleBlockRadius(class_9892 explosion) {
        // Example: if method_55107 returns 4 and the block scale is 0.5, method_61740 sees 2.
        return explosion.method_55107() * DamageScaling.blockScaleOf(this.field_52627);
    }
}
