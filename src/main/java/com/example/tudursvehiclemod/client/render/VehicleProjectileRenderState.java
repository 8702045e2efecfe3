package com.example.tudursvehiclemod.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_2960;

/**
 * Render state for vehicle projectiles drawn with a model and texture. Each state owns its own
 * Glow instance.
 */
@Environment(EnvType.CLIENT)
public class VehicleProjectileRenderState extends class_10017 {
	public class_2960 model;
	public class_2960 texture;
	public float scale;
	public float yaw;
	public float pitch;
	public int light;
	/** 0xAARRGGBB colour modulating the model; opaque white leaves it untouched. */
	public int tintColor = 0xFFFFFFFF;
	/** World glow inputs. */
	public final ProjectileGlowRenderer.Glow glow = new ProjectileGlowRenderer.Glow();
}
