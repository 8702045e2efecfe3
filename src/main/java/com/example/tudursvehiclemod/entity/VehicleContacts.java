package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.asset.MeshVoxelGrid;
import com.example.tudursvehiclemod.asset.ServerObjModelHitboxes;
import com.example.tudursvehiclemod.asset.VehicleDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * <b>What vehicles are actually in contact with, and where.</b>
 *
 * <p>Each vehicle model is turned once into a voxel grid of its static mesh;
 * contacts between vehicles, and between a vehicle and living entities, are
 * found by sampling those grids in world space.</p>
 *
 * <p>Only vehicles registered as loaded in a server world take part. Results
 * are cached per vehicle for the current tick of one world, and a pair of
 * vehicles is sampled only once per tick: the second vehicle reuses the
 * first one's answer.</p>
 */
public final class VehicleContacts {

	/** Cap on sample points per pair per tick; the step coarsens past it. */
	private static final int MAX_PAIR_SAMPLES = 32_768;

	/**
	 * One point of contact between two vehicles, or between a vehicle and an
	 * entity. {@code overlap} counts the sample points inside both solids and
	 * serves as a rough measure of how deep the contact is.
	 */
	public record Contact(class_1297 other, class_243 point, int overlap) {
	}

	/** Built collision volumes; an empty {@code Optional} records a shapeless
	 *  model so it is not rebuilt. */
	private static final Map<VehicleDefinition, Optional<MeshVoxelGrid>> VOXELS = Collections.synchronizedMap(new IdentityHashMap<>());

	/** Loaded vehicles per dimension - the domain every query is bounded by. */
	private static final Map<class_3218, Set<AbstractVehicleEntity>> LOADED = new HashMap<>();

	/** Contact cache for the current tick; cleared when the tick or world
	 *  changes. Values are never mutated after insertion. */
	private static final Map<AbstractVehicleEntity, List<Contact>> CACHE = new IdentityHashMap<>();

	/**
	 * Starts at Long.MIN_VALUE with a null world, so the first contactsFor call always clears the
	 * cache and takes it over.
	 */
	private static long cacheTick = Long.MIN_VALUE;
	private static class_3218 cacheWorld;

	private VehicleContacts() {
	}

	// ------------------------------------------------------------------
	// Mesh voxels
	// ------------------------------------------------------------------

	/** Builds the collision volume for {@code definition}: its whole mesh minus
	 *  the spinning, toggle, VTOL rotor and ammo parts. */
	public static void tudursvehiclemod$buildVoxels(VehicleDefinition definition) {
		// A stored empty Optional also returns here, so a model with no usable mesh is not rebuilt
		// on every request.
		if (VOXELS.containsKey(definition)) {
			return;
		}
		// The grid is fixed to the hull, so any group that can move or vanish is left out. A name
		// listed under several part kinds is excluded only once.
		Set<String> animated = new HashSet<>();
		definition.spinningParts().forEach(part -> animated.add(part.part()));
		definition.toggleParts().forEach(part -> animated.add(part.part()));
		definition.vtolRotorParts().forEach(part -> animated.add(part.part()));
		definition.ammoParts().forEach(part -> animated.add(part.part()));

		// When no mesh comes back, the empty Optional is still stored, which marks the model as
		// shapeless rather than unbuilt.
		Optional<MeshVoxelGrid> grid = ServerObjModelHitboxes.getMeshExcludingGroups(definition.model(), animated)
				.map(mesh -> MeshVoxelGrid.build(mesh, definition.scale()));
		VOXELS.put(definition, grid);
	}

	/** The cached volume; requests a build and answers empty while a definition
	 *  has none yet (collision is simply absent until the build lands). */
	public static Optional<MeshVoxelGrid> tudursvehiclemod$voxels(VehicleDefinition definition) {
		// Null means no build has been stored yet. An empty Optional means a build ran and found
		// no shape.
		Optional<MeshVoxelGrid> cached = VOXELS.get(definition);
		if (cached == null) {
			HitMeshPreloader.request(definition);
			return Optional.empty();
		}
		return cached;
	}

