/*
 * Tracks vehicles and projectiles per level and, at the end of each server tick, sends each player
 * who asked for far sync a snapshot of those entities outside the near tracking ring. Entities add
 * themselves through the mark methods, but only while at least one request is stored. Request
 * packets set or clear a player's distance, and disconnects clear it. On ticks that match the
 * configured intervals, collect and collectProjectiles drop stale entries, keep entities between
 * the near ring and the capped distance, sort them nearest first and cut the list at the count
 * cap. farListeners reuses the same request map and limits, and register must run once to wire the
 * payloads, the receiver and the events.
 */
package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;
import com.example.tudursvehiclemod.network.FarVehicleRequestPayload;
import com.example.tudursvehiclemod.network.FarVehicleSnapshotPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;

/**
 * Sends movement snapshots of vehicles and projectiles ticking in loaded chunks to players
 * who requested far sync; vanilla entity tracking still handles near range.
 */
public final class FarVehicleSync {

	private FarVehicleSync() {
	}

	/**
	 * Maps a player UUID to the far distance that player requested, in blocks. Only positive
	 * values are stored, so an empty map means nobody wants far sync, and the mark methods and the
	 * tick handler then do no work.
	 */
	private static final Map<UUID, Integer> REQUESTED = new ConcurrentHashMap<>();
	/**
	 * Keys are held weakly, so a level that nothing else references can drop out of the map. Each
	 * per-level set is backed by a ConcurrentHashMap, which lets collect remove entries while it
	 * iterates.
	 */
	private static final Map<class_1937, Set<AbstractVehicleEntity>> TICKING = Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * Registers nothing while REQUESTED is empty, so vehicles that ticked before the first request
	 * appear only once they tick again. Adding the same vehicle twice leaves a single entry.
	 */
	static void markTicking(AbstractVehicleEntity vehicle) {
		if (!REQUESTED.isEmpty()) {
			TICKING.computeIfAbsent(vehicle.method_73183(), level -> Collections.newSetFromMap(new ConcurrentHashMap<>()))
					.add(vehicle);
		}
	}

	/**
	 * Does nothing if the vehicle's level has no set yet.
	 */
	static void forget(AbstractVehicleEntity vehicle) {
		Set<AbstractVehicleEntity> vehicles = TICKING.get(vehicle.method_73183());
		if (vehicles != null) {
			vehicles.remove(vehicle);
		}
	}


	/** Projectiles register themselves while ticking and are pruned during collection. */
	private static final Map<class_1937, Set<VehicleModelProjectileEntity>> TICKING_PROJECTILES =
			Collections.synchronizedMap(new WeakHashMap<>());

	/** Registers a ticking projectile while any player has far sync requested. */
	public static void markProjectileTicking(VehicleModelProjectileEntity projectile) {
		if (!REQUESTED.isEmpty()) {
			TICKING_PROJECTILES.computeIfAbsent(projectile.method_73183(), level -> Collections.newSetFromMap(new ConcurrentHashMap<>()))
					.add(projectile);
		}
	}

	/** Removes a projectile from far sync. */
	public static void forgetProjectile(VehicleModelProjectileEntity projectile) {
		Set<VehicleModelProjectileEntity> projectiles = TICKING_PROJECTILES.get(projectile.method_73183());
		if (projectiles != null) {
			projectiles.remove(projectile);
		}
	}

	/**
	 * A distance of zero or below opts the player out, and a later positive value replaces the
	 * earlier one. The value is not capped here; it is clamped against the config when snapshots
	 * are built.
	 */
	public static void onRequest(class_3222 player, int distance) {
		if (distance > 0) {
			REQUESTED.put(player.method_5667(), distance);
		} else {
			REQUESTED.remove(player.method_5667());
		}
	}

	public static void onDisconnect(class_3222 player) {
		REQUESTED.remove(player.method_5667());
	}

