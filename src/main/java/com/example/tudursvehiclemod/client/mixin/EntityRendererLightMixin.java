/*
 * Raises the light value that method_24087 of class_897 returns for an entity to the search-light
 * level at the entity's position, leaving it unchanged when vanilla is already at least as high.
 */
package com.example.tudursvehiclemod.client.mixin;

import com.example.tudursvehiclemod.client.render.SearchLightIllumination;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class EntityRendererLightMixin {
	/**
	 * Raises the entity's light to the search light level at its position when that is brighter
	 * than the vanilla value.
	 */
	@Inject(method = "method_24087", at = @At("TAIL"), cancellable = true)
	private void tudursvehiclemod$brightenInsideSearchLight(class_1297 entity, class_2338 pos,
			CallbackInfoReturnable<Integer> cir) {
		// The level is compared as a plain integer against the vanilla return value, and replaces
		// it only when strictly greater.
		int searchLightLevel = SearchLightIllumination.getEntityLightLevelAt(entity.method_73189());
		if (searchLightLevel > cir.getReturnValueI()) {
			cir.setReturnValue(searchLightLevel);
		}
	}
}