	public static void tudursvehiclemod$clearVoxels() {
		// Afterwards every lookup answers empty and requests a new build, so collision is absent
		// until the rebuilds are stored.
		VOXELS.clear();
	}

	// ------------------------------------------------------------------
	// Load tracking
	// ------------------------------------------------------------------

	/** Marks a vehicle as ticking in {@code world}. Idempotent. */
	public static void tudursvehiclemod$markTicking(AbstractVehicleEntity vehicle, class_3218 world) {
		// The set is identity-based, so vehicles are told apart by reference and never merged by
		// equals.
		LOADED.computeIfAbsent(world, w -> Collections.newSetFromMap(new IdentityHashMap<>())).add(vehicle);
	}

	public static void onLoad(class_1297 entity, class_3218 world) {
		if (entity instanceof AbstractVehicleEntity vehicle) {
			LOADED.computeIfAbsent(world, w -> Collections.newSetFromMap(new IdentityHashMap<>())).add(vehicle);
		}
	}

	public static void onUnload(class_1297 entity, class_3218 world) {
		if (entity instanceof AbstractVehicleEntity vehicle) {
			Set<AbstractVehicleEntity> loaded = LOADED.get(world);
			if (loaded != null) {
				loaded.remove(vehicle);
			}
			// Drops only this vehicle's own cached list. Lists cached for other vehicles this tick
			// may still name it.
			CACHE.remove(vehicle);
		}
	}

	/** Forgets every loaded vehicle and cached contact. */
	public static void clear() {
		LOADED.clear();
		CACHE.clear();
		// A null world differs from every real world, so the next query resets the cache even
		// within the same tick.
		cacheWorld = null;
	}

	/** Every ticked vehicle in {@code world}, pruned of the removed. */
	public static Set<AbstractVehicleEntity> loadedIn(class_3218 world) {
		Set<AbstractVehicleEntity> loaded = LOADED.get(world);
		if (loaded == null) {
			return Set.of();
		}
		// The live set is pruned and returned as is, not copied. Code that calls contactsFor while
		// iterating it must iterate a copy.
		loaded.removeIf(class_1297::method_31481);
		return loaded;
	}

	// ------------------------------------------------------------------
	// Queries
	// ------------------------------------------------------------------

	/**
	 * Everything {@code vehicle} currently touches: the vehicles it interpenetrates
	 * and the living entities inside its solid, each with a contact point, for
	 * the current server tick.
	 *
	 * <p>The result is a snapshot of this tick only.</p>
	 */
	public static List<Contact> contactsFor(AbstractVehicleEntity vehicle) {
		// Non-server worlds get an empty answer, and nothing is cached for them.
		if (!(vehicle.method_73183() instanceof class_3218 world)) {
			return List.of();
		}
		long tick = world.method_75260();
		// Only one world's results are held at a time. Queries that alternate between worlds in
		// one tick clear each other's entries.
		if (tick != cacheTick || world != cacheWorld) {
			CACHE.clear();
			cacheTick = tick;
			cacheWorld = world;
		}

		List<Contact> cached = CACHE.get(vehicle);
		if (cached != null) {
			return cached;
		}

		Pose self = Pose.of(vehicle);
		if (self == null) {
			// Caching the empty list stops re-probing this tick. Vehicles that reuse it see no
			// contact, which matches what they would compute from a null pose.
			CACHE.put(vehicle, List.of());
			return List.of();
		}

		List<Contact> result = new ArrayList<>();
		for (AbstractVehicleEntity other : loadedIn(world)) {
			if (other == vehicle || other.method_31481()) {
				continue;
			}
			// A vehicle and its passenger do not collide.
			if (other.method_5626(vehicle) || vehicle.method_5626(other)) {
				continue;
			}
			// The pair produces one contact, not one per poller: reuse the other
			// side's already-computed answer when it is present for this tick.
			List<Contact> fromOther = CACHE.get(other);
			// overlap() is symmetric in its two poses: the same intersected region, the coarser
			// step and the test a && b. The mirrored point and count therefore equal a fresh
			// computation. A cached list with no entry for this vehicle means no contact, so
			// nothing is resampled.
			if (fromOther != null) {
				for (Contact contact : fromOther) {
					if (contact.other() == vehicle) {
						result.add(new Contact(other, contact.point(), contact.overlap()));
					}
				}
				continue;
			}
			Pose them = Pose.of(other);
			// The cheap box check runs before any voxel sampling.
			if (them == null || !self.worldBox().method_994(them.worldBox())) {
				continue;
			}
			Contact contact = overlap(self, them, other);
			if (contact != null) {
				result.add(contact);
			}
		}

		// Living entities within the vehicle's bounds that are not riding anything.
		for (class_1309 living : world.method_8390(class_1309.class, self.worldBox(),
				entity -> entity.method_5805() && !entity.method_5765())) {
			Contact contact = entityOverlap(self, living);
			if (contact != null) {
				result.add(contact);
			}
		}

		// Immutable because one list is returned to callers and read back when other vehicles
		// reuse pair results.
		List<Contact> done = List.copyOf(result);
		CACHE.put(vehicle, done);
		return done;
	}