	/**
	 * Returns early, before reading the config, when nobody has asked for far sync.
	 */
	public static void onEndServerTick(MinecraftServer server) {
		if (REQUESTED.isEmpty()) {
			return;
		}
		VehicleModServerConfig config = VehicleModServerConfig.get();
		if (!config.farVehicleSyncEnabled) {
			return;
		}
		// Math.max(1, …) keeps a zero or negative interval from dividing by zero. With an interval
		// of 5, vehicles are sent when the method_3780 counter is 0, 5, 10 and so on.
		boolean sendVehicles = server.method_3780() % Math.max(1, config.farVehicleSyncIntervalTicks) == 0;
		// Projectiles use their own cadence.
		boolean sendProjectiles = config.farVehicleSyncMaxProjectiles > 0
				&& server.method_3780() % Math.max(1, config.farVehicleSyncProjectileIntervalTicks) == 0;
		// Neither section is due this tick, so the player list is not walked.
		if (!sendVehicles && !sendProjectiles) {
			return;
		}
		// Interval gates each section so vehicle and projectile packets can refresh at different rates.
		for (class_3222 player : server.method_3760().method_14571()) {
			Integer requestedDistance = REQUESTED.get(player.method_5667());
			// Skips players with no request and players whose connection cannot receive the
			// snapshot payload.
			if (requestedDistance == null || !ServerPlayNetworking.canSend(player, FarVehicleSnapshotPayload.ID)) {
				continue;
			}
			// For example, a request of 512 with a configured maximum of 256 gives 256. A negative
			// configured maximum becomes 0, which makes both collectors return empty lists.
			int distance = Math.min(requestedDistance, Math.max(0, config.farVehicleSyncMaxDistance));
			// Each flag travels next to its list, so a section that is not due this tick is sent
			// as false with an empty list, which differs from a due section that found nothing.
			ServerPlayNetworking.send(player, new FarVehicleSnapshotPayload(
					sendVehicles,
					sendVehicles ? collect(player, distance, Math.max(0, config.farVehicleSyncMaxCount)) : List.of(),
					sendProjectiles,
					sendProjectiles ? collectProjectiles(player, distance, config.farVehicleSyncMaxProjectiles) : List.of()));
		}
	}

	/**
	 * Squared distance within which vanilla entity tracking already covers an entity of this type
	 * for the player. 0.75 keeps a small overlap margin so nothing slips between the two systems.
	 */
	private static double nearSq(class_3222 player, class_1299<?> type) {
		// Worked example: a first factor of 10 gives 10*16*0.75 = 120, and a type factor of 8
		// gives 96. The smaller value, 96, is used, so the method returns 9216.
		double viewRange = player.method_51469().method_8503().method_3760().method_14568() * 16.0 * 0.75;
		double trackRange = type.method_18387() * 16.0 * 0.75;
		double near = Math.min(viewRange, trackRange);
		return near * near;
	}

	/**
	 * Snapshot nearby in-flight projectiles beyond the tracked ring, nearest first so the most relevant
	 * tracers win when capped. Stale entries (removed or in another level) are pruned from the registry set.
	 */
	private static List<FarVehicleSnapshotPayload.ProjectileEntry> collectProjectiles(class_3222 player, int distance, int maxCount) {
		// A zero distance or a zero count cap yields an empty list without touching the registry.
		if (distance <= 0 || maxCount <= 0) {
			return List.of();
		}
		class_3218 level = player.method_51469();
		Set<VehicleModelProjectileEntity> projectiles = TICKING_PROJECTILES.get(level);
		if (projectiles == null || projectiles.isEmpty()) {
			return List.of();
		}
		// The cast to double comes before the multiplication, so a large distance such as 50000
		// cannot overflow int when squared.
		double maxSq = (double) distance * distance;
		List<VehicleModelProjectileEntity> candidates = new ArrayList<>();
		for (VehicleModelProjectileEntity projectile : projectiles) {
			if (!projectile.method_31481() && projectile.method_73183() == level) {
				double distanceSq = projectile.method_5858(player);
				if (distanceSq <= maxSq && distanceSq > nearSq(player, projectile.method_5864())
						&& projectile.getBulletModel() != null) {
					candidates.add(projectile);
				}
			} else {
				// Removing while iterating is allowed because the set's iterator is weakly
				// consistent. Stale projectiles are therefore pruned only when some player's
				// collection runs for this level.
				projectiles.remove(projectile);
			}
		}
		// Sorting nearest first means the count cap always drops the farthest candidates. The
		// comparator recomputes each squared distance.
		candidates.sort(Comparator.comparingDouble(candidate -> candidate.method_5858(player)));
		List<FarVehicleSnapshotPayload.ProjectileEntry> out = new ArrayList<>(Math.min(candidates.size(), maxCount));
		for (VehicleModelProjectileEntity projectile : candidates) {
			if (out.size() >= maxCount) {
				break;
			}
			class_243 vel = projectile.method_18798();
			class_2960 texture = projectile.getBulletTexture();
			out.add(new FarVehicleSnapshotPayload.ProjectileEntry(
					projectile.method_5628(),
					projectile.getBulletModel(),
					// Fall back to the model id when no texture is set.
					texture != null ? texture : projectile.getBulletModel(),
					projectile.getBulletScale(),
					projectile.tudursvehiclemod$getBulletColor(),
					projectile.method_23317(), projectile.method_23318(), projectile.method_23321(),
					(float) vel.field_1352, (float) vel.field_1351, (float) vel.field_1350,
					(float) projectile.method_56989(), projectile.method_36454(), projectile.method_36455()));
		}
		return out;
	}

