/*
 * Adds distant vehicles and projectiles to the render-state list after method_72917 of class_761
 * fills it. There are three sources: loaded AbstractVehicleEntity instances in the client world
 * that are not skipped by the position checks, the vehicle proxies from FarVehicleProxies.visible,
 * and projectiles from FarVehicleProxies.visibleProjectiles. Each is kept only within
 * FarVehicleProxies.distance of the camera and inside the frustum. Each then gets a state from
 * method_72914 with a fixed packed light of class_765.method_23687(0, 15), field_61822 zeroed and
 * field_61823 cleared.
 */
package com.example.tudursvehiclemod.client.mixin;

import com.example.tudursvehiclemod.asset.RunwayDefinition;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.client.farvehicle.FarVehicleProxies;
import com.example.tudursvehiclemod.client.render.VehicleProjectileRenderState;
import com.example.tudursvehiclemod.client.render.VehicleRenderState;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11658;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class LevelRendererFarVehicleMixin {
	@Shadow
	private class_638 field_4085;

	@Shadow
	protected abstract class_10017 method_72914(class_1297 entity, float tickProgress);

	@Shadow
	public abstract boolean method_40050(class_2338 pos);

	@Inject(method = "method_72917", at = @At("TAIL"))
	private void tudursvehiclemod$addFarVehicles(class_4184 camera, class_4604 frustum, class_9779 deltaTracker,
			class_11658 entityRenderStates, CallbackInfo ci) {
		// With no client world, proxies disabled, or a distance of zero or less, nothing is added.
		if (field_4085 == null || !FarVehicleProxies.enabled()) {
			return;
		}
		double maxDistance = FarVehicleProxies.distance();
		if (maxDistance <= 0.0) {
			return;
		}

		class_243 cam = camera.method_71156();
		// Distances are compared squared, so a limit of 256 becomes 65536.
		double maxSq = maxDistance * maxDistance;
		float tickProgress = deltaTracker.method_60637(true);

		for (class_1297 entity : field_4085.method_18112()) {
			if (entity instanceof AbstractVehicleEntity vehicle && !vehicle.method_5767()) {
				class_2338 pos = vehicle.method_24515();
				// Vehicles for which either check on their block position holds are skipped by
				// this pass.
				if (field_4085.method_31601(pos.method_10264()) || method_40050(pos)) {
					continue;
				}

				tudursvehiclemod$add(vehicle, frustum, cam, maxSq, tickProgress, entityRenderStates);
			}
		}

		for (AbstractVehicleEntity proxy : FarVehicleProxies.visible(field_4085)) {
			tudursvehiclemod$add(proxy, frustum, cam, maxSq, tickProgress, entityRenderStates);
		}

		// Far projectiles are added the same way, culled by distance and a slightly grown bounding box.
		for (VehicleModelProjectileEntity projectile : FarVehicleProxies.visibleProjectiles(field_4085)) {
			if (projectile.method_5707(cam) > maxSq) {
				continue;
			}
			// Projectiles use their own bounding box grown by 4.0 for the frustum test, rather
			// than the radius used for vehicles.
			if (!frustum.method_23093(projectile.method_5829().method_1014(4.0))) {
				continue;
			}
			class_10017 state = method_72914(projectile, tickProgress);
			state.field_61820 = class_765.method_23687(0, 15);
			if (state instanceof VehicleProjectileRenderState projectileState) {
				// The packed light is copied into the mod's render state as well, so both light
				// fields agree.
				projectileState.light = state.field_61820;
			}
			state.field_61822 = 0.0F;
			state.field_61823.clear();
			entityRenderStates.field_61735.add(state);
		}
	}

	private void tudursvehiclemod$add(AbstractVehicleEntity vehicle, class_4604 frustum, class_243 cam, double maxSq,
			float tickProgress, class_11658 entityRenderStates) {
		if (vehicle.method_5707(cam) > maxSq) {
			return;
		}

		VehicleDefinition def = vehicle.getDefinition();
		// The cull radius is at least 16 and at least twice the larger of width and height, and is
		// widened to reach the farthest runway end plus 8. For example, width 3 and height 2 give
		// 16, and a runway ending at Z -40 raises it to 48.
		double radius = Math.max(16.0, 2.0 * Math.max(def.width(), def.height()));
		for (RunwayDefinition runway : def.runways()) {
			radius = Math.max(radius, Math.max(Math.abs(runway.startZ()), Math.abs(runway.endZ())) + 8.0);
		}
		class_238 box = new class_238(
				vehicle.method_23317() - radius,
				vehicle.method_23318() - radius,
				vehicle.method_23321() - radius,
				vehicle.method_23317() + radius,
				vehicle.method_23318() + radius,
				vehicle.method_23321() + radius);
		if (!frustum.method_23093(box)) {
			return;
		}

		class_10017 state = method_72914(vehicle, tickProgress);
		state.field_61820 = class_765.method_23687(0, 15);
		if (state instanceof VehicleRenderState vehicleState) {
			vehicleState.light = state.field_61820;
		}
		state.field_61822 = 0.0F;
		state.field_61823.clear();
		entityRenderStates.field_61735.add(state);
	}
}