	/** A vehicle shell in world space: voxel grid plus the transform that places
	 *  it, and its axis-aligned world bounds for early-out rejection. */
	private record Pose(AbstractVehicleEntity vehicle, MeshVoxelGrid grid, class_243 position,
			Quaternionf inverseRotation, float scale, class_238 worldBox) {

		static Pose of(AbstractVehicleEntity vehicle) {
			VehicleDefinition definition = vehicle.getDefinition();
			Optional<MeshVoxelGrid> gridOpt = VehicleContacts.tudursvehiclemod$voxels(definition);
			if (gridOpt.isEmpty()) {
				return null;
			}
			MeshVoxelGrid grid = gridOpt.get();
			// A non-positive scale is replaced by 1, so the later division in isSolidAt never
			// divides by zero or flips the grid.
			float scale = definition.scale() > 0.0F ? definition.scale() : 1.0F;
			Quaternionf q = vehicle.tudursvehiclemod$getCurrentRotationForRendering();
			class_243 position = vehicle.method_73189();

			// World bounds: the rotated local box's corners, extents added to position.
			float[] b = grid.bounds();
			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double minZ = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			double maxZ = -Double.MAX_VALUE;
			for (int i = 0; i < 8; i++) {
				// Bit 0 of i picks min or max x, bit 1 y and bit 2 z, from bounds laid out as min
				// xyz then max xyz. For example, i = 5 (binary 101) gives (maxX, minY, maxZ).
				// Scaling comes before rotation, the exact reverse of isSolidAt.
				Vector3f c = new Vector3f((i & 1) == 0 ? b[0] : b[3], (i & 2) == 0 ? b[1] : b[4],
						(i & 4) == 0 ? b[2] : b[5]).mul(scale);
				q.transform(c);
				minX = Math.min(minX, c.x);
				minY = Math.min(minY, c.y);
				minZ = Math.min(minZ, c.z);
				maxX = Math.max(maxX, c.x);
				maxY = Math.max(maxY, c.y);
				maxZ = Math.max(maxZ, c.z);
			}
			// The box of a rotated box can be larger than the hull. A unit cube turned 45° about y
			// becomes about 1.414 wide.
			class_238 worldBox = new class_238(position.field_1352 + minX, position.field_1351 + minY,
					position.field_1350 + minZ, position.field_1352 + maxX, position.field_1351 + maxY,
					position.field_1350 + maxZ);
			// conjugate(dest) writes into a new quaternion and leaves the vehicle's rotation
			// untouched. It is the inverse only while q has unit length.
			return new Pose(vehicle, grid, position, q.conjugate(new Quaternionf()), scale, worldBox);
		}

		/** Solid at a world point, mapped through this pose. */
		boolean isSolidAt(double worldX, double worldY, double worldZ) {
			// The subtraction is done in double before the cast to float, so large world
			// coordinates keep their precision near the vehicle.
			Vector3f local = new Vector3f((float) (worldX - position.field_1352),
					(float) (worldY - position.field_1351), (float) (worldZ - position.field_1350));
			inverseRotation.transform(local);
			local.div(scale);
			return grid.isSolid(local.x, local.y, local.z);
		}

		/** The size of one grid cell, in world units. */
		double cellWorld() {
			return grid.cellSize() * scale;
		}
	}

