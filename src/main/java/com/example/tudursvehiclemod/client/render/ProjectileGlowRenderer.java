package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the visible glow of a vehicle round in world space from the entity
 * render state.
 */
@Environment(EnvType.CLIENT)
public final class ProjectileGlowRenderer {
	private ProjectileGlowRenderer() {
	}

	private static final class_2960 GLOW_TEXTURE =
		class_2960.method_60655("tudursvehiclemod", "textures/misc/projectile_glow.png");

	/**
	 * Passed as the light value of every vertex, so the glow ignores world lighting.
	 */
	private static final int FULL_BRIGHT = 0x00F000F0;
	/** Visible streak for very fast rounds: the travel sampled over this much of a tick. */
	private static final float TRACER_STREAK_TICKS = 1.5F;
	/** Bounds of the streak length, in blocks. */
	private static final float TRACER_STREAK_MIN = 0.6F;
	private static final float TRACER_STREAK_MAX = 14.0F;
	private static final float TRACER_WIDTH = 0.22F;
	private static final float TRACER_HEAD_SIZE = 0.45F;
	private static final float FLARE_CORE_SIZE = 2.0F;
	private static final float FLARE_HALO_SIZE = 9.0F;
	private static final float NAV_CORE_SIZE = 0.5F;
	private static final float NAV_HALO_SIZE = 2.2F;
	private static final float NAV_HALO_STRENGTH = 0.45F;
	/** Upper bound (blocks) for how far point lights are pulled toward the camera. */
	private static final float NAV_TOWARD_CAMERA = 0.35F;

	/** Per-render-state glow inputs. */
	@Environment(EnvType.CLIENT)
	public static final class Glow {
		/** ARGB round colour; {@code 0} means no solid tracer body. */
		public int tracerColor;
		/** World-space travel vector for flying solid tracers. */
		public double velocityX;
		public double velocityY;
		public double velocityZ;
		/** ARGB round-bound light colour. */
		public int flareColor;
		/** Flare strength; {@code <= 0} means no flare. */
		public float flareStrength;
		/** Render position of the round. */
		public double x;
		public double y;
		public double z;
		/**
		 * Longest tracer streak allowed, in blocks, measured from the muzzle
		 * along the travel direction. Negative means no limit applies.
		 */
		public float maxTail = -1F;

		/**
		 * Empty means neither a tracer body nor a flare, and submit then draws nothing.
		 */
		public boolean isEmpty() {
			return this.tracerColor == 0 && this.flareStrength <= 0.0F;
		}
	}

	/** Copies the glow inputs out of the round into the carrier. */
	public static void extract(VehicleProjectileEntity round, Glow glow, double x, double y, double z, float partialTick) {
		glow.tracerColor = round.tudursvehiclemod$getTracerColor();
		class_243 velocity = round.method_18798();
		glow.velocityX = velocity.field_1352;
		glow.velocityY = velocity.field_1351;
		glow.velocityZ = velocity.field_1350;
		glow.flareColor = round.tudursvehiclemod$getIlluminationColor();
		glow.flareStrength = round.tudursvehiclemod$getIlluminationStrength();
		glow.x = x;
		glow.y = y;
		glow.z = z;
		// Only rounds with a solid tracer need the tail limit.
		glow.maxTail = glow.tracerColor != 0
			? ProjectileLaunchCompensation.maxTail(round, partialTick, x, y, z)
			: -1F;
	}

	/**
	 * VehicleBulletRenderer returns true for these rounds without the frustum test.
	 */
	public static boolean alwaysRender(VehicleProjectileEntity round) {
		return round.tudursvehiclemod$isIlluminating();
	}

