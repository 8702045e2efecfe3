/*
 * Draws the dummy pilot entity with a model baked from the DUMMY_PILOT layer. Its State extends
 * the base render state with a skin id, which updateRenderState copies from the entity each frame
 * and getTexture turns into a texture through DummyPilotSkins. Each overridden hook forwards to a
 * named method. The untyped bridge overloads cast their arguments to the dummy types and forward
 * in turn. Label display is gated on the entity before the superclass check runs.
 */
package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.entity.DummyPilotEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_922;

@Environment(EnvType.CLIENT)
public class DummyPilotEntityRenderer extends class_922<DummyPilotEntity, DummyPilotEntityRenderer.State, DummyPilotModel> {
	public DummyPilotEntityRenderer(class_5617.class_5618 context) {
		super(context, new DummyPilotModel(context.method_32167(DummyPilotModelLayers.DUMMY_PILOT)), 0.5F);
	}

	@Override
	public State method_55269() {
		return new State();
	}

	@Override
	public void method_62355(DummyPilotEntity dummy, State state, float partialTick) {
		this.updateRenderState(dummy, state, partialTick);
	}

	public void updateRenderState(DummyPilotEntity dummy, State state, float partialTick) {
		// The superclass fills the shared base fields first; the skin id is then layered on top of
		// them.
		super.method_62355(dummy, state, partialTick);
		state.skinId = dummy.tudursvehiclemod$getSkinId();
	}

	@Override
	public class_2960 method_3885(State state) {
		return this.getTexture(state);
	}

	public class_2960 getTexture(State state) {
		return DummyPilotSkins.tudursvehiclemod$getTexture(state.skinId);
	}

	@Override
	protected boolean method_4055(DummyPilotEntity dummy, double distanceSquared) {
		return this.hasLabel(dummy, distanceSquared);
	}

	protected boolean hasLabel(DummyPilotEntity dummy, double distanceSquared) {
		// A false result here skips the superclass label test entirely.
		if (!dummy.method_5807()) {
			return false;
		}
		return super.method_4055(dummy, distanceSquared);
	}

	@Override
	public void method_62354(class_1297 entity, class_10017 state, float tickProgress) {
		// Casts assume every entity and state reaching this bridge came from this renderer, with
		// state created by method_55269.
		this.method_62355((DummyPilotEntity) entity, (State) state, tickProgress);
	}

	protected float method_55831(class_10017 state) {
		// The cast holds for states built by method_55269, since State extends class_10042.
		return super.method_55832((class_10042) state);
	}

	protected boolean method_3921(class_1297 entity, double distanceSquared) {
		return this.method_4055((DummyPilotEntity) entity, distanceSquared);
	}

	@Environment(EnvType.CLIENT)
	public static class State extends class_10042 {
		/**
		 * Stays null until the first update copies it from the entity.
		 */
		public String skinId;
	}
}
