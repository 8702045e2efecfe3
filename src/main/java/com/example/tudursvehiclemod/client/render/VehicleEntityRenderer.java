/*
 * Renders every vehicle entity in two steps. The extract step copies the definition's model and
 * scale, the interpolated body orientation and the packed light into a VehicleRenderState. The
 * submit step rotates and scales the pose, submits the OBJ mesh with a blank white texture, and
 * then lets the parent add the label. submitModel is shared with VehicleModelProjectileRenderer;
 * it turns each mesh triangle into a flat-shaded quad.
 */
package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.asset.ServerObjModelHitboxes;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws every vehicle type: the definition's whole OBJ mesh at rest, at the definition's scale,
 * turned by the body orientation and lit by the state's light.
 */
@Environment(EnvType.CLIENT)
public class VehicleEntityRenderer extends class_897<AbstractVehicleEntity, VehicleRenderState> {
	/** Blank white texture for models that name none. */
	static final class_2960 PLACEHOLDER_TEXTURE =
		class_2960.method_60655("tudursvehiclemod", "textures/entity/vehicle_placeholder.png");

	public VehicleEntityRenderer(class_5617.class_5618 context) {
		super(context);
	}

	@Override
	public VehicleRenderState method_55269() {
		return new VehicleRenderState();
	}

	@Override
	public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
		// The parent fills position, packed light and label; the vehicle's own fields go on top.
		// It casts, so other entity or state types throw ClassCastException.
		super.method_62354(entity, state, tickProgress);
		// Both casts come after super, so the base fields are already filled when the vehicle
		// fields are added.
		AbstractVehicleEntity vehicle = (AbstractVehicleEntity) entity;
		VehicleRenderState vehicleState = (VehicleRenderState) state;
		VehicleDefinition def = vehicle.getDefinition();
		// The hull is drawn where the hit tests place it: lower by the gear's reach with the gear up.
		state.field_53326 += vehicle.getRenderYOffsetCurrent();
		// Copied after super has set the base light, so both fields hold the same value.
		vehicleState.light = state.field_61820;
		vehicleState.model = def.model();
		vehicleState.scale = def.scale();
		// set copies the values into the state's own quaternion, so the state keeps no link to the
		// vehicle's object.
		vehicleState.rotation.set(vehicle.tudursvehiclemod$getBodyOrientation(tickProgress));
	}

	@Override
	public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
		VehicleRenderState vehicleState = (VehicleRenderState) state;
		// The push and pop limit the rotation and scale to the mesh, so the parent's label below
		// uses the unrotated, unscaled pose.
		matrices.method_22903();
		matrices.method_22907(vehicleState.rotation);
		matrices.method_22905(vehicleState.scale, vehicleState.scale, vehicleState.scale);
		// An opaque white tint leaves the texture color as it is.
		submitModel(vehicleState.model, PLACEHOLDER_TEXTURE, matrices, queue, 0xFFFFFFFF, vehicleState.light);
		matrices.method_22909();
		// The parent submits the name label.
		super.method_3936(state, matrices, queue, cameraState);
	}

	/**
	 * Submits the model's triangles in the current pose, tinted by {@code color} and lit by
	 * {@code light}. A missing model submits nothing.
	 */
	static void submitModel(class_2960 model, class_2960 texture, class_4587 matrices, class_11659 queue, int color, int light) {
		// An empty Optional submits nothing, so a model with no loaded mesh simply doesn't appear.
		ServerObjModelHitboxes.getMesh(model).ifPresent(mesh ->
			queue.method_73483(matrices, class_12249.method_76014(texture), (pose, consumer) -> {
				// Each triangle is nine floats: x, y and z for three corners, at offsets 0, 3 and
				// 6.
				Matrix4f m = pose.method_23761();
				for (float[] t : mesh.triangles()) {
					// Face normal from the winding, turned with the pose.
					Vector3f normal = new Vector3f(t[3] - t[0], t[4] - t[1], t[5] - t[2])
						.cross(t[6] - t[0], t[7] - t[1], t[8] - t[2]);
					// transformDirection ignores translation. Normalizing afterwards restores unit
					// length, which a scaled pose would otherwise change.
					m.transformDirection(normal).normalize();
					// Entity layers take quads, so each triangle goes as a quad whose last corner
					// repeats the third.
					for (int corner : new int[] {0, 3, 6, 6}) {
						// Writes into a new vector each time, so the pose matrix itself never
						// changes.
						Vector3f p = m.transformPosition(t[corner], t[corner + 1], t[corner + 2], new Vector3f());
						// The meshes carry no texture coordinates, so every corner samples the
						// texture's first texel.
						consumer.method_23919(p.x, p.y, p.z, color, 0.0F, 0.0F, class_4608.field_21444, light,
							normal.x, normal.y, normal.z);
					}
				}
			}));
	}
}