	/**
	 * Submits the world glow described by {@code glow}: a camera-facing flare
	 * for illuminating rounds, otherwise a velocity-oriented tracer streak with
	 * a bright head. Drawn full bright.
	 */
	public static void submit(Glow glow, class_4587 matrices, class_11659 queue, class_12075 camera) {
		if (glow.isEmpty()) {
			return;
		}
		class_1921 layer = class_12249.method_76014(GLOW_TEXTURE);
		// The flare wins. When flareStrength > 0, the tracer streak and head are skipped.
		if (glow.flareStrength > 0.0F) {
			int core = scaleColor(glow.flareColor, glow.flareStrength);
			// The halo uses 35% of the core strength. With alpha 255 and strength 1, a red of 200
			// gives core 200 and halo 70.
			int halo = scaleColor(glow.flareColor, glow.flareStrength * 0.35F);
			matrices.method_22903();
			// Rotates to the camera orientation so the XY-plane quads face the viewer. The
			// push/pop keeps the rotation from leaking.
			matrices.method_22907(camera.field_63081);
			queue.method_73483(matrices, layer, (pose, consumer) -> {
				billboard(pose, consumer, FLARE_HALO_SIZE, halo);
				billboard(pose, consumer, FLARE_CORE_SIZE, core);
			});
			matrices.method_22909();
			return;
		}

		// Strength 1 still scales the colour by its own alpha, and the result is opaque.
		int color = scaleColor(glow.tracerColor, 1.0F);
		Vector3f velocity = new Vector3f((float) glow.velocityX, (float) glow.velocityY, (float) glow.velocityZ);
		float speed = velocity.length();
		// With near-zero velocity there is no direction, so only the head is drawn. For the tail:
		// speed 4 blocks/tick gives 6; speed 0.2 gives 0.3, raised to 0.6; speed 20 gives 30,
		// capped at 14.
		if (speed > 0.0001F) {
			velocity.div(speed);
			// Long enough to read as a streak even frame-to-frame.
			float tail = Math.max(TRACER_STREAK_MIN, Math.min(TRACER_STREAK_MAX, speed * TRACER_STREAK_TICKS));
			// But never longer than the distance flown from the muzzle.
			if (glow.maxTail >= 0.0F) {
				// A negative maxTail means no limit. A limit of 0 suppresses the streak through
				// the 0.05 check below.
				tail = Math.min(tail, glow.maxTail);
			}
			// Side vector across the view direction so the ribbon faces the camera.
			Vector3f toCamera = new Vector3f(
				(float) (camera.field_63078.field_1352 - glow.x),
				(float) (camera.field_63078.field_1351 - glow.y),
				(float) (camera.field_63078.field_1350 - glow.z)
			);
			// velocity × toCamera is perpendicular to both, so the ribbon's width lies across the
			// view.
			Vector3f side = velocity.cross(toCamera, new Vector3f());
			// Looking straight along the travel line makes the cross product vanish, so world up ×
			// velocity is used instead. For vertical travel that is also zero, and the streak is
			// skipped.
			if (side.lengthSquared() < 1.0E-8F) {
				side.set(0.0F, 1.0F, 0.0F).cross(velocity);
			}
			// Streaks of 0.05 blocks or less are skipped, but the head is still drawn.
			if (side.lengthSquared() > 1.0E-8F && tail > 0.05F) {
				side.normalize().mul(TRACER_WIDTH * 0.5F);
				// The tail runs backward from the round's render position, opposite the travel
				// direction.
				Vector3f tailOffset = new Vector3f(velocity).mul(-tail);
				queue.method_73483(matrices, layer, (pose, consumer) -> {
					Matrix4f m = pose.method_23761();
					// Both windings, so the strip shows from either side.
					vertex(consumer, m, -side.x, -side.y, -side.z, color, 0.0F, 0.5F);
					vertex(consumer, m, side.x, side.y, side.z, color, 1.0F, 0.5F);
					// The tail-end vertices are black, so the colour shades to black along the
					// strip.
					vertex(consumer, m, tailOffset.x + side.x, tailOffset.y + side.y, tailOffset.z + side.z, 0xFF000000, 1.0F, 0.5F);
					vertex(consumer, m, tailOffset.x - side.x, tailOffset.y - side.y, tailOffset.z - side.z, 0xFF000000, 0.0F, 0.5F);
					vertex(consumer, m, tailOffset.x - side.x, tailOffset.y - side.y, tailOffset.z - side.z, 0xFF000000, 0.0F, 0.5F);
					vertex(consumer, m, tailOffset.x + side.x, tailOffset.y + side.y, tailOffset.z + side.z, 0xFF000000, 1.0F, 0.5F);
					vertex(consumer, m, side.x, side.y, side.z, color, 1.0F, 0.5F);
					vertex(consumer, m, -side.x, -side.y, -side.z, color, 0.0F, 0.5F);
				});
			}
		}
		// The bright head: a small camera-facing sprite.
		matrices.method_22903();
		matrices.method_22907(camera.field_63081);
		queue.method_73483(matrices, layer, (pose, consumer) ->
			billboard(pose, consumer, TRACER_HEAD_SIZE, color));
		matrices.method_22909();
	}

