/*
 * A living entity that ignores most of the world: it refuses all damage, holds no equipment and
 * does nothing in method_5697. Its owner is recorded as a position string in its tags, and the
 * owner must call refresh at least once every 40 ticks. If the refreshes stop, or it is no longer
 * riding an AbstractVehicleEntity that is intact, its tick removes it. lookAt writes yaw and pitch
 * to the setters and to field_5982 and field_6004 in one step.
 */
package com.example.tudursvehiclemod.entity;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class FireSupportGunnerEntity extends class_1309 {
	/**
	 * Owner tags take the form prefix plus "x,y,z", so a position of (10, 64, -3) becomes the
	 * prefix followed by "10,64,-3".
	 */
	private static final String OWNER_TAG_PREFIX = "tudursvehiclemod_fire_support:";
	private static final int OWNER_REFRESH_TIMEOUT_TICKS = 40;

	private int ticksSinceRefresh;

	public FireSupportGunnerEntity(class_1299<? extends class_1309> type, class_1937 world) {
		super(type, world);
		method_5648(true);
		method_5875(true);
		method_5803(true);
	}

	public static class_5132.class_5133 createAttributes() {
		return class_1309.method_26827()
				.method_26868(class_5134.field_23716, 20.0)
				.method_26868(class_5134.field_23719, 0.0);
	}

	public void tudursvehiclemod$setOwner(class_2338 ownerPos) {
		// The loop walks a copy so that removing tags cannot disturb the collection being
		// iterated. It clears every old owner tag first, so this method leaves at most one.
		for (String tag : List.copyOf(this.method_5752())) {
			if (tag.startsWith(OWNER_TAG_PREFIX)) {
				this.method_5738(tag);
			}
		}
		this.method_5780(OWNER_TAG_PREFIX + ownerPos.method_10263() + "," + ownerPos.method_10264() + "," + ownerPos.method_10260());
	}

	/**
	 * Matches the exact string, so all three coordinates must be equal.
	 */
	public boolean tudursvehiclemod$isOwnedBy(class_2338 ownerPos) {
		return method_5752().contains(OWNER_TAG_PREFIX + ownerPos.method_10263() + "," + ownerPos.method_10264() + "," + ownerPos.method_10260());
	}

	public void tudursvehiclemod$refresh() {
		ticksSinceRefresh = 0;
	}

	public void tudursvehiclemod$lookAt(float yaw, float pitch) {
		this.method_36456(yaw);
		this.method_5847(yaw);
		this.method_5636(yaw);
		this.method_36457(pitch);
		this.field_5982 = yaw;
		this.field_6004 = pitch;
	}

	/**
	 * On the server side, a tick is removal-ready when the gunner is not on an
	 * AbstractVehicleEntity, that vehicle reports destroyed, or the refresh timeout has run out.
	 */
	@Override
	public void method_5773() {
		super.method_5773();
		// When method_8608 is true for the level, the ownership check and the removal below are
		// skipped.
		if (method_73183().method_8608()) {
			return;
		}
		// Without a live vehicle or a recent owner refresh the gunner removes itself.
		if (!(method_5854() instanceof AbstractVehicleEntity vehicle)
				|| vehicle.tudursvehiclemod$isDestroyed()
				|| ++ticksSinceRefresh > OWNER_REFRESH_TIMEOUT_TICKS) {
			// The counter is pre-incremented, so with a limit of 40 removal happens on the 41st
			// tick without a refresh.
			method_5848();
			method_31472();
		}
	}

	/**
	 * Returns false for every source and amount.
	 */
	@Override
	public boolean method_64397(class_3218 world, class_1282 source, float amount) {
		return false;
	}

	public boolean method_5679(class_3218 world, class_1282 source) {
		return true;
	}

	public boolean method_5810() {
		return false;
	}

	public void method_5697(class_1297 entity) {
	}

	public boolean method_49108() {
		return false;
	}

	public boolean method_5863() {
		return false;
	}

	public boolean method_5732() {
		return false;
	}

	public boolean method_66249() {
		return false;
	}

	@Override
	public class_1799 method_6118(class_1304 slot) {
		return class_1799.field_8037;
	}

	@Override
	public void method_5673(class_1304 slot, class_1799 stack) {
	}

	public class_1306 method_6068() {
		return class_1306.field_6183;
	}
}
