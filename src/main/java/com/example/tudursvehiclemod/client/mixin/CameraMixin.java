/*
 * Re-aims and re-places the view of class_4184 at the end of method_19321 whenever the focused
 * entity is a class_1657 player linked to a vehicle. The link is either the entity the player
 * rides (method_5854) or the id held in RemoteControlState; while TvMissileControlState names a
 * VehicleProjectileEntity, the view follows that missile instead. The first handler sets rotation
 * and position from the missile or vehicle. The second applies the vehicle's active
 * CameraPositionEntry, with fixed angles or a forced eye position. Both handlers write the
 * rotation and position, so where both apply, whichever runs last decides the result. Third-person
 * positions come from a shared ray-cast pull-back at the zoom distance in AircraftCameraZoomState.
 */
package com.example.tudursvehiclemod.client.mixin;

import com.example.tudursvehiclemod.asset.CameraPositionEntry;
import com.example.tudursvehiclemod.client.AircraftCameraZoomState;
import com.example.tudursvehiclemod.client.RemoteControlState;
import com.example.tudursvehiclemod.client.TvMissileControlState;
import com.example.tudursvehiclemod.client.render.ProjectileLaunchCompensation;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.FreeCameraVehicle;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {
	/**
	 * Written only by the forced-camera path, which sets it true when the seat camera sits more
	 * than one block from the seat eye.
	 */
	@Shadow
	private boolean field_18719;

	/**
	 * Every position change in this mixin goes through this invoker for method_19322.
	 */
	@Invoker("method_19322")
	public abstract void tudursvehiclemod$setPos(class_243 pos);

	/**
	 * Runs after the vanilla setup, so it either adds roll to the rotation already computed or
	 * replaces that rotation outright, then moves the position.
	 */
	@Inject(method = "method_19321(Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;ZZF)V", at = @At("TAIL"))
	private void tudursvehiclemod$applyVehicleRollAndPos(class_1937 area, class_1297 focusedEntity, boolean thirdPerson,
			boolean inverseView, float tickProgress, CallbackInfo ci) {
		// Any focused entity that is not a player keeps the vanilla result unchanged.
		if (!(focusedEntity instanceof class_1657 player)) {
			return;
		}
		class_4184 self = (class_4184) (Object) this;

		// When the player is piloting a TV guided missile, mirror the missile's orientation instead.
		Integer controlledId = TvMissileControlState.controlledEntityId;
		// A stale id, or an id naming some other kind of entity, falls through to the vehicle
		// logic below.
		if (controlledId != null && area.method_8469(controlledId) instanceof VehicleProjectileEntity missile) {
			float missileYaw = missile.method_5705(tickProgress);
			float missilePitch = missile.method_5695(tickProgress);
			// Mutate the camera's rotation in place instead of replacing the reference.
			Quaternionf fresh = new Quaternionf();
			// Yaw is mapped as 180 minus yaw, so a missile yaw of 0 gives a half turn about Y and
			// a yaw of 90 gives a quarter turn. Pitch is then applied with its sign flipped.
			fresh.rotateY((float) Math.toRadians(180.0 - missileYaw));
			fresh.rotateX((float) Math.toRadians(-missilePitch));
			// In inverse view, an extra half turn about Y makes the view face back along the
			// missile.
			if (inverseView) {
				fresh.rotateY((float) Math.PI);
			}
			self.method_23767().set(fresh);
			// The interpolated missile position plus the launch compensation offset is used. The
			// return then skips all vehicle handling for this frame.
			tudursvehiclemod$setPos(missile.method_30950(tickProgress)
					.method_1019(ProjectileLaunchCompensation.offset(missile, tickProgress)));
			return;
		}

		AbstractVehicleEntity vehicle;
		// A ridden vehicle takes precedence over the remote-control id.
		if (player.method_5854() instanceof AbstractVehicleEntity mountedVehicle) {
			vehicle = mountedVehicle;
		} else {
			Integer id = RemoteControlState.controlledEntityId;
			if (id == null || !(area.method_8469(id) instanceof AbstractVehicleEntity remoteVehicle)) {
				return;
			}
			vehicle = remoteVehicle;
		}

		if (vehicle instanceof FreeCameraVehicle freeCameraVehicle) {
			class_243 eyePos = vehicle.getRotatedEyePos(player, tickProgress);

			// In free look, the rotation built by vanilla from the player's own look is kept and
			// only the vehicle roll is post-multiplied onto it. A roll of exactly zero skips the
			// extra rotation.
			if (freeCameraVehicle.tudursvehiclemod$isEffectiveFreeLook(player)) {
				float rollDegrees = freeCameraVehicle.getRoll(tickProgress);
				if (rollDegrees != 0.0F) {
					self.method_23767().rotateZ((float) -Math.toRadians(rollDegrees));
				}
				if (thirdPerson) {
					// The roll must be applied before this call, because the pull-back direction
					// is read from the current rotation.
					tudursvehiclemod$setPos(tudursvehiclemod$pullBackAlongCurrentRotation(self, area, player, eyePos));
				} else {
					tudursvehiclemod$setPos(eyePos);
				}
				return;
			}

			// Outside free look, the view is rebuilt from the vehicle's yaw, pitch and roll, so
			// the player's own look direction is ignored.
			float yaw = freeCameraVehicle.method_5705(tickProgress);
			float pitch = freeCameraVehicle.method_5695(tickProgress);
			float roll = freeCameraVehicle.getRoll(tickProgress);

			Quaternionf fresh = new Quaternionf();
			fresh.rotateY((float) Math.toRadians(180.0 - yaw));
			fresh.rotateX((float) Math.toRadians(-pitch));
			fresh.rotateZ((float) Math.toRadians(-roll));
			if (inverseView) {
				fresh.rotateY((float) Math.PI);
			}
			self.method_23767().set(fresh);
			if (thirdPerson) {
				// This model-space rotation uses negated yaw and un-negated pitch and roll, unlike
				// the view quaternion. For example, yaw, pitch and roll of 0 leave the pull
				// direction at (0, 0, -1), or (0, 0, 1) in inverse view.
				Quaternionf modelRotation = new Quaternionf()
						.rotateY((float) Math.toRadians(-yaw))
						.rotateX((float) Math.toRadians(pitch))
						.rotateZ((float) Math.toRadians(roll));
				Vector3f pullDirection = new Vector3f(0.0F, 0.0F, inverseView ? 1.0F : -1.0F);
				modelRotation.transform(pullDirection);
				tudursvehiclemod$setPos(tudursvehiclemod$pullBack(area, player, eyePos, pullDirection));
			} else {
				tudursvehiclemod$setPos(eyePos);
			}
			return;
		}

		// Vehicles that are not FreeCameraVehicle keep the vanilla look and only gain the vehicle
		// roll.
		float rollDegrees = vehicle.getRoll(tickProgress);
		if (rollDegrees != 0.0F) {
			self.method_23767().rotateZ((float) -Math.toRadians(rollDegrees));
		}

		class_243 eyePos = vehicle.getRotatedEyePos(player, tickProgress);
		if (thirdPerson) {
			tudursvehiclemod$setPos(tudursvehiclemod$pullBackAlongCurrentRotation(self, area, player, eyePos));
		} else {
			tudursvehiclemod$setPos(eyePos);
		}
	}

	/**
	 * Applies the vehicle's active camera position. It does nothing unless that position fixes an
	 * angle or forces the camera.
	 */
	@Inject(method = "method_19321(Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;ZZF)V", at = @At("TAIL"))
	private void tudursvehiclemod$applyCameraPositionOptions(class_1937 area, class_1297 focusedEntity, boolean thirdPerson,
			boolean inverseView, float tickProgress, CallbackInfo ci) {
		if (!(focusedEntity instanceof class_1657 player)) {
			return;
		}

		// While a missile is controlled, the missile view from the other handler is left alone.
		Integer controlledId = TvMissileControlState.controlledEntityId;
		if (controlledId != null && area.method_8469(controlledId) instanceof VehicleProjectileEntity) {
			return;
		}

		AbstractVehicleEntity vehicle;
		if (player.method_5854() instanceof AbstractVehicleEntity mountedVehicle) {
			vehicle = mountedVehicle;
		} else {
			Integer id = RemoteControlState.controlledEntityId;
			if (id == null || !(area.method_8469(id) instanceof AbstractVehicleEntity remoteVehicle)) {
				return;
			}
			vehicle = remoteVehicle;
		}

		CameraPositionEntry camera = vehicle.tudursvehiclemod$getActiveCameraPosition(player);
		if (camera == null) {
			return;
		}

		// The entry counts as fixed when either fixed yaw or fixed pitch is present. If neither is
		// present and forceCamera is off, the vanilla view stands.
		boolean fixed = camera.fixedYaw().isPresent() || camera.fixedPitch().isPresent();
		if (!fixed && !camera.forceCamera()) {
			return;
		}

		class_4184 self = (class_4184) (Object) this;
		class_243 eyePos = vehicle.getRotatedEyePos(player, tickProgress);
		if (fixed) {
			// A missing fixed angle defaults to 0, meaning straight along the body, when the
			// vehicle is a FreeCameraVehicle not in free look. Otherwise it defaults to the
			// player's angle minus the vehicle's, with the yaw difference passed through
			// class_3532.method_15393. A present fixed yaw of 30 is used as 30 regardless of where
			// the player looks.
			boolean lookFollowsVehicle = vehicle instanceof FreeCameraVehicle freeCameraVehicle
					&& !freeCameraVehicle.tudursvehiclemod$isEffectiveFreeLook(player);
			float relativeYaw = camera.fixedYaw().map(Double::floatValue)
					.orElseGet(() -> lookFollowsVehicle ? 0.0F : class_3532.method_15393(
							player.method_5705(tickProgress) - vehicle.method_5705(tickProgress)));
			float relativePitch = camera.fixedPitch().map(Double::floatValue)
					.orElseGet(() -> lookFollowsVehicle ? 0.0F : player.method_5695(tickProgress) - vehicle.method_5695(tickProgress));

			// The relative yaw and pitch are stacked onto the body orientation, then a half turn
			// about Y is added. Inverse view adds a second half turn, which cancels the first.
			Quaternionf rotation = vehicle.tudursvehiclemod$getBodyOrientation(tickProgress)
					.rotateY((float) Math.toRadians(-relativeYaw))
					.rotateX((float) Math.toRadians(relativePitch))
					.rotateY((float) Math.PI);
			if (inverseView) {
				rotation.rotateY((float) Math.PI);
			}
			self.method_23767().set(rotation);
		}

		// A forced camera always sits at the seat eye, even in third person.
		if (camera.forceCamera()) {
			tudursvehiclemod$setPos(eyePos);
			if (vehicle.tudursvehiclemod$getCameraDistanceFromSeatEye(player) > 1.0) {
				field_18719 = true;
			}
		} else if (thirdPerson) {
			tudursvehiclemod$setPos(tudursvehiclemod$pullBackAlongCurrentRotation(self, area, player, eyePos));
		} else {
			tudursvehiclemod$setPos(eyePos);
		}
	}

	/**
	 * Pulls the eye back along pullDirection by AircraftCameraZoomState.currentDistance. A ray
	 * cast from the eye, with the player passed as the entity, shortens the distance on a hit. The
	 * hit distance minus 0.25 is clamped to the range 0 to desired, so a desired 10 with a hit at
	 * 4 gives 3.75, and a hit at 0.1 gives 0.
	 */
	private static class_243 tudursvehiclemod$pullBack(class_1937 area, class_1657 player, class_243 eyePos,
			Vector3f pullDirection) {
		double desiredDistance = AircraftCameraZoomState.currentDistance;
		class_243 desiredPos = new class_243(
				eyePos.field_1352 + pullDirection.x * desiredDistance,
				eyePos.field_1351 + pullDirection.y * desiredDistance,
				eyePos.field_1350 + pullDirection.z * desiredDistance);
		double actualDistance = desiredDistance;
		class_3959 raycastContext = new class_3959(
				eyePos,
				desiredPos,
				class_3959.class_3960.field_23142,
				class_3959.class_242.field_1348,
				player);
		class_3965 hit = area.method_17742(raycastContext);
		if (hit.method_17783() == class_239.class_240.field_1332) {
			double hitDistance = eyePos.method_1022(hit.method_17784());
			actualDistance = Math.max(0.0, Math.min(desiredDistance, hitDistance - 0.25));
		}
		return new class_243(
				eyePos.field_1352 + pullDirection.x * actualDistance,
				eyePos.field_1351 + pullDirection.y * actualDistance,
				eyePos.field_1350 + pullDirection.z * actualDistance);
	}

	/**
	 * Rotates local +Z by the rotation currently stored, so it has to be called after that
	 * rotation is final.
	 */
	private static class_243 tudursvehiclemod$pullBackAlongCurrentRotation(class_4184 self, class_1937 area,
			class_1657 player, class_243 eyePos) {
		Vector3f pullDirection = new Vector3f(0.0F, 0.0F, 1.0F);
		self.method_23767().transform(pullDirection);
		return tudursvehiclemod$pullBack(area, player, eyePos, pullDirection);
	}
}
