/*
 * Renders a round that carries a model. The extract step fills a VehicleProjectileRenderState with
 * the launch-compensated position, the bullet model, texture, scale and tint, the interpolated yaw
 * and pitch, the light and the glow data. The submit step rotates and scales a pushed pose and
 * draws the mesh through VehicleEntityRenderer.submitModel. It then pops that pose, submits the
 * glow and lets the parent add the label. The frustum override keeps illuminating rounds drawn
 * while they are off-screen.
 */
package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import org.joml.Quaternionf;

/**
 * Draws a model round: its weapon's bullet model with texture, scale and tint, along the round's
 * yaw and pitch, then its glow. Launch compensation shifts it as for plain rounds.
 */
@Environment(EnvType.CLIENT)
public class VehicleModelProjectileRenderer extends class_897<VehicleModelProjectileEntity, VehicleProjectileRenderState> {
	public VehicleModelProjectileRenderer(class_5617.class_5618 context) {
		super(context);
	}

	@Override
	public VehicleProjectileRenderState method_55269() {
		return new VehicleProjectileRenderState();
	}

	@Override
	public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
		// As in VehicleBulletRenderer: the parent fills the position, compensation shifts it, and
		// the glow then reads the shifted position. It casts, so other types throw
		// ClassCastException.
		super.method_62354(entity, state, tickProgress);
		VehicleModelProjectileEntity round = (VehicleModelProjectileEntity) entity;
		VehicleProjectileRenderState roundState = (VehicleProjectileRenderState) state;
		// Runs after super and before the glow extract, so the glow picks up the shifted position.
		ProjectileLaunchCompensation.apply(round, state, tickProgress);
		roundState.model = round.getBulletModel();
		class_2960 texture = round.getBulletTexture();
		// A null texture falls back to the blank white placeholder, so a textureless model shows
		// in its tint color.
		roundState.texture = texture != null ? texture : VehicleEntityRenderer.PLACEHOLDER_TEXTURE;
		roundState.scale = round.getBulletScale();
		// Both angles are interpolated at the partial tick, so the model turns smoothly between
		// ticks.
		roundState.yaw = round.method_5705(tickProgress);
		roundState.pitch = round.method_5695(tickProgress);
		// Read from the base state, which super has already filled.
		roundState.light = state.field_61820;
		roundState.tintColor = round.tudursvehiclemod$getBulletColor();
		ProjectileGlowRenderer.extract(round, roundState.glow, state.field_53325, state.field_53326, state.field_53327, tickProgress);
	}

	@Override
	public boolean method_3933(VehicleModelProjectileEntity entity, class_4604 frustum, double x, double y, double z) {
		// Illuminating rounds skip the frustum test, so their flare still draws off-screen.
		return ProjectileGlowRenderer.alwaysRender(entity) || super.method_3933(entity, frustum, x, y, z);
	}

	@Override
	public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
		VehicleProjectileRenderState roundState = (VehicleProjectileRenderState) state;
		// For example, a round moving along +X has yaw atan2(1, 0) = 90 degrees, and rotationY by
		// 90 degrees turns +Z onto +X. A positive pitch passed to rotateX as its negative tilts
		// the nose up.
		matrices.method_22903();
		// The round's angles follow its velocity (yaw atan2(x, z), pitch up positive), so the
		// model's +Z is turned by the yaw about Y and then raised by the pitch.
		matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(roundState.yaw))
			.rotateX((float) Math.toRadians(-roundState.pitch)));
		// Uniform scale in the rotated model space; 0.5 halves the mesh around the round's
		// position.
		matrices.method_22905(roundState.scale, roundState.scale, roundState.scale);
		VehicleEntityRenderer.submitModel(roundState.model, roundState.texture, matrices, queue, roundState.tintColor, roundState.light);
		// Popped before the glow, so the glow and the label use the unrotated pose.
		matrices.method_22909();
		// The model first, then the glow, as plain rounds do with their item.
		ProjectileGlowRenderer.submit(roundState.glow, matrices, queue, camera);
		super.method_3936(state, matrices, queue, camera);
	}
}
