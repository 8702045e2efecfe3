/*
 * Renders vehicle projectiles as the superclass flying-item draw plus a world glow. On each state
 * update, the base state is filled first. ProjectileLaunchCompensation then shifts its position
 * toward the firing vehicle's muzzle, and the glow inputs are extracted from that shifted
 * position. Rendering draws the base item, then submits the glow from the same state. Illuminating
 * rounds bypass the frustum test, and the untyped bridge overloads cast and forward to the typed
 * methods.
 */
package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_10072;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_953;

@Environment(EnvType.CLIENT)
public class VehicleBulletRenderer extends class_953<VehicleProjectileEntity> {
	public VehicleBulletRenderer(class_5617.class_5618 ctx) {
		super(ctx);
	}

	@Override
	public class_10072 method_55269() {
		return new State();
	}

	@Override
	public void method_62548(VehicleProjectileEntity entity, class_10072 state, float tickProgress) {
		super.method_62548(entity, state, tickProgress);
		// This must run before extract, which reads the state position. Otherwise the glow and its
		// muzzle-measured tail limit would use the unshifted spot while the model is drawn
		// shifted.
		ProjectileLaunchCompensation.apply(entity, state, tickProgress);
		// Only State carries a Glow; any other state still gets compensation but no glow.
		if (state instanceof State glowState) {
			ProjectileGlowRenderer.extract(entity, glowState.glow, state.field_53325, state.field_53326, state.field_53327, tickProgress);
		}
	}

	@Override
	public boolean method_3933(VehicleProjectileEntity entity, class_4604 frustum, double x, double y, double z) {
		// Illuminating rounds always render, so their flare is not culled with the round.
		if (ProjectileGlowRenderer.alwaysRender(entity)) {
			return true;
		}
		return super.method_3933(entity, frustum, x, y, z);
	}

	@Override
	public void method_62550(class_10072 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
		super.method_62550(state, matrices, queue, camera);
		if (state instanceof State glowState) {
			ProjectileGlowRenderer.submit(glowState.glow, matrices, queue, camera);
		}
	}

	@Override
	public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
		this.method_62548((VehicleProjectileEntity) entity, (class_10072) state, tickProgress);
	}

	@Override
	public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
		this.method_62550((class_10072) state, matrices, queue, camera);
	}

	/** Vanilla flying-item state plus the glow carried beside it. */
	@Environment(EnvType.CLIENT)
	public static class State extends class_10072 {
		/**
		 * One Glow per state object, reused across frames; extract overwrites all of its fields on
		 * every update.
		 */
		public final ProjectileGlowRenderer.Glow glow = new ProjectileGlowRenderer.Glow();
	}
}
