/*
 * Keeps the state every vehicle kind shares and drives it once per tick from method_5773:
 * definition lookup, part animation, the subclass movement hook, spin and orientation, then the
 * server-only status effects and contact registries. Tracked values carry the definition id, wreck
 * flag, hatch, seat list and status readings to client copies, and method_5674 reacts when the
 * definition id or the seat list changes. The definition is cached against a static epoch and the
 * registry generation, and the per-weapon and per-part arrays are sized from it, so code goes
 * through getDefinition before touching those arrays. Projectile hits come in through static
 * segment tests that move paths into each hull's model frame and test its triangles.
 */
package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.asset.BellyLandingOffsets;
import com.example.tudursvehiclemod.asset.CameraPositionEntry;
import com.example.tudursvehiclemod.asset.DamageZone;
import com.example.tudursvehiclemod.asset.RollSettings;
import com.example.tudursvehiclemod.asset.SeatDefinition;
import com.example.tudursvehiclemod.asset.ServerObjModelHitboxes;
import com.example.tudursvehiclemod.asset.TogglePart;
import com.example.tudursvehiclemod.asset.VehicleDefinition;
import com.example.tudursvehiclemod.asset.VehicleRegistry;
import com.example.tudursvehiclemod.asset.WeaponAimRange;
import com.example.tudursvehiclemod.asset.WeaponDefinition;
import com.example.tudursvehiclemod.asset.WeaponOffset;
import com.example.tudursvehiclemod.entity.projectile.Ballistics;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;
import com.example.tudursvehiclemod.entity.status.StatusEffectType;
import com.example.tudursvehiclemod.entity.status.VehicleStatusEffects;
import com.example.tudursvehiclemod.item.DroneControlStickItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.StringJoiner;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Base of every vehicle: its definition, health, fuel, throttle, seats, weapons, orientation,
 * far-sync pose, runway hatch and the projectile hit tests. Kinds override
 * {@link #updateVehicleMovement} (and {@link #defaultDefinitionId}).
 */
public abstract class AbstractVehicleEntity extends class_1297 {
    /** Fuel burned per tick at full throttle. */
    private static final float FUEL_PER_TICK = 0.05F;
    /** Reverse throttle reaches this share of the forward maximum. */
    private static final float REVERSE_FRACTION = 0.5F;
    /** Share of the top speed gained or lost per tick. */
    private static final float ACCELERATION = 0.03F;
    /** Below this forward speed a vehicle without crawler tracks cannot turn. */
    private static final float PIVOT_SPEED = 0.01F;
    /**
     * Age limit for wake points; each pruneWakeTrailOnly call ages every point by 1, so with one
     * call per tick a point lasts 60 ticks.
     */
    private static final int WAKE_LIFETIME = 60;
    /**
     * Used only by the default updateVehicleMovement below.
     */
    private static final float GRAVITY = 0.08F;

    // Per-definition caches, cleared on every registry reload.
    private static final Map<VehicleDefinition, Optional<ServerObjModelHitboxes.Mesh>> STATIC_MESHES =
            Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Bumped by tudursvehiclemod$clearDefinitionCaches and compared with each vehicle's
     * definitionEpoch in getDefinition, so one reload makes every vehicle look its definition up
     * again on next use; volatile so a bump on one thread is seen on others.
     */
    private static volatile int cacheEpoch;

    // Tracked values: what client-side code reads of a vehicle reaches its client copies through these.
    private static final class_2940<String> DEFINITION_ID = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13326);
    /**
     * Set by tudursvehiclemod$destroy, by far poses and by loading; while true the vehicle takes
     * no damage, burns no fuel and refuses riders.
     */
    private static final class_2940<Boolean> DESTROYED = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13323);
    /**
     * The wanted hatch state; hatchProgress eases toward it each tick and drives every toggle part
     * that is not landing gear.
     */
    private static final class_2940<Boolean> HATCH_OPEN = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13323);
    /** Passenger entity ids by seat index, comma separated, -1 for an empty seat. */
    private static final class_2940<String> SEATS = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13326);
    // Status values as last synced by VehicleStatusEffects (read on both sides).
    private static final class_2940<Integer> STATUS_SEVERITY_BITS = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13327);
    /**
     * Starts at 1 (method_5693) and scales the turn rate through
     * tudursvehiclemod$getStatusSpeedMultiplier.
     */
    private static final class_2940<Float> STATUS_SPEED_MULTIPLIER = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13320);
    private static final class_2940<Integer> STATUS_REPAIRING_BITS = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13327);
    private static final class_2940<Float> STATUS_REPAIR_PROGRESS = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13320);
    /**
     * Upper bound used by updateThrottle; it starts at 1, so no cap applies until the status
     * effects publish a lower one.
     */
    private static final class_2940<Float> STATUS_THROTTLE_CAP = class_2945.method_12791(AbstractVehicleEntity.class, class_2943.field_13320);

    // Fields ShipEntity and the other kinds drive.
    public float roll;
    /**
     * Roll of the previous step for getRoll's interpolation; tudursvehiclemod$applyExternalPose
     * moves roll into it before setting a new one.
     */
    public float prevRoll;
    /**
     * Forward speed along the flat heading after the last approachThrottledVelocity;
     * isPivotTurnRestricted reads it and tudursvehiclemod$destroy zeroes it.
     */
    public float cruiseSpeed;

    /**
     * Null until the first lookup, then always set; read through getDefinition so a stale cache is
     * noticed.
     */
    private VehicleDefinition definition;
    /** The id of the definition in use: the vehicle's own, or the fallback's when its own is not loaded. */
    private class_2960 definitionInUseId;
    /**
     * Stamps from the last refresh; getDefinition refreshes when either differs from cacheEpoch or
     * VehicleRegistry.generation(). Starting at -1 makes the first call refresh, since cacheEpoch
     * starts at 0.
     */
    private int definitionEpoch = -1;
    private int definitionGeneration = -1;

    /**
     * -1 marks unset: the refresh replaces a negative value, or one above the maximum, with the
     * maximum, so a new vehicle or a save without the key starts full. Fuel on the next line
     * follows the same rule.
     */
    private float health = -1F;
    private float fuel = -1F;
    /**
     * Signed: negative values drive in reverse. Fuel burns by its absolute value, and spin grows
     * by 30 per tick per unit.
     */
    private float throttle;
    /**
     * Ticks spent as a wreck on the server; saved so the despawn countdown survives a reload.
     */
    private int wreckTicks;
    /**
     * Ticked only on the server in method_5773; client copies see its state through the STATUS_*
     * tracked values.
     */
    private final VehicleStatusEffects statusEffects = new VehicleStatusEffects(this);

    // Seats are tracked (SEATS); a pending index is used by the next mount.
    private int pendingSeat = -1;
    /** SEATS parsed, kept in step by method_5674 so the hot seat lookups don't parse it again. */
    private int[] seatIds = new int[0];

    // Weapons: per weapon cooldown, ammo left (-1 unlimited), shots fired and current aim.
    private int[] cooldowns = new int[0];
    /**
     * -1 means unlimited: tudursvehiclemod$fire only decrements positive counts, and 0 blocks
     * firing.
     */
    private int[] ammo = new int[0];
    /**
     * Counts every shot of each weapon; picks the muzzle offset of the next shot and is handed to
     * each new projectile.
     */
    private int[] shots = new int[0];
    /**
     * Degrees relative to the hull, written by a gunner's look in updateParts, by firing and by
     * far poses; aimPitch on the next line holds the matching pitch.
     */
    private float[] aimYaw = new float[0];
    private float[] aimPitch = new float[0];
    /**
     * Ammo text read from a save; loadAmmo applies it whenever the weapon arrays are rebuilt.
     */
    private String savedAmmo = "";

    // Gear, hatch and toggle part states (0..1).
    private boolean gearDeployed = true;
    /**
     * 1 with the gear fully down; it starts down, matching gearDeployed, so a fresh vehicle shows
     * its modelled pose.
     */
    private float gearProgress = 1F;
    /**
     * 0 closed to 1 open, eased toward HATCH_OPEN.
     */
    private float hatchProgress;
    /**
     * One state per definition toggle part, in the definition's order; resized on refresh.
     */
    private float[] toggleStates = new float[0];
    /**
     * Recomputed each tick from the gear; added to seat, camera and muzzle heights and subtracted
     * in hit tests, so all of them agree with the drawn hull.
     */
    private float renderYOffset;

    // Orientation: set from yaw/pitch/roll every tick, or from an external pose.
    private final Quaternionf orientation = new Quaternionf();
    /**
     * Phase of spinning parts, grown by the throttle each tick and carried in far poses; prevSpin
     * on the next line holds the value before the latest step.
     */
    private float spin;
    private float prevSpin;

    // Far sync: the pose to ease toward and a real vehicle's pending source proxy.
    private FarVehiclePose farTarget;
    /**
     * Set by tudursvehiclemod$setPendingFarPartsSource and used once on the next tick, then
     * cleared.
     */
    private AbstractVehicleEntity pendingFarPartsSource;

    // Movement helpers.
    private boolean floatLocked;
    /**
     * Points {x, surface y, z, age}, oldest first, so pruning only has to look at the head.
     */
    private final Deque<double[]> wakeTrail = new ArrayDeque<>();
    /**
     * Starts as an immutable empty list; routes set from outside are copied into an ArrayList so
     * reached waypoints can be removed.
     */
    private List<class_243> groundRoute = List.of();
    /**
     * Last autopilot inputs; they replace the driver's sideways and forward input while a route is
     * active.
     */
    private float autopilotSideways;
    private float autopilotThrottle;
    /**
     * True only for the tick in which a moving deck carried this vehicle.
     */
    private boolean carriedByRunwayLastTick;

    protected AbstractVehicleEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    // ---------------------------------------------------------------- definition

    /** Id used when the vehicle has none or its own is not loaded. */
    protected class_2960 defaultDefinitionId() {
        return class_2960.method_60655("tudursvehiclemod", "ship");
    }

    public class_2960 getVehicleDefinitionId() {
        // An unset id gives null, which makes the refresh fall back to defaultDefinitionId.
        String id = method_5841().method_12789(DEFINITION_ID);
        return id.isEmpty() ? null : class_2960.method_12829(id);
    }

    /** The id the side tables (roll, damage zones, belly offsets) are read under: that of the definition in use. */
    private class_2960 tableId() {
        // Called only for its side effect: it refreshes definitionInUseId when the cache is stale.
        getDefinition();
        return definitionInUseId;
    }

    /** Setting the id looks the definition up again (method_5674), here and on client copies. */
    public void setVehicleDefinitionId(class_2960 id) {
        // A null id is stored as empty text, which getVehicleDefinitionId reads back as null.
        method_5841().method_12778(DEFINITION_ID, id != null ? id.toString() : "");
    }

    /** The loaded definition, the default one, or a minimal built-in one; never null. */
    public VehicleDefinition getDefinition() {
        // The cached definition is reused until a cache clear bumps cacheEpoch or the registry
        // reports a new generation.
        if (definition == null || definitionEpoch != cacheEpoch || definitionGeneration != VehicleRegistry.generation()) {
            tudursvehiclemod$refreshDefinition();
        }
        return definition;
    }

    /** Looks the definition up again and fits the per-weapon / per-part arrays to it. */
    public void tudursvehiclemod$refreshDefinition() {
        // Both stamps are taken before the lookup, so a reload during it leaves them stale and the
        // next call refreshes again.
        definitionEpoch = cacheEpoch;
        definitionGeneration = VehicleRegistry.generation();
        class_2960 fallbackId = defaultDefinitionId();
        class_2960 definitionId = getVehicleDefinitionId();
        Optional<VehicleDefinition> own = definitionId != null ? VehicleRegistry.get(definitionId) : Optional.empty();
        // definitionInUseId names whose tables apply: the vehicle's own id when loaded, else the
        // fallback id, even when the minimal built-in definition ends up in use.
        definitionInUseId = own.isPresent() ? definitionId : fallbackId;
        definition = own.or(() -> VehicleRegistry.get(fallbackId)).orElseGet(() -> minimalDefinition(fallbackId));
        int weapons = definition.weapons().size();
        // Arrays are rebuilt only when the weapon count changes; a reload with the same count
        // keeps cooldowns, ammo, shots and aim. A rebuild refills each weapon's ammo from the
        // definition, then savedAmmo overrides it entry by entry.
        if (cooldowns.length != weapons) {
            cooldowns = new int[weapons];
            shots = new int[weapons];
            aimYaw = new float[weapons];
            aimPitch = new float[weapons];
            ammo = new int[weapons];
            for (int i = 0; i < weapons; i++) ammo[i] = definition.weapons().get(i).ammo();
            loadAmmo(savedAmmo);
        }
        if (toggleStates.length != definition.toggleParts().size()) toggleStates = new float[definition.toggleParts().size()];
        // Example: health 150 against a new maximum of 120 becomes 120; a negative health means
        // unset and also becomes the maximum.
        if (health < 0F || health > getMaxHealth()) health = getMaxHealth();
        if (fuel < 0F || fuel > getMaxFuel()) fuel = getMaxFuel();
        // The box takes the definition's size, and the server builds the hit meshes ahead of their first use.
        method_18382();
        if (!method_73183().method_8608()) HitMeshPreloader.request(definition);
    }

    /** The entity box is the definition's width and height. */
    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(getDefinition().width(), getDefinition().height());
    }

    /** A one-seat definition with a model named after the kind, used when nothing is loaded. */
    private static VehicleDefinition minimalDefinition(class_2960 id) {
        // Example: id tudursvehiclemod:ship gives the model tudursvehiclemod:models/ship.obj. The
        // fixed numbers fill the scalar fields, one seat sits at the origin and every list is
        // empty, so there are no weapons or toggle parts.
        return new VehicleDefinition("", class_2960.method_60655(id.method_12836(), "models/" + id.method_12832() + ".obj"),
                1F, 1F, 1F, 100F, 0F, 0.5F, 2F, Optional.empty(), false, List.of(new SeatDefinition(0F, 0F, 0F)),
                List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of());
    }

    public static void tudursvehiclemod$clearDefinitionCaches() {
        // The cache is keyed by definition instance; clearing drops the replaced definitions'
        // entries, and the epoch bump below makes every live vehicle refresh its own reference.
        STATIC_MESHES.clear();
        // Hull volumes and build marks of the replaced definitions go with them.
        HitMeshPreloader.clear();
        VehicleContacts.tudursvehiclemod$clearVoxels();
        cacheEpoch++;
    }

    /** State 1 turns the part by its angle about the axis through its pivot, then moves it by its offset. */
    public static Matrix4f tudursvehiclemod$togglePartMatrix(TogglePart part, float state) {
        Vector3f axis = new Vector3f(part.axisX(), part.axisY(), part.axisZ());
        // A zero-length axis would normalize to NaN, so it falls back to X.
        if (axis.lengthSquared() < 1.0E-8F) axis.set(1F, 0F, 0F);
        axis.normalize();
        // Read from the point outward: it moves by -pivot, turns by angle x state, moves back by
        // +pivot, then shifts by offset x state. Example: angle 90 at state 0.5 turns the part 45
        // degrees about its pivot.
        return new Matrix4f()
                .translate(part.offsetX() * state, part.offsetY() * state, part.offsetZ() * state)
                .translate(part.pivotX(), part.pivotY(), part.pivotZ())
                .rotate((float) Math.toRadians(part.angle() * state), axis)
                .translate(-part.pivotX(), -part.pivotY(), -part.pivotZ());
    }

    /** The hull without its animated parts (model units); built once per definition, thread-safe. */
    public static Optional<ServerObjModelHitboxes.Mesh> tudursvehiclemod$getStaticBodyMesh(VehicleDefinition def) {
        // A cached Optional.empty is a result too, so a model without a mesh is not rebuilt. Two
        // threads missing at once may both build; the later put replaces the earlier.
        Optional<ServerObjModelHitboxes.Mesh> cached = STATIC_MESHES.get(def);
        if (cached != null) return cached;
        Set<String> animated = new HashSet<>();
        tudursvehiclemod$getAnimatedPartNames(def).forEach(animated::add);
        // Parts that move, turn or hide are left out, so hits are tested against geometry that
        // does not depend on part states.
        Optional<ServerObjModelHitboxes.Mesh> mesh = ServerObjModelHitboxes.getMeshExcludingGroups(def.model(), animated);
        STATIC_MESHES.put(def, mesh);
        return mesh;
    }

    /** Every model group the definition moves, turns or hides. */
    public static Iterable<String> tudursvehiclemod$getAnimatedPartNames(VehicleDefinition def) {
        return BellyLandingOffsets.animatedPartNames(def);
    }

    public RollSettings.Values tudursvehiclemod$getRollSettings() {
        // Uses tableId, so a vehicle running on the fallback definition gets the fallback's roll
        // settings.
        return RollSettings.of(tableId());
    }

    // ---------------------------------------------------------------- health, fuel, status

    public float getMaxHealth() {
        float max = getDefinition().maxHealth();
        // A non-positive maximum counts as 100, so health always has a positive ceiling.
        return max > 0F ? max : 100F;
    }

    public float getMaxFuel() {
        // 0 means no fuel is used: both the burn in method_5773 and the empty-tank cap in
        // updateThrottle skip such vehicles.
        return getDefinition().maxFuel();
    }

    public boolean tudursvehiclemod$isDestroyed() {
        return method_5841().method_12789(DESTROYED);
    }

    /** A destroyed ship or submarine goes down instead of staying afloat. */
    public boolean tudursvehiclemod$isSinking() {
        return tudursvehiclemod$isDestroyed() && (this instanceof ShipEntity || this instanceof SubmarineEntity);
    }

    public VehicleStatusEffects tudursvehiclemod$getStatusEffects() {
        return statusEffects;
    }

    /** Damage from status effects: no multiplier and no new effects, but it can destroy. */
    public void tudursvehiclemod$applyStatusDamage(class_3218 world, float amount) {
        // !(amount > 0F) rejects zero, negative and NaN alike; getDefinition runs first so health
        // is initialised before it is reduced.
        if (tudursvehiclemod$isDestroyed() || !(amount > 0F)) return;
        getDefinition();
        health = Math.max(0F, health - amount);
        if (health <= 0F) tudursvehiclemod$destroy(world);
    }

    public void tudursvehiclemod$drainFuel(float amount) {
        getDefinition();
        // Zero and negative amounts do nothing; fuel never goes below 0.
        if (amount > 0F) fuel = Math.max(0F, fuel - amount);
    }

    public void tudursvehiclemod$setStatusSync(int severityBits, float speedMultiplier, int repairingBits,
                                               float repairProgress, float engineThrottleCap) {
        // The gear check on clients, updateThrottle and tudursvehiclemod$getEffectiveTurnSpeed
        // read these tracked values rather than the live effects.
        method_5841().method_12778(STATUS_SEVERITY_BITS, severityBits);
        method_5841().method_12778(STATUS_SPEED_MULTIPLIER, speedMultiplier);
        method_5841().method_12778(STATUS_REPAIRING_BITS, repairingBits);
        method_5841().method_12778(STATUS_REPAIR_PROGRESS, repairProgress);
        method_5841().method_12778(STATUS_THROTTLE_CAP, engineThrottleCap);
    }

    public float tudursvehiclemod$getStatusSpeedMultiplier() {
        return method_5841().method_12789(STATUS_SPEED_MULTIPLIER);
    }

    /** Zero health: the vehicle is a wreck; riders get off, the throttle dies. */
    protected void tudursvehiclemod$destroy(class_3218 world) {
        // The flag is set first, so method_5818 already refuses riders while the dismounts below
        // run.
        method_5841().method_12778(DESTROYED, true);
        health = 0F;
        throttle = 0F;
        cruiseSpeed = 0F;
        groundRoute = List.of();
        // Iterates a copy so the dismounts cannot change the list being walked; method_5793 then
        // clears each rider's seat.
        for (class_1297 passenger : List.copyOf(method_5685())) passenger.method_5848();
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Returns false without damage when the vehicle is removed or method_5679 holds for this
        // source.
        if (method_31481() || method_5679(world, source)) return false;
        // The direct entity's position is the impact point for zone damage; with no direct entity
        // the full amount applies.
        class_1297 direct = source.method_5526();
        // A vehicle round rolls the effects with its weapon's chance multiplier.
        float chance = direct instanceof VehicleProjectileEntity round ? round.tudursvehiclemod$getStatusEffectChance() : 1F;
        return tudursvehiclemod$takeHit(world, amount, direct != null ? direct.method_73189() : null,
                VehicleStatusEffects.isHit(source, false), chance);
    }

    /** Damage landing at {@code impact} (nullable); a hit that counts as one may inflict effects, at that chance multiplier. */
    private boolean tudursvehiclemod$takeHit(class_3218 world, float amount, class_243 impact, boolean rollsEffects, float chance) {
        // Returns false only for a wreck or a zero, negative or NaN amount; every other hit
        // returns true, even one a zone reduced.
        if (tudursvehiclemod$isDestroyed() || !(amount > 0F)) return false;
        getDefinition();
        // Status effects such as fire make every hit count for more.
        float dealt = tudursvehiclemod$zoneDamage(amount, impact) * statusEffects.damageMultiplier();
        // Example: 10 damage in a zone with factor 0.5 and minimum 2 gives 5, and a multiplier of
        // 1.5 makes 7.5; health stops at 0.
        health = Math.max(0F, health - dealt);
        // Effects roll on the damage actually dealt and before destruction, so a killing hit still
        // rolls.
        if (rollsEffects) statusEffects.onHit(world, dealt, chance);
        if (health <= 0F) tudursvehiclemod$destroy(world);
        return true;
    }

    /** The damage zone the impact lies in (vehicle frame, +Z forward) scales the hit, down to its minimum. */
    private float tudursvehiclemod$zoneDamage(float amount, class_243 impact) {
        if (impact == null) return amount;
        // The impact offset from the entity position is turned back by the conjugate orientation
        // into the hull frame the zones are defined in.
        Vector3f local = tudursvehiclemod$getBodyOrientation().conjugate().transform(new Vector3f(
                (float) (impact.field_1352 - method_23317()), (float) (impact.field_1351 - method_23318()),
                (float) (impact.field_1350 - method_23321())));
        // Zones are tried in list order and the first containing the point wins. Example: 3 damage
        // in a zone with factor 0.5 and minimum 2 gives max(1.5, 2) = 2.
        for (DamageZone zone : DamageZone.of(tableId())) {
            if (zone.contains(local.x, local.y, local.z)) return Math.max(amount * zone.damageFactor(), zone.minDamage());
        }
        return amount;
    }

    // ---------------------------------------------------------------- tick

    @Override
    public void method_5773() {
        super.method_5773();
        // Order matters: the definition is refreshed before parts and movement read it, movement
        // runs before the orientation is rebuilt so this tick's yaw, pitch and roll reach the
        // quaternion, and the registries are marked last.
        VehicleDefinition def = getDefinition();
        class_1937 world = method_73183();
        if (pendingFarPartsSource != null) {
            // A real vehicle replacing its far proxy starts from the proxy's part poses.
            tudursvehiclemod$setFarPose(pendingFarPartsSource.tudursvehiclemod$captureFarPose(), true);
            // Cleared so the proxy's pose is copied only once.
            pendingFarPartsSource = null;
        }
        // Cooldowns count down one per tick and stop at 0.
        for (int i = 0; i < cooldowns.length; i++) if (cooldowns[i] > 0) cooldowns[i]--;
        // Runs before movement, so the kind's physics starts from where the deck carried the
        // vehicle.
        if (!world.method_8608()) tudursvehiclemod$carryOnRunway();
        // Example for the despawn below: 30 seconds gives 600 ticks; the counter passes it on the
        // 601st wreck tick and the vehicle is removed.
        if (tudursvehiclemod$isDestroyed()) {
            if (tudursvehiclemod$isSinking()) {
                // Wrecks slow down and go under.
                class_243 v = method_18798();
                // Each tick keeps 95% of the horizontal speed and lowers vertical speed by 0.005,
                // down to a floor of -0.06.
                method_18799(new class_243(v.field_1352 * 0.95, Math.max(v.field_1351 - 0.005, -0.06), v.field_1350 * 0.95));
            }
            // A wreck is removed after the server config's despawn time, unless that is off.
            if (!world.method_8608() && VehicleModServerConfig.get().destroyedVehicleDespawnEnabled
                    && ++wreckTicks > VehicleModServerConfig.get().destroyedVehicleDespawnSeconds * 20) method_31472();
        } else if (fuel > 0F && getMaxFuel() > 0F) {
            // Full throttle burns 0.05 per tick, so 100 fuel lasts 2000 ticks; reverse burns by
            // its absolute value, and a wreck burns nothing.
            fuel = Math.max(0F, fuel - Math.abs(throttle) * FUEL_PER_TICK);
        }
        // Parts update before updateVehicleMovement, so movement code reading gear state or
        // renderYOffset sees this tick's values.
        tudursvehiclemod$updateParts(def);
        updateVehicleMovement(def);
        prevSpin = spin;
        // Spin grows by 30 per tick at full throttle and runs backward in reverse;
        // getAnimationPhase interpolates between prevSpin and spin.
        spin += throttle * 30F;
        tudursvehiclemod$updateOrientation();
        // Status effects, far sync and contacts run only in a class_3218; a client copy ticks
        // parts, movement and orientation only.
        if (world instanceof class_3218 serverWorld) {
            statusEffects.tickServer(serverWorld);
            FarVehicleSync.markTicking(this);
            VehicleContacts.tudursvehiclemod$markTicking(this, serverWorld);
        }
        // Only vehicles with runways stay registered as decks; a definition that loses them is
        // dropped again.
        if (!def.runways().isEmpty()) RunwayDeckCollision.markTicking(this);
        else RunwayDeckCollision.forget(this);
    }

    /** Kind-specific movement; the default falls under gravity and slides to a stop. */
    protected void updateVehicleMovement(VehicleDefinition def) {
        // On the ground 40% of the horizontal speed is lost per tick, in the air 2%; vertical
        // speed gains GRAVITY downward and then keeps 98%.
        class_243 v = method_18798();
        double friction = method_24828() ? 0.6 : 0.98;
        method_18799(new class_243(v.field_1352 * friction, (v.field_1351 - GRAVITY) * 0.98, v.field_1350 * friction));
        method_5784(class_1313.field_6308, method_18798());
    }

    /** Phase of spinning parts (rotors, propellers), interpolated. */
    public float getAnimationPhase(float tickDelta) {
        return prevSpin + (spin - prevSpin) * tickDelta;
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Removal also drops the vehicle from the far-sync and runway registries.
        super.method_5650(reason);
        FarVehicleSync.forget(this);
        RunwayDeckCollision.forget(this);
    }

    /** Toggle parts, landing gear, hatch and weapon aims follow their drivers. */
    private void tudursvehiclemod$updateParts(VehicleDefinition def) {
        // A belly landing forces the gear up every tick, overriding
        // tudursvehiclemod$setGearDeployed.
        if (tudursvehiclemod$isGearStuck()) gearDeployed = false;
        // Gear moves 0.05 per tick (20 ticks end to end), the hatch 0.02 (50 ticks). Example:
        // approach(0.9, 1, 0.05) gives 0.95, and the next call stops at 1.
        gearProgress = approach(gearProgress, gearDeployed ? 1F : 0F, 0.05F);
        hatchProgress = approach(hatchProgress, isHatchOpen() ? 1F : 0F, 0.02F);
        // Toggle states are set straight from the progress values without further easing:
        // landing_gear parts run opposite to the gear progress, landing_gear_reversed with it,
        // every other trigger with the hatch.
        for (int i = 0; i < toggleStates.length; i++) {
            String trigger = def.toggleParts().get(i).trigger();
            // State 0 is the modelled pose: gear down.
            float target = "landing_gear".equals(trigger) ? 1F - gearProgress
                    : "landing_gear_reversed".equals(trigger) ? gearProgress : hatchProgress;
            toggleStates[i] = target;
        }
        // belly0 is the gear's reach in world units, 0 without a gear part. Example: reach 0.5 at
        // scale 2 with the gear half up gives an offset of -0.5.
        float belly0 = tudursvehiclemod$hasLandingGearPart()
                ? BellyLandingOffsets.of(tableId()) * def.scale() : 0F;
        // With the gear up the hull sits lower by the gear's reach.
        renderYOffset = -belly0 * (1F - gearProgress);
        // Each weapon's aim follows the occupant of its seat; weapons without a gunner or an aim
        // range keep their last aim.
        for (int i = 0; i < aimYaw.length; i++) {
            WeaponDefinition weapon = def.weapons().get(i);
            class_1297 gunner = tudursvehiclemod$getSeatOccupant(weapon.seatIndex());
            if (gunner == null || weapon.aimRange().isEmpty()) continue;
            WeaponAimRange range = weapon.aimRange().get();
            float relYaw = class_3532.method_15393(gunner.method_36454() - method_36454());
            // For a limited arc, a look outside it leaves the aim unchanged; pitch 0 with a
            // -90..90 range lets only yaw decide here, and pitch is clamped to the weapon's range
            // instead.
            if (range.maxYaw() - range.minYaw() < 360F && !tudursvehiclemod$isAimWithinRange(relYaw, 0F, new WeaponAimRange(range.minYaw(), range.maxYaw(), -90F, 90F))) continue;
            aimYaw[i] = relYaw;
            aimPitch[i] = class_3532.method_15363(gunner.method_36455(), range.minPitch(), range.maxPitch());
        }
    }

    private static float approach(float value, float target, float step) {
        // Moves value toward target by at most step without overshooting, in either direction.
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    public boolean tudursvehiclemod$hasLandingGearPart() {
        for (TogglePart part : getDefinition().toggleParts()) {
            if ("landing_gear".equals(part.trigger()) || "landing_gear_reversed".equals(part.trigger())) return true;
        }
        return false;
    }

    public void tudursvehiclemod$setGearDeployed(boolean deployed) {
        gearDeployed = deployed;
    }

    /** A belly landing keeps the gear stuck up until it is repaired. */
    protected boolean tudursvehiclemod$isGearStuck() {
        // Clients decode the synced severity bits; the server asks the live effects.
        int belly = method_73183().method_8608()
                ? VehicleStatusEffects.severityFromBits(method_5841().method_12789(STATUS_SEVERITY_BITS), StatusEffectType.BELLY_LANDING)
                : statusEffects.severityOf(StatusEffectType.BELLY_LANDING);
        return belly > 0;
    }

    /** 1 with the gear fully down, 0 fully up. */
    protected float tudursvehiclemod$getGearProgress() {
        return gearProgress;
    }

    /** Vertical offset of the drawn hull from the entity position (gear up lowers it). */
    public float getRenderYOffsetCurrent() {
        return renderYOffset;
    }

    // ---------------------------------------------------------------- seats

    private int seatCount() {
        // Never below 1, so a definition without seats still has seat 0.
        return Math.max(1, getDefinition().seats().size());
    }

    /** Moves the passenger into that seat, or out of every seat with -1; only the server assigns seats. */
    private void tudursvehiclemod$assignSeat(class_1297 passenger, int seat) {
        // Clients never write the seat list; they receive it through SEATS.
        if (method_73183().method_8608()) return;
        // A copy: the parsed seats change only through the tracked value.
        int[] ids = Arrays.copyOf(seatIds, Math.max(seatIds.length, seat + 1));
        // The copy grows to fit the target and new slots start empty. Example: seats [5, -1],
        // passenger 7 into seat 3 gives [5, -1, -1, -1], then [5, -1, -1, 7], stored as
        // "5,-1,-1,7".
        Arrays.fill(ids, seatIds.length, ids.length, -1);
        // Clearing the passenger's old seat first keeps one entity from holding two seats.
        for (int i = 0; i < ids.length; i++) if (ids[i] == passenger.method_5628()) ids[i] = -1;
        if (seat >= 0) ids[seat] = passenger.method_5628();
        StringJoiner text = new StringJoiner(",");
        for (int id : ids) text.add(Integer.toString(id));
        // Writing this tracked text is the only way seats change; method_5674 parses it back into
        // seatIds.
        method_5841().method_12778(SEATS, text.toString());
    }

    public class_1297 tudursvehiclemod$getSeatOccupant(int seat) {
        int[] ids = seatIds;
        // Ids are matched against current passengers, so an entry for an entity that has left
        // gives null.
        if (seat < 0 || seat >= ids.length || ids[seat] < 0) return null;
        for (class_1297 passenger : method_5685()) if (passenger.method_5628() == ids[seat]) return passenger;
        return null;
    }

    /** Seat index of a passenger, -1 when it does not ride this vehicle. */
    public int tudursvehiclemod$getAssignedSeatIndex(class_1297 passenger) {
        // Riding is checked first, so a leftover seat entry never counts for an entity that has
        // dismounted.
        if (!method_5626(passenger)) return -1;
        int[] ids = seatIds;
        for (int seat = 0; seat < ids.length; seat++) if (ids[seat] == passenger.method_5628()) return seat;
        return -1;
    }

    /** Puts the entity into that free seat; false when the seat is missing or taken. */
    public boolean tudursvehiclemod$mountToSeat(class_1297 entity, int seat) {
        // Wrecks take no riders and seats beyond seatCount are refused.
        if (seat < 0 || seat >= seatCount() || tudursvehiclemod$isDestroyed()) return false;
        // An entity already on board only changes seats, allowed when the target is empty or
        // already its own.
        if (method_5626(entity)) {
            class_1297 other = tudursvehiclemod$getSeatOccupant(seat);
            if (other != null && other != entity) return false;
            tudursvehiclemod$assignSeat(entity, seat);
            return true;
        }
        if (tudursvehiclemod$getSeatOccupant(seat) != null) return false;
        // method_5818 and method_5627 read pendingSeat during the mount below; the finally resets
        // it even if mounting throws, so later mounts are not steered into this seat.
        pendingSeat = seat;
        try {
            entity.method_5873(this, true, true);
        } finally {
            pendingSeat = -1;
        }
        // The mount may be refused, so success is judged by where the entity actually sits.
        return method_5626(entity) && tudursvehiclemod$getAssignedSeatIndex(entity) == seat;
    }

    private int firstFreeSeat() {
        for (int seat = 0; seat < seatCount(); seat++) if (tudursvehiclemod$getSeatOccupant(seat) == null) return seat;
        return -1;
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // A pending seat was already checked free by tudursvehiclemod$mountToSeat, so the
        // free-seat search is skipped.
        return !tudursvehiclemod$isDestroyed() && (pendingSeat >= 0 || firstFreeSeat() >= 0);
    }

    @Override
    protected void method_5627(class_1297 passenger) {
        super.method_5627(passenger);
        // Without a pending seat the rider takes the first free one; Math.max turns -1 (none free)
        // into seat 0.
        tudursvehiclemod$assignSeat(passenger, pendingSeat >= 0 ? pendingSeat : Math.max(0, firstFreeSeat()));
    }

    @Override
    protected void method_5793(class_1297 passenger) {
        super.method_5793(passenger);
        tudursvehiclemod$assignSeat(passenger, -1);
    }

    /** The driver is whoever sits in seat 0. */
    @Override
    public class_1309 method_5642() {
        // A non-class_1309 occupant of seat 0 means no driver.
        return tudursvehiclemod$getSeatOccupant(0) instanceof class_1309 living ? living : null;
    }

    /** A player mounts the first free seat. */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // A drone control stick used on the vehicle binds to it (on the server) instead of boarding.
        if (player.method_5998(hand).method_7909() instanceof DroneControlStickItem) {
            // Binding runs on the server only; both sides return field_5812 and never go on to
            // mounting.
            if (!method_73183().method_8608()) DroneControlStickItem.tudursvehiclemod$bind(player.method_5998(hand), this);
            return class_1269.field_5812;
        }
        // method_5715 true, a wreck, or a player already riding returns field_5811 and nothing
        // changes.
        if (player.method_5715() || tudursvehiclemod$isDestroyed() || method_5626(player)) return class_1269.field_5811;
        // The server picks and fills the seat; the client returns field_5812 without knowing
        // whether a seat was free.
        if (!method_73183().method_8608()) {
            int seat = firstFreeSeat();
            return seat >= 0 && tudursvehiclemod$mountToSeat(player, seat) ? class_1269.field_5812 : class_1269.field_5811;
        }
        return class_1269.field_5812;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    /** World position of a seat, following the hull's full orientation. */
    private class_243 tudursvehiclemod$getSeatWorldPos(int seat, float partialTick) {
        List<SeatDefinition> seats = getDefinition().seats();
        float scale = getDefinition().scale();
        // An unknown seat index falls back to the hull origin; offsets are scaled by the
        // definition and turned by the orientation at the partial tick.
        Vector3f local = seat >= 0 && seat < seats.size()
                ? new Vector3f(seats.get(seat).x() * scale, seats.get(seat).y() * scale, seats.get(seat).z() * scale) : new Vector3f();
        tudursvehiclemod$getBodyOrientation(partialTick).transform(local);
        // renderYOffset is added after rotation, so a raised or lowered hull moves its seats
        // straight up or down.
        return method_30950(partialTick).method_1031(local.x, local.y + renderYOffset, local.z);
    }

    /** Passengers sit at their seats, rotated with the hull. */
    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        if (!method_5626(passenger)) return;
        // A passenger without a seat entry is placed at seat 0.
        class_243 seat = tudursvehiclemod$getSeatWorldPos(Math.max(0, tudursvehiclemod$getAssignedSeatIndex(passenger)), 1F);
        positionUpdater.accept(passenger, seat.field_1352, seat.field_1351, seat.field_1350);
    }

    /** Passengers turn with the hull so their view stays fixed relative to it. */
    public void tudursvehiclemod$turnPassengerViews(float yawDelta) {
        for (class_1297 passenger : method_5685()) {
            passenger.method_36456(passenger.method_36454() - yawDelta);
            passenger.method_5847(passenger.method_5791() - yawDelta);
        }
    }

    // ---------------------------------------------------------------- driver input, throttle

    public float getThrottle() {
        return throttle;
    }

    public void setThrottleDirect(float value) {
        // No clamping: the value skips fuel, status caps and the reverse limit until the next
        // updateThrottle.
        throttle = value;
    }

    /** Sideways input of the driver (positive = left), or of the route autopilot. */
    public float getSyncedSidewaysInput() {
        // A wreck steers nothing, an active route replaces the driver, and the driver's field_6212
        // is clamped to -1..1.
        if (tudursvehiclemod$isDestroyed()) return 0F;
        if (tudursvehiclemod$isFollowingGroundRoute()) return autopilotSideways;
        class_1309 driver = method_5642();
        return driver != null ? class_3532.method_15363(driver.field_6212, -1F, 1F) : 0F;
    }

    /**
     * Steps the throttle by the driver's forward input (or toward the autopilot's), limited to
     * [-max * 0.5 (reverse only), max], the engine-failure cap and an empty tank.
     */
    public float updateThrottle(class_1657 player, float step, boolean reverseThrottle, float max) {
        float value = throttle;
        // Any forward input steps by a whole step whatever its size; without a player only the
        // autopilot moves the value, else it stays.
        if (player != null) {
            float forward = class_3532.method_15363(player.field_6250, -1F, 1F);
            if (forward > 0F) value += step;
            else if (forward < 0F) value -= step;
        } else if (tudursvehiclemod$isFollowingGroundRoute()) {
            value = approach(value, autopilotThrottle, step);
        }
        // Example: max 1 with a status cap of 0.6 gives cap 0.6 and, with reverse, min -0.5; a
        // throttle of 0.7 comes back as 0.6. A wreck or an empty tank (when fuel is used) makes
        // both 0.
        float cap = Math.min(max, method_5841().method_12789(STATUS_THROTTLE_CAP));
        if (tudursvehiclemod$isDestroyed() || (getMaxFuel() > 0F && fuel <= 0F)) cap = 0F;
        // Reverse reaches half the forward maximum; no engine power allows neither direction.
        float min = reverseThrottle && cap > 0F ? -max * REVERSE_FRACTION : 0F;
        value = class_3532.method_15363(value, min, cap);
        throttle = value;
        return value;
    }

    public float tudursvehiclemod$decayTowardZero(float value, float amount) {
        // Moves value toward 0 by amount and stops at 0 from either side; the throttle field is
        // untouched.
        return value > 0F ? Math.max(0F, value - amount) : Math.min(0F, value + amount);
    }

    /** Crawler-tracked vehicles turn on the spot but slow down while doing it. */
    public float applyPivotTurnThrottleRestriction(VehicleDefinition def, float throttleValue, float sideways, float step) {
        if (def.crawlerTracks().isEmpty() || Math.abs(sideways) < 0.01F) return throttleValue;
        // Example: full sideways input gives limit 0.5, so a throttle of 0.8 drops one step per
        // call (0.8, 0.75, ...) until within 0.5. The field is set to the result either way.
        float limit = 1F - 0.5F * Math.abs(sideways);
        float restricted = Math.abs(throttleValue) > limit ? throttleValue - Math.signum(throttleValue) * step : throttleValue;
        throttle = restricted;
        return restricted;
    }

    /** Vehicles without crawler tracks cannot turn while (nearly) standing still. */
    public boolean isPivotTurnRestricted(VehicleDefinition def, float sideways) {
        return Math.abs(sideways) > 0.01F && def.crawlerTracks().isEmpty() && Math.abs(cruiseSpeed) < PIVOT_SPEED;
    }

    /** Turn rate in degrees per tick, slowed by status effects like the speed. */
    public float tudursvehiclemod$getEffectiveTurnSpeed() {
        return tudursvehiclemod$isDestroyed() ? 0F : getDefinition().turnSpeed() * tudursvehiclemod$getStatusSpeedMultiplier();
    }

    /** Forward unit vector of the hull, flat or along its pitch. */
    protected class_243 tudursvehiclemod$forward(boolean alongPitch) {
        double yawRad = Math.toRadians(method_36454());
        double pitchRad = alongPitch ? Math.toRadians(method_36455()) : 0.0;
        // Yaw 0 points along +Z, yaw 90 along -X, and positive pitch points down. Example: yaw 90,
        // pitch 0 gives (-1, 0, 0).
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public double tudursvehiclemod$getSignedForwardSpeed(class_243 velocity) {
        class_243 forward = tudursvehiclemod$forward(false);
        // Only the horizontal part counts, so climbing or falling does not change it; negative
        // means moving backward.
        return velocity.field_1352 * forward.field_1352 + velocity.field_1350 * forward.field_1350;
    }

    /**
     * Velocity after one tick of accelerating toward throttle x top speed (scaled by
     * VehicleSpeedScaling). The forward speed becomes {@link #cruiseSpeed}; sideways drift
     * decays. alongPitch: the forward speed follows the pitch and replaces the vertical speed.
     */
    public class_243 approachThrottledVelocity(VehicleDefinition def, float throttleValue, boolean alongPitch) {
        // Example: top 1 and throttle 1 give target 1; from a forward speed of 0.5 one call
        // reaches 0.53, as the step is 3% of top. The 1.0E-4 floor keeps a zero top speed still
        // settling toward its target.
        float top = def.maxSpeed() * VehicleSpeedScaling.multiplier(this);
        float target = throttleValue * top;
        class_243 velocity = method_18798();
        double forwardSpeed = tudursvehiclemod$getSignedForwardSpeed(velocity);
        double step = Math.max(1.0E-4, top * ACCELERATION);
        double next = forwardSpeed < target ? Math.min(target, forwardSpeed + step) : Math.max(target, forwardSpeed - step);
        cruiseSpeed = (float) next;
        class_243 flat = tudursvehiclemod$forward(false);
        // Sideways drift: the part of the velocity across the hull, decaying.
        double sideX = velocity.field_1352 - flat.field_1352 * forwardSpeed;
        double sideZ = velocity.field_1350 - flat.field_1350 * forwardSpeed;
        class_243 forward = tudursvehiclemod$forward(alongPitch);
        // With alongPitch the new speed follows the pitched heading and the old vertical speed is
        // dropped; otherwise vertical speed passes through unchanged.
        double vy = alongPitch ? forward.field_1351 * next : velocity.field_1351;
        // Sideways drift keeps 90% per call, so a slide fades by 10% each time.
        return new class_243(forward.field_1352 * next + sideX * 0.9, vy, forward.field_1350 * next + sideZ * 0.9);
    }

    // ---------------------------------------------------------------- ground route autopilot

    /** Sets waypoints the vehicle drives through by itself (empty stops it). */
    public void tudursvehiclemod$setGroundRoute(List<class_243> waypoints) {
        // The copy lets the autopilot remove waypoints without touching the caller's list.
        groundRoute = new ArrayList<>(waypoints);
    }

    public boolean tudursvehiclemod$isFollowingGroundRoute() {
        // tudursvehiclemod$destroy clears the route, and this check also stops the autopilot on a
        // wreck.
        return !groundRoute.isEmpty() && !tudursvehiclemod$isDestroyed();
    }

    /** Steers toward the next waypoint: sideways input from the heading error, throttle from it and the distance. */
    public void tudursvehiclemod$applyGroundWaypointAutopilotInputs(VehicleDefinition def) {
        // Client copies never compute autopilot inputs.
        if (!tudursvehiclemod$isFollowingGroundRoute() || method_73183().method_8608()) return;
        class_243 next = groundRoute.getFirst();
        double dx = next.field_1352 - method_23317();
        double dz = next.field_1350 - method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // A waypoint counts as reached within 3 blocks or the hull width times scale, whichever is
        // larger (width 2 at scale 2 gives 4); the reaching tick only removes it, steering to the
        // next starts on the next call.
        if (distance < Math.max(3.0, def.width() * def.scale())) {
            groundRoute.removeFirst();
            if (groundRoute.isEmpty()) {
                autopilotSideways = 0F;
                autopilotThrottle = 0F;
            }
            return;
        }
        // Same heading convention as tudursvehiclemod$forward, so this is the yaw facing the
        // waypoint.
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float error = class_3532.method_15393(desiredYaw - method_36454());
        // Yaw falls with positive sideways input, so a positive error needs negative input.
        autopilotSideways = class_3532.method_15363(-error / 20F, -1F, 1F);
        // Above 60 degrees off course the throttle drops to 0.3 so the vehicle turns before
        // driving on; the last waypoint within 16 blocks caps it at 0.4.
        float full = Math.abs(error) > 60F ? 0.3F : 1F;
        autopilotThrottle = groundRoute.size() == 1 && distance < 16.0 ? Math.min(full, 0.4F) : full;
    }

    /** The active autopilot route while it decides the position, else null. */
    public Object tudursvehiclemod$getExternalMotionController() {
        // Returns the route list itself as an Object, non-null exactly while a route is active.
        return tudursvehiclemod$isFollowingGroundRoute() ? groundRoute : null;
    }

    // ---------------------------------------------------------------- water, wake

    /** Y of the water surface at the hull (from its bottom to one block above its top), if any. */
    public OptionalDouble tudursvehiclemod$findWaterSurfaceY() {
        // Only the block column holding the entity position is checked, from one block below the
        // box to one above it.
        class_238 box = method_5829();
        int x = (int) Math.floor(method_23317());
        int z = (int) Math.floor(method_23321());
        int bottom = (int) Math.floor(box.field_1322) - 1;
        int top = (int) Math.floor(box.field_1325) + 1;
        double surface = Double.NaN;
        // Scanning upward, each fluid block sets the surface to its y plus method_20785 of its
        // fluid state; the first empty block after fluid ends the scan, so the top of the lowest
        // continuous fluid run is reported.
        for (int y = bottom; y <= top; y++) {
            class_3610 fluid = method_73183().method_8316(new class_2338(x, y, z));
            // Any fluid carries the hull (the stand-in world only knows water).
            if (!fluid.method_15769()) surface = y + fluid.method_20785();
            else if (!Double.isNaN(surface)) break;
        }
        return Double.isNaN(surface) ? OptionalDouble.empty() : OptionalDouble.of(surface);
    }

    /**
     * Spring toward targetY: velocity gains (target - y) * stiffness and is damped; within
     * lockBand of the target at below lockSpeed the hull locks onto the surface.
     */
    public double tudursvehiclemod$applySurfaceFloatSpring(double targetY, double velY, double stiffness, double damping,
                                                           double lockBand, double lockSpeed) {
        // Example: offset 0.2, velocity 0, stiffness 0.1 and damping 0.8 give (0 + 0.02) * 0.8 =
        // 0.016.
        double offset = targetY - method_23318();
        // Once locked the hull stays locked within four lock bands, getting the offset itself
        // instead of a spring step; leaving that band unlocks it.
        if (floatLocked && Math.abs(offset) <= lockBand * 4.0) return offset;
        floatLocked = false;
        double next = (velY + offset * stiffness) * damping;
        // Locks only when both close and slow, so a hull passing the target at speed keeps
        // swinging.
        if (Math.abs(offset) < lockBand && Math.abs(next) < lockSpeed) {
            floatLocked = true;
            return offset;
        }
        return next;
    }

    public void tudursvehiclemod$resetSurfaceFloatLock() {
        floatLocked = false;
    }

    /** Ages the wake trail and drops old points without adding one. */
    public void tudursvehiclemod$pruneWakeTrailOnly(double speed) {
        // Each call ages every point by 1 and drops those past WAKE_LIFETIME from the head; points
        // are added in order, so the oldest sit first.
        for (double[] point : wakeTrail) point[3]++;
        while (!wakeTrail.isEmpty() && wakeTrail.peekFirst()[3] > WAKE_LIFETIME) wakeTrail.pollFirst();
    }

    /** Adds a wake point at the stern while moving; the server shows foam there. */
    public void tudursvehiclemod$updateWakeTrail(double surfaceY, double speed) {
        tudursvehiclemod$pruneWakeTrailOnly(speed);
        // Below a speed of 0.05 no point is added, though old ones still age.
        if (Math.abs(speed) < 0.05) return;
        class_243 forward = tudursvehiclemod$forward(false);
        double half = getDefinition().width() * getDefinition().scale() * 0.5;
        // The point sits half the hull width behind the position, opposite the direction of
        // travel, so in reverse the wake forms ahead of the hull.
        double sx = method_23317() - forward.field_1352 * half * Math.signum(speed);
        double sz = method_23321() - forward.field_1350 * half * Math.signum(speed);
        wakeTrail.addLast(new double[]{sx, surfaceY, sz, 0});
        // Particles go out when field_6012 is even, every second tick; their count grows with
        // speed, e.g. speed 0.5 gives 1 + 3 = 4.
        if (method_73183() instanceof class_3218 world && field_6012 % 2 == 0) {
            world.method_14199(new class_2390(0xFFFFFF, 1.0F), false, false, sx, surfaceY + 0.05, sz,
                    1 + (int) (Math.abs(speed) * 6), half * 0.3, 0.02, half * 0.3, 0.0);
        }
    }

    // ---------------------------------------------------------------- orientation, camera

    private void tudursvehiclemod$updateOrientation() {
        // Rebuilt every tick from yaw, pitch and roll; an external pose sets all three, so the
        // rebuild reproduces it up to rounding.
        orientation.set(tudursvehiclemod$rotation(method_36454(), method_36455(), roll));
    }

    private static Quaternionf tudursvehiclemod$rotation(float yaw, float pitch, float rollDegrees) {
        // Example: yaw 90 with pitch and roll 0 turns local +Z into (-1, 0, 0), matching
        // tudursvehiclemod$forward.
        return new Quaternionf().rotationY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(pitch)).rotateZ((float) Math.toRadians(rollDegrees));
    }

    /** A copy of the current orientation (local +Z forward). */
    public Quaternionf tudursvehiclemod$getBodyOrientation() {
        // A copy, so callers can conjugate or transform it without changing the stored
        // orientation.
        return new Quaternionf(orientation);
    }

    /** Ry(-yaw) * Rx(pitch) * Rz(roll) at the partial tick, a fresh instance. */
    public Quaternionf tudursvehiclemod$getBodyOrientation(float partialTick) {
        // Built from method_5705, method_5695 and getRoll at the partial tick, not from the stored
        // quaternion.
        return tudursvehiclemod$rotation(method_5705(partialTick), method_5695(partialTick), getRoll(partialTick));
    }

    public Quaternionf tudursvehiclemod$getCurrentRotationForRendering() {
        // Normalized so the hit tests can use its conjugate as the inverse rotation.
        return new Quaternionf(orientation).normalize();
    }

    public float getRoll(float partialTick) {
        return prevRoll + (roll - prevRoll) * partialTick;
    }

    /** The seat's camera entry of that player, or null. */
    public CameraPositionEntry tudursvehiclemod$getActiveCameraPosition(class_1657 player) {
        // A player without a seat gets -1; the first entry for the seat wins.
        int seat = tudursvehiclemod$getAssignedSeatIndex(player);
        for (CameraPositionEntry entry : getDefinition().cameraPositions()) {
            if (entry.seatIndex() == seat) return entry;
        }
        return null;
    }

    /** Eye of the player in its seat, rotated with the hull. */
    private class_243 tudursvehiclemod$seatEye(class_1657 player, float partialTick) {
        int seat = Math.max(0, tudursvehiclemod$getAssignedSeatIndex(player));
        // The eye height is rotated with the hull, so on a pitched or rolled vehicle the eye leans
        // with it.
        Vector3f up = tudursvehiclemod$getBodyOrientation(partialTick).transform(new Vector3f(0F, player.method_5751(), 0F));
        return tudursvehiclemod$getSeatWorldPos(seat, partialTick).method_1031(up.x, up.y, up.z);
    }

    /** The camera entry's position when the seat has one, else the rotated seat eye. */
    public class_243 getRotatedEyePos(class_1657 player, float partialTick) {
        CameraPositionEntry camera = tudursvehiclemod$getActiveCameraPosition(player);
        // Example: a camera entry at (0, 2, -3) with scale 2 sits 4 up and 6 back along local Z
        // before rotation, plus renderYOffset.
        if (camera == null) return tudursvehiclemod$seatEye(player, partialTick);
        float scale = getDefinition().scale();
        Vector3f local = tudursvehiclemod$getBodyOrientation(partialTick)
                .transform(new Vector3f(camera.x() * scale, camera.y() * scale, camera.z() * scale));
        return method_30950(partialTick).method_1031(local.x, local.y + renderYOffset, local.z);
    }

    public double tudursvehiclemod$getCameraDistanceFromSeatEye(class_1657 player) {
        // Evaluated at partial tick 1; 0 when the seat has no camera entry.
        return getRotatedEyePos(player, 1F).method_1022(tudursvehiclemod$seatEye(player, 1F));
    }

    // ---------------------------------------------------------------- far sync pose

    /** Destroyed flag, spin phase, throttle, toggle states (0..255) and weapon part yaw/pitch. */
    public FarVehiclePose tudursvehiclemod$captureFarPose() {
        byte[] toggles = new byte[toggleStates.length];
        // Each state is clamped to 0..1 and stored in one unsigned byte. Example: 0.5 becomes
        // round(127.5) = 128, which reads back as 128 / 255 = 0.502.
        for (int i = 0; i < toggles.length; i++) toggles[i] = (byte) Math.round(class_3532.method_15363(toggleStates[i], 0F, 1F) * 255F);
        // Two shorts per weapon, yaw then pitch, in weapon order.
        short[] angles = new short[aimYaw.length * 2];
        for (int i = 0; i < aimYaw.length; i++) {
            angles[i * 2] = FarVehiclePose.encodeAngle(aimYaw[i]);
            angles[i * 2 + 1] = FarVehiclePose.encodeAngle(aimPitch[i]);
        }
        return new FarVehiclePose(tudursvehiclemod$isDestroyed(), spin, throttle, toggles, angles);
    }

    /** Takes a reported pose; snap applies it at once, otherwise {@link #tudursvehiclemod$stepFarPose} eases toward it. */
    public void tudursvehiclemod$setFarPose(FarVehiclePose pose, boolean snap) {
        getDefinition();
        // The destroyed flag and throttle apply at once even without snap; the throttle keeps spin
        // turning in tudursvehiclemod$stepFarPose.
        method_5841().method_12778(DESTROYED, pose.destroyed());
        throttle = pose.engine();
        farTarget = pose;
        if (snap) {
            prevSpin = spin = pose.spin();
            // & 0xFF reads the byte unsigned. Loops stop at the shorter of the local array and the
            // pose's, so only common entries apply, and a null decode leaves that angle as it was.
            for (int i = 0; i < toggleStates.length && i < pose.toggle().length; i++) toggleStates[i] = (pose.toggle()[i] & 0xFF) / 255F;
            for (int i = 0; i < aimYaw.length && i * 2 + 1 < pose.partAngles().length; i++) {
                Float yaw = FarVehiclePose.decodeAngle(pose.partAngles()[i * 2]);
                Float pitch = FarVehiclePose.decodeAngle(pose.partAngles()[i * 2 + 1]);
                if (yaw != null) aimYaw[i] = yaw;
                if (pitch != null) aimPitch[i] = pitch;
            }
        }
    }

    /** One tick of a far proxy: parts ease toward the last reported pose, spin keeps turning. */
    public void tudursvehiclemod$stepFarPose() {
        prevSpin = spin;
        // Spin advances only once a pose has arrived.
        if (farTarget == null) return;
        spin += farTarget.engine() * 30F;
        for (int i = 0; i < toggleStates.length && i < farTarget.toggle().length; i++) {
            // Each tick closes 35% of the remaining gap, so after 5 ticks about 88% of a jump is
            // covered.
            toggleStates[i] += ((farTarget.toggle()[i] & 0xFF) / 255F - toggleStates[i]) * 0.35F;
        }
        for (int i = 0; i < aimYaw.length && i * 2 + 1 < farTarget.partAngles().length; i++) {
            Float yaw = FarVehiclePose.decodeAngle(farTarget.partAngles()[i * 2]);
            Float pitch = FarVehiclePose.decodeAngle(farTarget.partAngles()[i * 2 + 1]);
            // Yaw eases the short way round. Example: from 170 toward -170 the wrapped gap is 20,
            // so one tick moves to 177.
            if (yaw != null) aimYaw[i] += class_3532.method_15393(yaw - aimYaw[i]) * 0.35F;
            if (pitch != null) aimPitch[i] += (pitch - aimPitch[i]) * 0.35F;
        }
    }

    /** Places the vehicle and takes yaw, pitch and roll from the orientation. */
    public void tudursvehiclemod$applyExternalPose(class_243 pos, Quaternionf rotation) {
        method_33574(pos);
        Quaternionf q = new Quaternionf(rotation).normalize();
        Vector3f forward = q.transform(new Vector3f(0F, 0F, 1F));
        Vector3f up = q.transform(new Vector3f(0F, 1F, 0F));
        // Yaw and pitch are read from where local +Z ends up, inverting tudursvehiclemod$forward;
        // the asin input is clamped so rounding past 1 cannot give NaN.
        float yaw = (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
        float pitch = (float) -Math.toDegrees(Math.asin(class_3532.method_15363(forward.y, -1F, 1F)));
        // Roll: the up vector measured in the frame left after yaw and pitch.
        Vector3f localUp = tudursvehiclemod$rotation(yaw, pitch, 0F).conjugate().transform(up);
        method_36456(yaw);
        method_36457(pitch);
        prevRoll = roll;
        // Example: a local up vector of (-1, 0, 0) gives roll 90.
        roll = (float) Math.toDegrees(Math.atan2(-localUp.x, localUp.y));
        // The given rotation is stored normalized rather than rebuilt from the angles.
        orientation.set(q);
    }

    /** A real vehicle loading where its far proxy was takes the proxy's part poses on its first tick. */
    public void tudursvehiclemod$setPendingFarPartsSource(AbstractVehicleEntity source) {
        pendingFarPartsSource = source;
    }

    // ---------------------------------------------------------------- runways

    public boolean isHatchOpen() {
        return method_5841().method_12789(HATCH_OPEN);
    }

    public void tudursvehiclemod$setHatchOpen(boolean open) {
        method_5841().method_12778(HATCH_OPEN, open);
    }

    public float tudursvehiclemod$getRunwayHatchProgress(int runway) {
        // Every runway reports the one shared hatch; an index outside the definition's runways
        // gives 0.
        return runway >= 0 && runway < getDefinition().runways().size() ? hatchProgress : 0F;
    }

    /** Deck tile edge: 2 blocks, less on narrow decks. */
    public static float tudursvehiclemod$runwayTileSize(float width) {
        // Example: width 3 gives 2, width 1.2 gives 1.2, width 0.2 gives 0.5.
        return Math.max(0.5F, Math.min(2.0F, width));
    }

    public boolean tudursvehiclemod$isCarriedByRunwayLastTick() {
        return carriedByRunwayLastTick;
    }

    /** A vehicle standing on another's deck moves and turns with it. */
    private void tudursvehiclemod$carryOnRunway() {
        carriedByRunwayLastTick = false;
        // A vehicle never carries itself, even when it is the deck found under it.
        AbstractVehicleEntity deck = RunwayDeckCollision.deckUnder(this, 0.1);
        if (deck == null || deck == this) return;
        double dx = deck.method_23317() - deck.field_6014;
        double dy = deck.method_23318() - deck.field_6036;
        double dz = deck.method_23321() - deck.field_5969;
        float dYaw = class_3532.method_15393(deck.method_36454() - deck.field_5982);
        // A deck that neither moved nor turned since its previous values leaves this vehicle alone
        // and the flag false.
        if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) < 1.0E-6 && Math.abs(dYaw) < 1.0E-4F) return;
        // Swing around the deck's origin by its yaw change, then follow its move.
        double relX = method_23317() - deck.field_6014;
        double relZ = method_23321() - deck.field_5969;
        double cos = Math.cos(Math.toRadians(dYaw));
        double sin = Math.sin(Math.toRadians(dYaw));
        // Rotates this vehicle's offset from the deck's previous position by the yaw change; the
        // difference is the swing added to the deck's move. Example: offset (2, 0) and a 90 degree
        // turn give (0, 2), a swing of (-2, 2).
        double rx = relX * cos - relZ * sin;
        double rz = relX * sin + relZ * cos;
        method_5814(method_23317() + dx + (rx - relX), method_23318() + dy, method_23321() + dz + (rz - relZ));
        // Yaw takes the same change, so the heading relative to the deck stays the same.
        method_36456(method_36454() + dYaw);
        carriedByRunwayLastTick = true;
    }

    // ---------------------------------------------------------------- weapons

    private boolean validWeapon(int index) {
        // getDefinition runs first in the condition, so the arrays are refit before
        // cooldowns.length is compared.
        return index >= 0 && index < getDefinition().weapons().size() && index < cooldowns.length;
    }

    public boolean tudursvehiclemod$hasShotsLeft(int index) {
        // Unlimited weapons (-1) always have shots left.
        return validWeapon(index) && ammo[index] != 0;
    }

    /** Yaw range may wrap past 180 (min > max) or span the full circle. */
    public boolean tudursvehiclemod$isAimWithinRange(float relYaw, float relPitch, WeaponAimRange range) {
        if (relPitch < range.minPitch() || relPitch > range.maxPitch()) return false;
        // A span of 360 or more accepts any yaw.
        if (range.maxYaw() - range.minYaw() >= 360F) return true;
        float yaw = class_3532.method_15393(relYaw);
        float min = class_3532.method_15393(range.minYaw());
        float max = class_3532.method_15393(range.maxYaw());
        // When min > max after wrapping, the arc crosses 180. Example: min 150 and max -150 accept
        // 170 and -170 but not 0.
        return min <= max ? yaw >= min && yaw <= max : yaw >= min || yaw <= max;
    }

    /** Vehicle-local muzzle of the weapon's next shot (scaled, unrotated, with the hull offset). */
    private Vector3f tudursvehiclemod$localMuzzle(WeaponDefinition weapon) {
        List<WeaponOffset> offsets = weapon.offsets();
        if (offsets.isEmpty()) return new Vector3f();
        int index = getDefinition().weapons().indexOf(weapon);
        // Offsets cycle with the shot count. Example: two offsets after 3 shots pick offset 1; a
        // weapon not found in the definition uses offset 0.
        WeaponOffset offset = offsets.get(Math.floorMod(index >= 0 && index < shots.length ? shots[index] : 0, offsets.size()));
        float scale = getDefinition().scale();
        return new Vector3f(offset.x() * scale, offset.y() * scale, offset.z() * scale);
    }

    public class_243 tudursvehiclemod$getWeaponMuzzleWorldPos(WeaponDefinition weapon) {
        Vector3f local = tudursvehiclemod$getBodyOrientation().transform(tudursvehiclemod$localMuzzle(weapon));
        // renderYOffset is added after rotation, so a lowered hull lowers its muzzles too.
        return new class_243(method_23317() + local.x, method_23318() + renderYOffset + local.y, method_23321() + local.z);
    }

    /**
     * Fires along the look of the shooter, or of the weapon's seat occupant when null: yaw
     * relative to the hull, pitch as the shooter holds it. Weapons without an aim range fire
     * straight ahead.
     */
    public boolean tryFireWeapon(int index, class_1297 shooter) {
        if (!validWeapon(index)) return false;
        WeaponDefinition weapon = getDefinition().weapons().get(index);
        // An explicit shooter overrides the seat occupant for the aim.
        class_1297 gunner = shooter != null ? shooter : tudursvehiclemod$getSeatOccupant(weapon.seatIndex());
        float relYaw = 0F;
        float relPitch = 0F;
        // Aimed weapons need a gunner and a look inside the range; a look outside is refused, not
        // clamped.
        if (weapon.aimRange().isPresent()) {
            if (gunner == null) return false;
            relYaw = class_3532.method_15393(gunner.method_36454() - method_36454());
            relPitch = gunner.method_36455();
            if (!tudursvehiclemod$isAimWithinRange(relYaw, relPitch, weapon.aimRange().get())) return false;
        } else if (gunner == null && weapon.seatIndex() >= 0) {
            return false;
        }
        // The relative pitch and yaw give a vehicle-local direction, which the hull orientation
        // turns into world space, so a pitched or rolled hull carries the shot with it.
        class_243 local = class_243.method_1030(relPitch, relYaw);
        Vector3f dir = tudursvehiclemod$getBodyOrientation().transform(new Vector3f((float) local.field_1352, (float) local.field_1351, (float) local.field_1350));
        // Aim is stored before firing, so the weapon turns to the look even when cooldown or ammo
        // stops the shot.
        aimYaw[index] = relYaw;
        aimPitch[index] = relPitch;
        return tudursvehiclemod$fire(index, weapon, new class_243(dir.x, dir.y, dir.z));
    }

    /** Fires straight at a point, lobbing for gravity (called every tick: cooldown and ammo gate it). */
    public boolean tudursvehiclemod$tryFireWeaponAt(int index, class_243 target) {
        if (!validWeapon(index) || target == null) return false;
        WeaponDefinition weapon = getDefinition().weapons().get(index);
        // The aim starts at the muzzle, not the entity position.
        class_243 to = target.method_1020(tudursvehiclemod$getWeaponMuzzleWorldPos(weapon));
        double horizontal = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        float worldYaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
        class_243 dir;
        if (weapon.gravity() > 0F && weapon.velocity() > 0F) {
            // Flight time is limited by the time fuse when there is one (at least 1 tick), else
            // 1200 ticks.
            int maxTicks = weapon.timeFuseTicks() >= 0 ? Math.max(1, weapon.timeFuseTicks()) : 1200;
            Ballistics.Elevation elevation = Ballistics.solveElevation(horizontal, to.field_1351, weapon.velocity(), weapon.gravity(), false, maxTicks);
            // No elevation reaches the target within those limits, so nothing fires.
            if (elevation == null) return false;
            // Degrees up become negative pitch, matching the forward convention where positive
            // pitch aims down.
            dir = class_243.method_1030((float) -elevation.degreesUp(), worldYaw);
        } else {
            // Rounds without gravity or speed aim in a straight line.
            dir = to.method_1029();
        }
        return tudursvehiclemod$fire(index, weapon, dir);
    }

    private boolean tudursvehiclemod$fire(int index, WeaponDefinition weapon, class_243 direction) {
        // Every firing path ends here, so wrecks, cooldowns, empty weapons and client copies never
        // fire.
        if (tudursvehiclemod$isDestroyed() || cooldowns[index] > 0 || ammo[index] == 0 || method_73183().method_8608()) return false;
        class_243 muzzle = tudursvehiclemod$getWeaponMuzzleWorldPos(weapon);
        // The round's speed is the weapon velocity along the normalized direction; shots[index]
        // goes along as the shot number.
        VehicleProjectileEntity round = VehicleProjectileEntity.tudursvehiclemod$fire(this, weapon, shots[index], muzzle,
                direction.method_1029().method_1021(weapon.velocity()));
        // A round that could not be created costs no cooldown, ammo or shot count.
        if (round == null) return false;
        // Negative cooldowns count as none; -1 ammo is never decremented and stays unlimited.
        cooldowns[index] = Math.max(0, weapon.cooldownTicks());
        if (ammo[index] > 0) ammo[index]--;
        shots[index]++;
        return true;
    }

    private void loadAmmo(String data) {
        // Without saved text the definition's loads stay.
        if (data == null || data.isBlank()) return;
        String[] parts = data.split(",");
        // Entries map to weapons by position; extra entries are ignored and missing ones keep the
        // full load. Example: "3,-1" for three weapons sets 3, unlimited, and leaves the third.
        for (int i = 0; i < parts.length && i < ammo.length; i++) {
            try {
                ammo[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ignored) {
                // A broken entry keeps the weapon's full load.
            }
        }
    }

    // ---------------------------------------------------------------- projectile hits on hulls

    /** {start, end} of the projectile's last move. */
    public static class_243[] tudursvehiclemod$lastMove(class_1676 projectile) {
        class_243 end = projectile.method_73189();
        class_243 start = new class_243(projectile.field_6014, projectile.field_6036, projectile.field_5969);
        // A start within 1.0E-4 of the end gives no usable move; the position recorded by
        // LoadedProjectiles is preferred, else one velocity step back from the end.
        if (start.method_1025(end) < 1.0E-8) {
            class_243 recorded = LoadedProjectiles.positionBefore(projectile, end);
            start = recorded != null ? recorded : end.method_1020(projectile.method_18798());
        }
        return new class_243[]{start, end};
    }

    /** Segment check of a live projectile's last move: a hull hit takes the damage and discards it. */
    public static boolean tudursvehiclemod$tryHitOnFinalSegment(class_3218 world, class_1676 projectile, class_243 from, class_243 to) {
        // A removed projectile is not tested again here.
        if (projectile.method_31481()) return false;
        Hit hit = firstHit(world, projectile, from, to);
        if (hit == null) return false;
        // The projectile is marked as a vehicle hit before the damage and its removal.
        LoadedProjectiles.markVehicleHit(projectile);
        // Damage lands at the crossing point, and the hit always counts for status effects at
        // chance 1.
        hit.vehicle.tudursvehiclemod$takeHit(world, projectileDamage(projectile), hit.point(from, to), VehicleStatusEffects.isHit(null, true), 1F);
        projectile.method_31472();
        return true;
    }

    /** A projectile removed before its hit was seen: its last path is checked segment by segment. */
    public static boolean tudursvehiclemod$tryLateHitOnPath(class_3218 world, class_1676 projectile, List<class_243> path) {
        // Segments are tested in path order and the first hit ends the search; the projectile is
        // not removed here.
        for (int i = 0; i + 1 < path.size(); i++) {
            Hit hit = firstHit(world, projectile, path.get(i), path.get(i + 1));
            if (hit != null) {
                hit.vehicle.tudursvehiclemod$takeHit(world, projectileDamage(projectile), hit.point(path.get(i), path.get(i + 1)),
                        VehicleStatusEffects.isHit(null, true), 1F);
                return true;
            }
        }
        return false;
    }

    /** Like an arrow: twice the speed, rounded up. */
    private static float projectileDamage(class_1676 projectile) {
        // Example: a speed of 2.6 gives ceil(5.2) = 6; speeds of 50 and up are capped at 100.
        return (float) Math.ceil(Math.min(100.0, projectile.method_18798().method_1033() * 2.0));
    }

    /**
     * t is the fraction along the tested segment; point rebuilds the world position from the same
     * ends. Example: (0, 0, 0) to (10, 0, 0) with t 0.3 gives (3, 0, 0).
     */
    private record Hit(AbstractVehicleEntity vehicle, double t) {
        class_243 point(class_243 from, class_243 to) {
            return from.method_1019(to.method_1020(from).method_1021(t));
        }
    }

    /** Nearest hull the segment crosses (or ends within 0.25 blocks of), skipping the shooter's own ride. */
    private static Hit firstHit(class_3218 world, class_1676 projectile, class_243 from, class_243 to) {
        class_1297 owner = projectile.method_24921();
        // The segment's bounds, grown by 0.5 on every side, let hulls whose boxes are clearly
        // apart skip the triangle test.
        class_238 segmentBox = new class_238(Math.min(from.field_1352, to.field_1352), Math.min(from.field_1351, to.field_1351),
                Math.min(from.field_1350, to.field_1350), Math.max(from.field_1352, to.field_1352),
                Math.max(from.field_1351, to.field_1351), Math.max(from.field_1350, to.field_1350)).method_1014(0.5);
        Hit best = null;
        // Walks a copy so the loop does not run over the live collection.
        for (AbstractVehicleEntity vehicle : List.copyOf(VehicleContacts.loadedIn(world))) {
            if (vehicle.tudursvehiclemod$isDestroyed() || vehicle.method_31481()) continue;
            // A vehicle whose method_5668 matches the owner's is skipped, so a gunner does not hit
            // its own ride.
            if (owner != null && owner.method_5668() == vehicle.method_5668()) continue;
            // No box while the hull's voxel grid is still being built: the mesh test alone decides.
            class_238 hull = VehicleContacts.tudursvehiclemod$worldBox(vehicle);
            if (hull != null && !hull.method_994(segmentBox)) continue;
            double t = vehicle.tudursvehiclemod$segmentHit(from, to);
            // The smallest fraction wins, so the first hull along the path takes the hit, whatever
            // the list order.
            if (t >= 0 && (best == null || t < best.t)) best = new Hit(vehicle, t);
        }
        return best;
    }

    /** Fraction along from->to where it meets this hull's triangles, or -1. */
    private double tudursvehiclemod$segmentHit(class_243 from, class_243 to) {
        VehicleDefinition def = getDefinition();
        Optional<ServerObjModelHitboxes.Mesh> mesh = tudursvehiclemod$getStaticBodyMesh(def);
        if (mesh.isEmpty()) return -1;
        // A non-positive scale counts as 1.
        float scale = def.scale() > 0F ? def.scale() : 1F;
        Quaternionf inverse = tudursvehiclemod$getCurrentRotationForRendering().conjugate();
        Vector3f a = toLocal(from, inverse, scale);
        Vector3f b = toLocal(to, inverse, scale);
        double best = -1;
        // 0.25 blocks in model units. Example: scale 2 gives 0.125, squared 0.015625.
        float radiusSq = (0.25F / scale) * (0.25F / scale);
        for (float[] tri : mesh.get().triangles()) {
            double t = segmentTriangle(a, b, tri);
            if (t >= 0 && (best < 0 || t < best)) best = t;
        }
        // The end-point test runs only when no triangle is crossed, and reports the hit at the
        // very end (t 1).
        if (best < 0) {
            // A round that stops right at the hull still counts.
            for (float[] tri : mesh.get().triangles()) {
                if (ServerObjModelHitboxes.tudursvehiclemod$distanceSquaredToTriangle(b.x, b.y, b.z, tri) <= radiusSq) return 1.0;
            }
        }
        return best;
    }

    private Vector3f toLocal(class_243 point, Quaternionf inverse, float scale) {
        // Subtracting renderYOffset lines the mesh up with the drawn hull, gear height included.
        Vector3f local = new Vector3f((float) (point.field_1352 - method_23317()),
                (float) (point.field_1351 - method_23318() - renderYOffset), (float) (point.field_1350 - method_23321()));
        return inverse.transform(local).div(scale);
    }

    /** Möller-Trumbore: fraction t in [0, 1] where segment a->b crosses the triangle, or -1. */
    private static double segmentTriangle(Vector3f a, Vector3f b, float[] tri) {
        // dir is not normalized, so t is a fraction of the segment rather than a distance.
        Vector3f dir = new Vector3f(b).sub(a);
        // tri holds three vertices as x, y, z in a row: indices 0-2, 3-5 and 6-8.
        Vector3f e1 = new Vector3f(tri[3] - tri[0], tri[4] - tri[1], tri[5] - tri[2]);
        Vector3f e2 = new Vector3f(tri[6] - tri[0], tri[7] - tri[1], tri[8] - tri[2]);
        Vector3f p = new Vector3f(dir).cross(e2);
        float det = e1.dot(p);
        // A determinant near zero means the segment runs parallel to the triangle's plane.
        if (Math.abs(det) < 1.0E-9F) return -1;
        float inv = 1F / det;
        Vector3f s = new Vector3f(a).sub(tri[0], tri[1], tri[2]);
        float u = s.dot(p) * inv;
        // u and v are barycentric coordinates; both stay non-negative and u + v at most 1 inside
        // the triangle.
        if (u < 0F || u > 1F) return -1;
        Vector3f q = new Vector3f(s).cross(e1);
        float v = dir.dot(q) * inv;
        if (v < 0F || u + v > 1F) return -1;
        float t = e2.dot(q) * inv;
        // Crossings before a or past b are rejected, so only the segment itself counts.
        return t >= 0F && t <= 1F ? t : -1;
    }

    // ---------------------------------------------------------------- saving

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Defaults: no id, intact, hatch closed, no seats, no effects, speed multiplier and
        // throttle cap 1.
        builder.method_56912(DEFINITION_ID, "");
        builder.method_56912(DESTROYED, false);
        builder.method_56912(HATCH_OPEN, false);
        builder.method_56912(SEATS, "");
        builder.method_56912(STATUS_SEVERITY_BITS, 0);
        builder.method_56912(STATUS_SPEED_MULTIPLIER, 1F);
        builder.method_56912(STATUS_REPAIRING_BITS, 0);
        builder.method_56912(STATUS_REPAIR_PROGRESS, 0F);
        builder.method_56912(STATUS_THROTTLE_CAP, 1F);
    }

    /** A new definition id (set here or received by a client copy) looks the definition up. */
    @Override
    public void method_5674(class_2940<?> data) {
        // The refresh also resizes the weapon arrays and applies savedAmmo when the weapon count
        // changed.
        if (data == DEFINITION_ID) tudursvehiclemod$refreshDefinition();
        if (data == SEATS) {
            String seats = method_5841().method_12789(SEATS);
            // Each comma entry is an entity id or -1, by seat index; empty text means no seat
            // entries.
            seatIds = seats.isEmpty() ? new int[0] : Arrays.stream(seats.split(",")).mapToInt(Integer::parseInt).toArray();
        }
    }

    @Override
    protected void method_5749(class_11368 view) {
        // The id is set first; the explicit refresh below then applies the loaded health, fuel and
        // ammo.
        method_5841().method_12778(DEFINITION_ID, view.method_71428("Definition", ""));
        // Missing health or fuel reads as -1, which the refresh turns into the maximum.
        health = readFloat(view, "Health", -1F);
        fuel = readFloat(view, "Fuel", -1F);
        throttle = readFloat(view, "Throttle", 0F);
        method_5841().method_12778(DESTROYED, view.method_71433("Destroyed", false));
        method_5841().method_12778(HATCH_OPEN, view.method_71433("HatchOpen", false));
        gearDeployed = view.method_71433("GearDeployed", true);
        savedAmmo = view.method_71428("Ammo", "");
        wreckTicks = view.method_71424("WreckTicks", 0);
        // Emptying cooldowns forces the refresh to rebuild every weapon array and apply savedAmmo,
        // even when the weapon count is unchanged.
        cooldowns = new int[0];
        tudursvehiclemod$refreshDefinition();
        statusEffects.load(view.method_71428("StatusEffects", ""));
    }

    @Override
    protected void method_5652(class_11372 view) {
        // The lookup makes sure health and fuel hold refitted values instead of -1.
        getDefinition();
        // Without its own id no Definition key is saved, and loading falls back to
        // defaultDefinitionId.
        if (getVehicleDefinitionId() != null) view.method_71469("Definition", getVehicleDefinitionId().toString());
        writeFloat(view, "Health", health);
        writeFloat(view, "Fuel", fuel);
        writeFloat(view, "Throttle", throttle);
        view.method_71472("Destroyed", tudursvehiclemod$isDestroyed());
        view.method_71472("HatchOpen", isHatchOpen());
        view.method_71472("GearDeployed", gearDeployed);
        StringBuilder ammoText = new StringBuilder();
        // Comma separated counts in weapon order, -1 for unlimited, as loadAmmo reads them.
        for (int i = 0; i < ammo.length; i++) ammoText.append(i > 0 ? "," : "").append(ammo[i]);
        view.method_71469("Ammo", ammoText.toString());
        view.method_71465("WreckTicks", wreckTicks);
        view.method_71469("StatusEffects", statusEffects.save());
    }

    // Floats are kept as their exact decimal text.
    private static float readFloat(class_11368 view, String key, float fallback) {
        try {
            // A missing key yields the fallback's own text, which parses back to it; unparsable
            // text also gives the fallback.
            return Float.parseFloat(view.method_71428(key, Float.toString(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void writeFloat(class_11372 view, String key, float value) {
        // Float.toString gives text that Float.parseFloat reads back to the same float.
        view.method_71469(key, Float.toString(value));
    }
}