	/**
	 * Mirrors collectProjectiles, with extra filters on method_5767 and on a shared method_5668
	 * value, and it skips entries that have no definition id.
	 */
	private static List<FarVehicleSnapshotPayload.Entry> collect(class_3222 player, int distance, int maxCount) {
		if (distance <= 0 || maxCount <= 0) {
			return List.of();
		}
		class_3218 level = player.method_51469();
		double maxSq = (double) distance * distance;
		Set<AbstractVehicleEntity> vehicles = TICKING.get(level);
		if (vehicles == null) {
			return List.of();
		}
		List<AbstractVehicleEntity> candidates = new ArrayList<>();
		for (AbstractVehicleEntity vehicle : vehicles) {
			// The stale check runs before any distance work, and stale vehicles are removed from
			// the registry set for every player's pass.
			if (vehicle.method_31481() || vehicle.method_73183() != level) {
				vehicles.remove(vehicle);
				continue;
			}
			// Only vehicles past the near ring and inside maxSq qualify. Vehicles that share the
			// player's method_5668 value, meaning the player's own riding stack, are left out.
			double distanceSq = vehicle.method_5858(player);
			// Skip vehicles in the player's own riding stack.
			if (distanceSq <= maxSq && distanceSq > nearSq(player, vehicle.method_5864())
					&& !vehicle.method_5767() && vehicle.method_5668() != player.method_5668()) {
				candidates.add(vehicle);
			}
		}
		candidates.sort(Comparator.comparingDouble(candidate -> candidate.method_5858(player)));
		List<FarVehicleSnapshotPayload.Entry> out = new ArrayList<>(Math.min(candidates.size(), maxCount));
		for (AbstractVehicleEntity vehicle : candidates) {
			if (out.size() >= maxCount) {
				break;
			}
			// A vehicle with no definition id is skipped without taking a slot, so the next
			// candidate fills its place under the cap.
			class_2960 definitionId = vehicle.getVehicleDefinitionId();
			if (definitionId == null) {
				continue;
			}
			Quaternionf q = vehicle.tudursvehiclemod$getBodyOrientation();
			// Each velocity component is the current coordinate minus field_6014, field_6036 or
			// field_5969. For example, an x of 100.5 against a stored 100.0 gives 0.5.
			out.add(new FarVehicleSnapshotPayload.Entry(
					vehicle.method_5628(),
					class_7923.field_41177.method_10221(vehicle.method_5864()),
					definitionId,
					vehicle.method_23317(), vehicle.method_23318(), vehicle.method_23321(),
					(float) (vehicle.method_23317() - vehicle.field_6014), (float) (vehicle.method_23318() - vehicle.field_6036),
					(float) (vehicle.method_23321() - vehicle.field_5969),
					q.x, q.y, q.z, q.w,
					vehicle.tudursvehiclemod$captureFarPose()));
		}
		return out;
	}


	/**
	 * Players who requested far sync, can receive the snapshot payload and sit within {@code reach}
	 * of {@code pos}, limited by their requested and the configured maximum distance. Players in
	 * {@code exclude} are skipped.
	 */
	public static List<class_3222> farListeners(class_3218 level, class_243 pos, double reach, Collection<class_3222> exclude) {
		// The config is checked on each call rather than cached, so a change to
		// farVehicleSyncEnabled takes effect on the next call.
		if (REQUESTED.isEmpty() || reach <= 0 || !VehicleModServerConfig.get().farVehicleSyncEnabled) {
			return List.of();
		}
		int maxDistance = Math.max(0, VehicleModServerConfig.get().farVehicleSyncMaxDistance);
		List<class_3222> out = new ArrayList<>();
		// Only players in the given level are considered, so listeners in other levels are never
		// returned.
		for (class_3222 player : level.method_18456()) {
			Integer requested = REQUESTED.get(player.method_5667());
			if (requested == null || exclude.contains(player)
					|| !ServerPlayNetworking.canSend(player, FarVehicleSnapshotPayload.ID)) {
				continue;
			}
			// The smallest of reach, the player's request and the configured maximum wins. For
			// example, reach 64, request 200 and maximum 128 give 64, compared against 4096.
			double limit = Math.min(reach, Math.min(requested, maxDistance));
			if (player.method_5707(pos) <= limit * limit) {
				out.add(player);
			}
		}
		return out;
	}

	/**
	 * Call this once during initialization, because a second call would register the payload types
	 * again. The request handler hands onRequest to server().execute, so REQUESTED is written from
	 * the server's task queue.
	 */
	public static void register() {
		PayloadTypeRegistry.playC2S().register(FarVehicleRequestPayload.ID, FarVehicleRequestPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(FarVehicleSnapshotPayload.ID, FarVehicleSnapshotPayload.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(FarVehicleRequestPayload.ID, (payload, context) ->
				context.server().execute(() -> onRequest(context.player(), payload.distance())));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onDisconnect(handler.field_14140));
		ServerTickEvents.END_SERVER_TICK.register(FarVehicleSync::onEndServerTick);
	}
}