	/** Sample callback for {@link #sample}: tests one world point. */
	@FunctionalInterface
	private interface PointTest {
		boolean test(double worldX, double worldY, double worldZ);
	}

	/**
	 * Intersection of two shells, sampled over their overlapping bounds at the
	 * <i>coarser</i> of the two cell sizes.
	 */
	private static Contact overlap(Pose a, Pose b, class_1297 other) {
		class_238 region = a.worldBox().method_999(b.worldBox());
		double step = Math.max(a.cellWorld(), b.cellWorld());

		// Cap the volume cost, whatever the hulls' sizes.
		double volume = region.method_17939() * region.method_17940() * region.method_17941();
		// For example, a 20×10×20 region at step 0.1 is 4,000,000 cells. That is 122 times the
		// cap, so the step grows by its cube root, about 4.96, to roughly 0.496. A zero-thickness
		// region gives zero cells and is never coarsened.
		double cells = volume / (step * step * step);
		if (cells > MAX_PAIR_SAMPLES) {
			step *= Math.cbrt(cells / MAX_PAIR_SAMPLES);
		}

		return sample(region, step, other, (x, y, z) -> a.isSolidAt(x, y, z) && b.isSolidAt(x, y, z));
	}

	/** Contact between a vehicle and a living entity: the entity's box probed
	 *  against the vehicle's solid. */
	private static Contact entityOverlap(Pose vehicle, class_1309 entity) {
		class_238 box = entity.method_5829();
		// Step by the vehicle's own resolution, but never coarser than half a block.
		double step = Math.min(vehicle.cellWorld(), 0.5);
		return sample(box, step, entity, vehicle::isSolidAt);
	}

	/** Samples {@code test} over {@code region} at {@code step} and averages the
	 *  hits into one point; null when nothing intersected. */
	private static Contact sample(class_238 region, double step, class_1297 other, PointTest test) {
		// ceil keeps the actual spacing at or below step. The floor of 1 keeps a flat region
		// sampleable and the divisions below nonzero.
		int sx = Math.max(1, (int) Math.ceil(region.method_17939() / step));
		int sy = Math.max(1, (int) Math.ceil(region.method_17940() / step));
		int sz = Math.max(1, (int) Math.ceil(region.method_17941() / step));

		double px = 0.0;
		double py = 0.0;
		double pz = 0.0;
		int count = 0;
		// The loops are inclusive, so both faces are sampled: (sx+1)(sy+1)(sz+1) points, slightly
		// more than the cell cap.
		for (int cz = 0; cz <= sz; cz++) {
			// Each coordinate comes from its index rather than a running sum, so the last sample
			// lands exactly on the far face.
			double z = region.field_1321 + region.method_17941() * cz / sz;
			for (int cy = 0; cy <= sy; cy++) {
				double y = region.field_1322 + region.method_17940() * cy / sy;
				for (int cx = 0; cx <= sx; cx++) {
					double x = region.field_1323 + region.method_17939() * cx / sx;
					if (test.test(x, y, z)) {
						px += x;
						py += y;
						pz += z;
						count++;
					}
				}
			}
		}
		if (count == 0) {
			return null;
		}
		// The point is the centroid of the hits. The count depends on step, so overlaps sampled at
		// different steps are not comparable.
		return new Contact(other, new class_243(px / count, py / count, pz / count), count);
	}