	/**
	 * Submits a small point light at a point anchor: a bright core under a
	 * wider faint halo, both facing the camera, tinted by {@code argb}.
	 */
	public static void submitPointGlow(class_4587 matrices, class_11659 queue, class_12075 camera,
			double x, double y, double z, double worldX, double worldY, double worldZ, int argb) {
		int core = scaleColor(argb, 1.0F);
		int halo = scaleColor(argb, NAV_HALO_STRENGTH);
		Vector3f toCamera = new Vector3f(
			(float) (camera.field_63078.field_1352 - worldX),
			(float) (camera.field_63078.field_1351 - worldY),
			(float) (camera.field_63078.field_1350 - worldZ)
		);
		float distance = toCamera.length();
		if (distance > 1.0E-3F) {
			// Pulls the glow toward the camera by at most 0.35 blocks and at most half the
			// distance. At distance 10 the pull is 0.35; at distance 0.4 it is 0.2.
			toCamera.mul(Math.min(NAV_TOWARD_CAMERA, distance * 0.5F) / distance);
		} else {
			// With the camera at the anchor there is no offset, which avoids dividing by nearly
			// zero.
			toCamera.zero();
		}
		matrices.method_22903();
		// The direction comes from world coordinates, but it is added to the render-space
		// position.
		matrices.method_22904(x + toCamera.x, y + toCamera.y, z + toCamera.z);
		matrices.method_22907(camera.field_63081);
		queue.method_73483(matrices, class_12249.method_76014(GLOW_TEXTURE), (pose, consumer) -> {
			billboard(pose, consumer, NAV_HALO_SIZE, halo);
			billboard(pose, consumer, NAV_CORE_SIZE, core);
		});
		matrices.method_22909();
	}

	/** Emits a two-sided quad in the pose's XY plane; the pose's rotation orients it. */
	private static void billboard(class_4587.class_4665 pose, class_4588 consumer, float size, int color) {
		Matrix4f m = pose.method_23761();
		float h = size * 0.5F;
		// The UVs cover the whole texture, with v = 1 along the bottom edge.
		vertex(consumer, m, -h, -h, 0.0F, color, 0.0F, 1.0F);
		vertex(consumer, m, h, -h, 0.0F, color, 1.0F, 1.0F);
		vertex(consumer, m, h, h, 0.0F, color, 1.0F, 0.0F);
		vertex(consumer, m, -h, h, 0.0F, color, 0.0F, 0.0F);
		// The same corners follow in reverse winding, so the quad shows from both sides.
		vertex(consumer, m, -h, h, 0.0F, color, 0.0F, 0.0F);
		vertex(consumer, m, h, h, 0.0F, color, 1.0F, 0.0F);
		vertex(consumer, m, h, -h, 0.0F, color, 1.0F, 1.0F);
		vertex(consumer, m, -h, -h, 0.0F, color, 0.0F, 1.0F);
	}

	private static void vertex(class_4588 consumer, Matrix4f m, float x, float y, float z, int color, float u, float v) {
		Vector3f p = m.transformPosition(x, y, z, new Vector3f());
		// Every vertex gets FULL_BRIGHT light and a fixed (0, 1, 0) normal.
		consumer.method_23919(p.x, p.y, p.z, color, u, v, class_4608.field_21444, FULL_BRIGHT, 0.0F, 1.0F, 0.0F);
	}

	/** Scales an ARGB colour's RGB by its alpha times {@code strength}, clamped to [0, 1]; the result is opaque. */
	private static int scaleColor(int argb, float strength) {
		// k is alpha times strength, clamped. With alpha 128 and strength 1, k ≈ 0.502, so a red
		// of 200 becomes 100.
		float k = Math.max(0.0F, Math.min(1.0F, ((argb >>> 24) & 0xFF) / 255.0F * strength));
		int r = Math.round(((argb >> 16) & 0xFF) * k);
		int g = Math.round(((argb >> 8) & 0xFF) * k);
		int b = Math.round((argb & 0xFF) * k);
		// Alpha is forced to 255, so brightness is carried only by RGB.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
