package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.network.ServerSettingsSyncPayload;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Vehicle speed multipliers: a common value plus per-entity-type overrides.
 *
 * <p>Higher than 1.0 speeds vehicles up; lower than 1.0 slows them down. The
 * server reads the values from {@link VehicleModServerConfig} and sends them to
 * clients in a {@link ServerSettingsSyncPayload}; the client side is set through
 * {@link VehicleSpeedScaling#setClientSettings}.
 */
public final class VehicleSpeedScaling {

	/** Smallest multiplier accepted anywhere; guards against a zero/negative
	 *  config value freezing every vehicle in the world. */
	public static final float MIN = 0.05F;

	/**
	 * Speed multipliers: a common default plus per-type overrides.
	 * Immutable value object so it can be swapped in one volatile reference and
	 * compared cheaply (sync payloads only go out when it actually changed).
	 */
	public static final class Settings {
		static final Settings DEFAULT = new Settings(1.0F, Map.of());

		private final float common;
		private final Map<String, Float> byType;
		/** Per-entity-type cache of the resolved multiplier. */
		private final Map<class_1299<?>, Float> resolved = new ConcurrentHashMap<>();

		public Settings(float common, Map<String, Float> byType) {
			// A non-finite value falls back to 1.0, and zero or a negative value becomes MIN.
			this.common = clamp(common, 1.0F);
			Map<String, Float> clean = new HashMap<>();
			if (byType != null) {
				for (Map.Entry<String, Float> e : byType.entrySet()) {
					// Null or non-finite entries are dropped. Finite values are floored at MIN,
					// for example -2 becomes 0.05. There is no upper bound.
					if (e.getKey() == null || e.getValue() == null
							|| !Float.isFinite(e.getValue())) {
						continue;
					}
					// Keys that normalise alike, such as "Car" and "tudursvehiclemod:car",
					// collide. Which value survives depends on iteration order.
					clean.put(normalizeKey(e.getKey()), clamp(e.getValue(), this.common));
				}
			}
			// Immutable, so equals and hashCode stay stable for the life of the object.
			this.byType = Map.copyOf(clean);
		}

		/** The fallback applied to types without their own entry. */
		public float common() {
			return common;
		}

		/** Immutable view of the per-type overrides, namespaced keys → speed. */
		public Map<String, Float> byType() {
			return byType;
		}

		/** The speed multiplier that applies to an entity type. */
		public float forType(class_1299<?> type) {
			if (byType.isEmpty() || type == null) {
				return common;
			}
			// The lookup key is the type's id from class_7923.field_41177 as a string, so config
			// keys must be in normalizeKey's namespaced form to match. The memo belongs to this
			// Settings object and is discarded when a new one is swapped in.
			return resolved.computeIfAbsent(type, t -> byType.getOrDefault(
					class_7923.field_41177.method_10221(t).toString(), common));
		}

		@Override
		public boolean equals(Object o) {
			// common is always finite and at least MIN, so plain == never meets NaN.
			return o instanceof Settings s && common == s.common
					&& byType.equals(s.byType);
		}

		@Override
		public int hashCode() {
			return Float.hashCode(common) * 31 + byType.hashCode();
		}
	}

	/** Normalises a type id to its namespaced form; bare paths default to this mod. */
	public static String normalizeKey(String raw) {
		// For example, " Jeep " becomes "tudursvehiclemod:jeep", and "minecraft:boat" passes
		// through unchanged. Settings filters out null keys before they reach this.
		String key = raw.trim().toLowerCase(Locale.ROOT);
		return key.contains(":") ? key : "tudursvehiclemod:" + key;
	}

	private static float clamp(float value, float fallback) {
		return Float.isFinite(value) ? Math.max(MIN, value) : fallback;
	}

	/** Client-side mirror; the DEFAULT until settings arrive from the server. */
	private static volatile Settings client = Settings.DEFAULT;

	/** Server-side settings, read lazily and refreshed by {@link #onEndServerTick}. */
	private static volatile Settings server;

	private VehicleSpeedScaling() {}

	/** Returns the speed multiplier for an entity, seen from its world's side,
	 *  folded together with a vehicle's status speed multiplier. */
	public static float multiplier(class_1297 entity) {
		float multiplier = settings(entity.method_73183()).forType(entity.method_5864());
		if (entity instanceof AbstractVehicleEntity vehicle) {
			// The product is floored again, since the status factor can drive it below MIN. For
			// example, 0.1 × 0.2 = 0.02 becomes 0.05.
			multiplier = Math.max(MIN, multiplier * vehicle.tudursvehiclemod$getStatusSpeedMultiplier());
		}
		return multiplier;
	}

	/** The speed multiplier that applies to an entity type, seen from a world's side. */
	public static float multiplier(class_1937 world, class_1299<?> type) {
		return settings(world).forType(type);
	}

	public static float multiplier(class_1937 world) {
		return settings(world).common();
	}

	/** Scales a speed value for application to a vehicle. */
	public static float scale(class_1297 vehicle, float speed) {
		return speed * multiplier(vehicle);
	}

	/**
	 * The settings that apply from a world's own perspective: the synced mirror
	 * on a client world, the server config otherwise.
	 */
	public static Settings settings(class_1937 world) {
		// A null world reads the server settings.
		return world != null && world.method_8608() ? client : serverSettings();
	}

	/** The current server-config settings, cached. */
	public static Settings serverSettings() {
		// A single volatile read into a local means a concurrent reset to null cannot make this
		// return null.
		Settings current = server;
		if (current == null) {
			current = readConfig();
			server = current;
		}
		return current;
	}

	private static Settings readConfig() {
		VehicleModServerConfig cfg = VehicleModServerConfig.get();
		Map<String, Float> byType = new HashMap<>();
		if (cfg.vehicleSpeedMultiplierByType != null) {
			for (Map.Entry<String, Double> e : cfg.vehicleSpeedMultiplierByType.entrySet()) {
				if (e.getValue() != null) {
					byType.put(e.getKey(), e.getValue().floatValue());
				}
			}
		}
		return new Settings((float) cfg.vehicleSpeedMultiplier, byType);
	}

	/** Sets the client-side settings; null restores the DEFAULT. */
	public static void setClientSettings(Settings settings) {
		client = settings != null ? settings : Settings.DEFAULT;
	}

	// -------------------------------------------------------------------
	// server → client sync
	// -------------------------------------------------------------------

	/** Pushes the current server settings to one client. Skipped when the client
	 *  cannot receive the payload. */
	public static void sendTo(class_3222 player) {
		if (ServerPlayNetworking.canSend(player, ServerSettingsSyncPayload.ID)) {
			Settings s = serverSettings();
			ServerPlayNetworking.send(player, new ServerSettingsSyncPayload(s.common(), s.byType()));
		}
	}

	/**
	 * Every 10 ticks re-reads the config and, when it changed, stores it as the
	 * server settings and sends it to every connected player.
	 */
	public static void onEndServerTick(MinecraftServer server) {
		if (server.method_3780() % 10 != 0) {
			return;
		}
		Settings now = readConfig();
		// equals(null) is false, so the first run after start or stop always stores the settings
		// and broadcasts them.
		if (now.equals(VehicleSpeedScaling.server)) {
			return;
		}
		VehicleSpeedScaling.server = now;
		for (class_3222 player : server.method_3760().method_14571()) {
			sendTo(player);
		}
	}

	public static void onServerStopped(MinecraftServer ignored) {
		// Clearing this makes the next server start read the config again instead of keeping the
		// last values.
		server = null;
	}
}
