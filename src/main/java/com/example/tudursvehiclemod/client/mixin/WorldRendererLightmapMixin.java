/*
 * Raises the block-light part of both class_761 packed-light lookups to the search-light level at
 * the centre of the block, leaving sky light untouched. The config's searchLightMode chooses the
 * source: "dynamic_light" uses getLightLevelAt, and any other mode or a null config uses
 * getFlareLightLevelAt.
 */
package com.example.tudursvehiclemod.client.mixin;

import com.example.tudursvehiclemod.client.VehicleModClient;
import com.example.tudursvehiclemod.client.VehicleModConfig;
import com.example.tudursvehiclemod.client.render.SearchLightIllumination;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererLightmapMixin {
	/**
	 * Brightens the packed light value returned by the position-only lightmap lookup.
	 */
	@Inject(
		method = "method_23794(Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;)I",
		at = @At("TAIL"),
		cancellable = true
	)
	private static void tudursvehiclemod$brightenInsideSearchLight(class_1920 world, class_2338 pos,
			CallbackInfoReturnable<Integer> cir) {
		tudursvehiclemod$applySearchLight(pos, cir);
	}

	/**
	 * Same as above for the lookup variant that also takes a brightness getter and block state.
	 */
	@Inject(
		method = "method_23793(Lnet/minecraft/class_761$class_10948;Lnet/minecraft/class_1920;Lnet/minecraft/class_2680;Lnet/minecraft/class_2338;)I",
		at = @At("TAIL"),
		cancellable = true
	)
	private static void tudursvehiclemod$brightenInsideSearchLightWithState(
			class_761.class_10948 brightnessGetter, class_1920 world, class_2680 state, class_2338 pos,
			CallbackInfoReturnable<Integer> cir) {
		tudursvehiclemod$applySearchLight(pos, cir);
	}

	private static void tudursvehiclemod$applySearchLight(class_2338 pos,
			CallbackInfoReturnable<Integer> cir) {
		VehicleModConfig config =
				VehicleModClient.getConfig();
		// A null config counts as not dynamic, so the flare lookup is used.
		boolean dynamicLight = config != null
				&& "dynamic_light".equals(config.searchLightMode);
		int searchLightLevel = dynamicLight
				? SearchLightIllumination.getLightLevelAt(class_243.method_24953(pos))
				: SearchLightIllumination.getFlareLightLevelAt(class_243.method_24953(pos));
		// A level of 0 or less returns early and keeps the vanilla value unchanged.
		if (searchLightLevel <= 0) {
			return;
		}
		int vanilla = cir.getReturnValueI();
		int vanillaBlockLight = class_765.method_24186(vanilla);
		// The vanilla block part is raised, never lowered. For example, a search level of 12 over
		// vanilla block light 5 becomes 12 with the same sky light, while a level of 4 over 5
		// keeps vanilla.
		if (searchLightLevel <= vanillaBlockLight) {
			return;
		}
		// Replace only the block light part, keeping the vanilla sky light.
		cir.setReturnValue(class_765.method_23687(
				searchLightLevel, class_765.method_24187(vanilla)));
	}
}
