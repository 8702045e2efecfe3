package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_243;

import org.joml.Vector3f;

/**
 * Shifts a freshly launched vehicle round's model from its launch point to the
 * firing vehicle's muzzle, fading the shift out over a few ticks. Only the
 * rendered position is affected.
 */
@Environment(EnvType.CLIENT)
public final class ProjectileLaunchCompensation {
	private ProjectileLaunchCompensation() {
	}

	/** The compensation is only captured if the round is first drawn within this many ticks of flight. */
	private static final double FIRST_DRAW_MAX_FLIGHT = 6.0;

	/** Ticks over which the compensation fades to zero. */
	private static final float FADE_TICKS = 10.0F;

	/** Larger launch offsets, in blocks, are ignored. */
	private static final double MAX_OFFSET = 128.0;

	/** Age in ticks after which the tracer streak is no longer limited. */
	private static final float TAIL_LIMIT_TICKS = FADE_TICKS;

	/** Adds the muzzle compensation to a projectile's render state position. */
	public static void apply(VehicleProjectileEntity round, class_10017 state, float partialTick) {
		// Only the state's position fields are shifted. The entity's own position is untouched.
		class_243 offset = offset(round, partialTick);
		state.field_53325 += offset.field_1352;
		state.field_53326 += offset.field_1351;
		state.field_53327 += offset.field_1350;
	}

	/**
	 * Computed once, on the first call for the round, and cached on it together with the age at
	 * capture. Later calls only fade it.
	 */
	public static class_243 offset(VehicleProjectileEntity round, float partialTick) {
		float age = age(round, partialTick);
		class_243 compensation = round.tudursvehiclemod$launchCompensation;
		if (compensation == null) {
			// The zero vector is cached as well, so a round that misses the capture window is
			// never compensated later.
			compensation = class_243.field_1353;
			AbstractVehicleEntity vehicle = vehicle(round);
			class_243 velocity = round.method_18798();
			if (vehicle != null && velocity.method_1027() > 1.0E-6) {
				class_243 spawn = round.tudursvehiclemod$getLaunchPoint();
				class_243 at = round.method_30950(partialTick);
				// Ticks of travel at the current velocity: (at − spawn)·v / |v|², clamped at 0.
				// Nine blocks along a velocity of 3 blocks/tick gives 3.
				double flight = Math.max(0.0, at.method_1020(spawn).method_1026(velocity) / velocity.method_1027());
				if (flight <= FIRST_DRAW_MAX_FLIGHT) {
					class_243 vehicleStep = new class_243(
						vehicle.method_23317() - vehicle.field_6014,
						vehicle.method_23318() - vehicle.field_6036,
						vehicle.method_23321() - vehicle.field_5969
					);
					class_243 difference = muzzle(round, vehicle, partialTick)
						.method_1020(spawn)
						.method_1020(vehicleStep.method_1021(flight));
					// Offsets beyond 128 blocks are dropped, and zero is cached instead.
					if (difference.method_1027() <= MAX_OFFSET * MAX_OFFSET) {
						compensation = difference;
					}
				}
			}
			round.tudursvehiclemod$launchCompensation = compensation;
			round.tudursvehiclemod$launchCompensationAge = age;
		}
		// Identity check against the shared zero constant that is stored when no compensation was
		// captured.
		if (compensation == class_243.field_1353) {
			return class_243.field_1353;
		}
		// Linear fade from the capture age. Captured at age 2, at age 7 half the offset is left;
		// from age 12 on it is zero.
		float left = 1.0F - (age - round.tudursvehiclemod$launchCompensationAge) / FADE_TICKS;
		return left <= 0.0F ? class_243.field_1353 : compensation.method_1021(Math.min(1.0F, left));
	}

	/**
	 * Longest solid-tracer streak worth drawing at the given position, in
	 * blocks: the distance from the muzzle along the travel direction.
	 * {@code -1} means no limit.
	 */
	public static float maxTail(VehicleProjectileEntity round, float partialTick, double x, double y, double z) {
		// After 10 ticks of age the tracer streak is no longer limited.
		if (age(round, partialTick) > TAIL_LIMIT_TICKS) {
			return -1F;
		}
		AbstractVehicleEntity vehicle = vehicle(round);
		if (vehicle == null) {
			return -1F;
		}
		class_243 velocity = round.method_18798();
		double speed = velocity.method_1033();
		if (speed < 1.0E-4) {
			return -1F;
		}
		class_243 muzzle = muzzle(round, vehicle, partialTick);
		// Signed distance from the muzzle along the travel direction. A position behind the muzzle
		// gives 0, which suppresses the streak.
		double along = ((x - muzzle.field_1352) * velocity.field_1352
			+ (y - muzzle.field_1351) * velocity.field_1351
			+ (z - muzzle.field_1350) * velocity.field_1350) / speed;
		return (float) Math.max(0.0, along);
	}

	private static float age(VehicleProjectileEntity round, float partialTick) {
		// Age is 0 before the first tick. Otherwise it is field_6012 − 1 + partialTick, so 3 and
		// 0.5 give 2.5.
		return round.field_6012 <= 0 ? 0.0F : (round.field_6012 - 1 + partialTick);
	}

	private static AbstractVehicleEntity vehicle(VehicleProjectileEntity round) {
		// A negative id means no launching vehicle. The result is also null when the entity is
		// missing, is not a vehicle, or method_31481 is true.
		int id = round.tudursvehiclemod$getLaunchVehicleId();
		if (id < 0) {
			return null;
		}
		return round.method_73183().method_8469(id) instanceof AbstractVehicleEntity vehicle && !vehicle.method_31481()
			? vehicle
			: null;
	}

	private static class_243 muzzle(VehicleProjectileEntity round, AbstractVehicleEntity vehicle, float partialTick) {
		Vector3f local = new Vector3f(round.tudursvehiclemod$getLaunchOffset());
		// The launch offset is in the vehicle's local frame. It is rotated by the body orientation
		// at partialTick and then added to the interpolated vehicle position.
		vehicle.tudursvehiclemod$getBodyOrientation(partialTick).transform(local);
		return vehicle.method_30950(partialTick).method_1031(local.x, local.y, local.z);
	}

}