	// ------------------------------------------------------------------
	// Consumer helpers
	// ------------------------------------------------------------------

	/**
	 * Where along {@code vehicle}'s up axis a world point sits: 0 at the lowest
	 * part of its mesh, 1 at the highest, {@code NaN} when there is no shape.
	 */
	public static double tudursvehiclemod$heightFraction(AbstractVehicleEntity vehicle, class_243 point) {
		Pose pose = Pose.of(vehicle);
		if (pose == null) {
			return Double.NaN;
		}
		Vector3f local = new Vector3f((float) (point.field_1352 - pose.position().field_1352),
				(float) (point.field_1351 - pose.position().field_1351),
				(float) (point.field_1350 - pose.position().field_1350));
		pose.inverseRotation().transform(local);
		local.div(pose.scale());
		float[] b = pose.grid().bounds();
		double height = b[4] - b[1];
		// The result is not clamped, so points below or above the mesh give values under 0 or over
		// 1. The 1e-6 floor keeps a flat mesh from dividing by zero.
		return (local.y - b[1]) / Math.max(1.0e-6, height);
	}

	// ------------------------------------------------------------------
	// Debug
	// ------------------------------------------------------------------

	private static boolean debugDisplay;

	/** Toggles contact particles for every vehicle; returns the new state. */
	public static boolean tudursvehiclemod$toggleDebugDisplay() {
		debugDisplay = !debugDisplay;
		return debugDisplay;
	}

	/** Distinct models volumised, total solid cells, and voxel memory held. */
	public static String tudursvehiclemod$describeVoxelStats() {
		int models = 0;
		long solid = 0;
		long bytes = 0;
		// Iterating a synchronizedMap's views requires holding the map's lock.
		synchronized (VOXELS) {
			for (Optional<MeshVoxelGrid> grid : VOXELS.values()) {
				if (grid.isPresent()) {
					models++;
					solid += grid.get().solidCellCount();
					bytes += grid.get().memoryBytes();
				}
			}
		}
		return models + " shape grid(s) built, " + solid + " solid cells, " + (bytes / 1024) + " KiB";
	}

	/** While display is on, marks current contact points with dust particles
	 *  every fifth tick: one colour for vehicle contacts, another for entity
	 *  contacts. */
	public static void tudursvehiclemod$tickDebugDisplay(class_3218 world) {
		if (!debugDisplay || world.method_75260() % 5 != 0) {
			return;
		}
		class_2390 vehicleDust = new class_2390(16724016, 1.5F);
		class_2390 entityDust = new class_2390(16764960, 1.2F);
		// A copy is needed because contactsFor calls loadedIn, whose removeIf would otherwise
		// change the set during this loop.
		for (AbstractVehicleEntity vehicle : List.copyOf(loadedIn(world))) {
			for (Contact contact : contactsFor(vehicle)) {
				class_243 point = contact.point();
				class_2390 particle = contact.other() instanceof AbstractVehicleEntity ? vehicleDust : entityDust;
				world.method_14199(particle, true, true, point.field_1352, point.field_1351, point.field_1350,
						6, 0.15, 0.15, 0.15, 0.0);
			}
		}
	}

	/** The world-space bounds of {@code vehicle}'s shell (null when it has no
	 *  shape). */
	public static class_238 tudursvehiclemod$worldBox(AbstractVehicleEntity vehicle) {
		// A fresh Pose is built on each call, and a missing grid requests a build.
		Pose pose = Pose.of(vehicle);
		return pose == null ? null : pose.worldBox();
	}

	/** Whether a world point lies inside {@code vehicle}'s solid. */
	public static boolean tudursvehiclemod$isInside(AbstractVehicleEntity vehicle, class_243 point) {
		Pose pose = Pose.of(vehicle);
		return pose != null && pose.isSolidAt(point.field_1352, point.field_1351, point.field_1350);
	}
}
