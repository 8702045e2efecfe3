/*
 * Raises the float returned by method_32796 of class_757 to the FarVehicleProxies distance plus
 * 64, only while proxies are enabled and never lowering it.
 */
package com.example.tudursvehiclemod.client.mixin;

import com.example.tudursvehiclemod.client.farvehicle.FarVehicleProxies;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererFarPlaneMixin {
	@Inject(method = "method_32796", at = @At("RETURN"), cancellable = true)
	private void tudursvehiclemod$reachFarVehicles(CallbackInfoReturnable<Float> cir) {
		if (FarVehicleProxies.enabled()) {
			// A proxy distance of 512 asks for 576, which is used only when it exceeds the vanilla
			// value.
			float wanted = FarVehicleProxies.distance() + 64.0F;
			if (wanted > cir.getReturnValueF()) {
				cir.setReturnValue(wanted);
			}
		}
	}
}
