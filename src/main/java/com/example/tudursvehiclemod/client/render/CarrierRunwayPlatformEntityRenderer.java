/*
 * Fills the renderer slot that registration needs for deck tile entities, while drawing nothing. A
 * plain base render state is created for each tile and the submit step is left empty. As a result,
 * only the parent's extract logic ever touches the state.
 */
package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.entity.CarrierRunwayPlatformEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Deck tiles are collision only, so this renders nothing, like FireSupportGunnerEntityRenderer.
 */
@Environment(EnvType.CLIENT)
public final class CarrierRunwayPlatformEntityRenderer extends class_897<CarrierRunwayPlatformEntity, class_10017> {
	/**
	 * Takes only the context; there are no models or textures to load.
	 */
	public CarrierRunwayPlatformEntityRenderer(class_5617.class_5618 context) {
		super(context);
	}

	/**
	 * The base state type is enough, because no field beyond the parent's is ever read.
	 */
	@Override
	public class_10017 method_55269() {
		return new class_10017();
	}

	/**
	 * Empty, so nothing is ever submitted for a tile.
	 */
	@Override
	public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
	}
}
