/*
 * Runs an automated fire-support battery that commands up to six linked vehicles from a block with
 * seven slots: six for control sticks and one for a route book. A target position is resolved from
 * one of three modes. Each unit is then evaluated into a status and a list of per-seat aim plans,
 * using a ballistic solve from the weapon's aim pivot. While active, the server tick re-evaluates
 * every RESOLVE_INTERVAL_TICKS, spawns gunner entities owned by this block in the planned seats,
 * points them and fires, and stops by itself once no unit can fire. GUI actions arrive as integer
 * codes, the screen gets a compound snapshot, and with remote control on the block's own chunk and
 * each unit's last known chunk stay requested through ChunkForceTracker.
 */
package com.example.tudursvehiclemod.block;

import com.example.tudursvehiclemod.ChunkForceTracker;
import com.example.tudursvehiclemod.VehicleModServerConfig;
import com.example.tudursvehiclemod.asset.WeaponAimRange;
import com.example.tudursvehiclemod.asset.WeaponDefinition;
import com.example.tudursvehiclemod.asset.WeaponOffset;
import com.example.tudursvehiclemod.asset.WeaponPart;
import com.example.tudursvehiclemod.asset.WeaponType;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.AircraftEntity;
import com.example.tudursvehiclemod.entity.FireSupportGunnerEntity;
import com.example.tudursvehiclemod.entity.HelicopterEntity;
import com.example.tudursvehiclemod.entity.projectile.Ballistics;
import com.example.tudursvehiclemod.item.DroneControlStickItem;
import com.example.tudursvehiclemod.item.DroneRouteBookItem;
import com.example.tudursvehiclemod.registry.ModBlockEntities;
import com.example.tudursvehiclemod.registry.ModEntityTypes;
import com.example.tudursvehiclemod.screen.FireSupportScreenHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3908;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The slot list in items serves both the inventory methods and the screen (createMenu); world
 * effects run only when the world is a class_3218, so a client-side instance only stores and
 * reports state.
 */
public class FireSupportCenterBlockEntity extends class_2586 implements class_3908, class_1263 {

    /** How many friendly vehicles the center can command at once. */
    public static final int UNIT_SLOTS = 6;
    /** Slot holding the route book used for waypoint targeting. */
    public static final int BOOK_SLOT = UNIT_SLOTS;

    /**
     * Slots 0 to 5 are unit sticks and slot 6 is the route book, so the inventory reports seven
     * slots.
     */
    private static final int SLOT_COUNT = UNIT_SLOTS + 1;

    // ── Target modes ─────────────────────────────────────────────────────────────

    public enum TargetMode {
        /** Fixed offset relative to the center block. */
        RELATIVE,
        /** Waypoint picked from the route book. */
        WAYPOINT,
        /** Block position set through setDesignatedTarget. */
        DESIGNATOR;

        /**
         * Wraps around at the end: DESIGNATOR (ordinal 2) gives (2 + 1) % 3 = 0, which is
         * RELATIVE.
         */
        public TargetMode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /** What a single commanded unit is currently doing. */
    public enum UnitStatus {
        EMPTY,         // no stick
        UNREGISTERED,  // stick carries no vehicle link
        NOT_FOUND,     // vehicle not found
        DESTROYED,     // vehicle destroyed
        NO_WEAPON,     // no usable weapon
        OUT_OF_RANGE,  // no trajectory reaches the target
        OUT_OF_ARC,    // the reaching trajectory is outside the weapon's aim range
        SEAT_OCCUPIED, // the weapon's seat is held by someone else
        NO_AMMO,       // weapon has no shots left
        READY,         // can engage, currently not firing
        ENGAGING,      // engaging the current target
        NO_TARGET;     // unit fine but no target resolves

        /**
         * Only these two statuses count for anyUnitCanFire, so READY from an evaluation run while
         * inactive still lets the center start.
         */
        public boolean canFire() {
            return this == READY || this == ENGAGING;
        }

        /** True for statuses reported as problems. */
        public boolean isWarning() {
            // EMPTY is not a warning, so empty slots never appear in problem lists; NO_TARGET and
            // every failure status do.
            return this != EMPTY && this != READY && this != ENGAGING;
        }

        public String translationKey() {
            // The lowercased enum name forms the key, e.g. OUT_OF_RANGE gives
            // "gui.tudursvehiclemod.fire_support.status.out_of_range".
            return "gui.tudursvehiclemod.fire_support.status." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** Weapon types the center can drive autonomously. */
    private static final Set<WeaponType> USABLE_TYPES = EnumSet.of(
            WeaponType.MACHINE_GUN, WeaponType.ROCKET,
            WeaponType.MK_ROCKET, WeaponType.DISPENSER, WeaponType.SMOKE, WeaponType.OTHER);

    /**
     * Used as the flight-time limit handed to Ballistics.solveElevation when timeFuseTicks is
     * negative.
     */
    private static final int DEFAULT_MAX_FLIGHT_TICKS = 1200; // used when the weapon has no time fuse
    /**
     * Reset to this after each evaluation while active; setting ticksUntilResolve to 0 instead
     * forces an evaluation on the next active tick.
     */
    private static final int RESOLVE_INTERVAL_TICKS = 10;
    /** Weapons are "the same way" when velocity and gravity match within this tolerance. */
    private static final double SAME_BALLISTICS_TOLERANCE = 0.01;
    /**
     * Compared against squared player distance, so the effective check is distance squared ≤ 576.
     */
    private static final double REDSTONE_MESSAGE_RADIUS = 24.0;

    /**
     * Every slot starts as the empty stack and holds at most one item, because method_5444 returns
     * 1.
     */
    private final class_2371<class_1799> items = class_2371.method_10213(SLOT_COUNT, class_1799.field_8037);

    /**
     * Persisted, and cleared when the block entity is taken down through method_66473.
     */
    private boolean active;
    private TargetMode targetMode = TargetMode.RELATIVE;
    /**
     * Only relZ gets the initializer, so the default relative target is 64 blocks along +Z from
     * the center with relX and relY at 0.
     */
    private int relX, relY, relZ = 64;
    /**
     * Can point past the end of the waypoint list after the book changes; readers clamp it to the
     * list size instead of rewriting it.
     */
    private int waypointIndex;
    /**
     * Stays null until setDesignatedTarget runs, so DESIGNATOR mode resolves no target until then.
     */
    private class_2338 designatedTarget;
    /** false = prefer the low arc; true = prefer the high lob. */
    private boolean highArc;
    /**
     * When on, redstone power changes arriving at onRedstonePowerChanged start and stop the
     * center.
     */
    private boolean redstoneControl;
    /**
     * While on, the server tick keeps the center's chunk and every registered unit's last known
     * chunk requested.
     */
    private boolean remoteControl;

    /** -1 = automatic mode; otherwise units only use this weapon index. */
    private final int[] weaponChoice = { -1, -1, -1, -1, -1, -1 };
    /** Chunk each unit's vehicle was last seen in — decides which chunk to force. */
    private final class_1923[] lastKnownChunk = new class_1923[UNIT_SLOTS];

    /**
     * Recomputed by evaluateAll; anyUnitCanFire, describeProblems and encodeState only read these
     * cached values.
     */
    private final UnitStatus[] unitStatus = new UnitStatus[UNIT_SLOTS];
    /** Resolved seat assignments per unit (rebuilt on each evaluation). */
    private final List<List<SeatPlan>> unitPlans = new ArrayList<>();
    /**
     * Chunk currently requested for each unit, or null; a request is released only through this
     * record, so it must track what was actually requested.
     */
    private final class_1923[] forcedUnitChunk = new class_1923[UNIT_SLOTS];
    /**
     * Mirrors whether the center's own chunk is requested, so updateOwnChunk changes state only on
     * a transition.
     */
    private boolean ownChunkForced;
    /**
     * Counted down once per active tick; at or below zero triggers a full evaluation.
     */
    private int ticksUntilResolve;
    /**
     * Target from the last evaluateAll, reused each tick by point weapons so the target is not
     * resolved again every tick.
     */
    private class_243 currentTarget;
    /**
     * With lastMessageArgs, keeps the most recent feedback so encodeState can show it on the
     * screen to anyone, not only to those who were messaged.
     */
    private String lastMessageKey = "";
    private List<String> lastMessageArgs = List.of();

    /**
     * Seat is POINT_WEAPON_SEAT for point weapons; gunnerYaw is in world terms, gunnerPitch is
     * relative, and weaponIndices index the vehicle definition's weapon list.
     */
    private record SeatPlan(int seat, float gunnerYaw, float gunnerPitch, int[] weaponIndices) {}
    /**
     * A null failure means success with usable angles; failed(...) fills the angles with zeros
     * that are never read.
     */
    private record Solution(UnitStatus failure, float gunnerYaw, float gunnerPitch) {
        static Solution failed(UnitStatus reason) {
            return new Solution(reason, 0.0F, 0.0F);
        }
    }

    /**
     * unitPlans is pre-filled with one empty list per unit because later code only calls set(unit,
     * ...), which needs existing indices.
     */
    public FireSupportCenterBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.FIRE_SUPPORT_CENTER, pos, state);
        Arrays.fill(unitStatus, UnitStatus.EMPTY);
        for (int i = 0; i < UNIT_SLOTS; i++) {
            unitPlans.add(List.of());
        }
    }

    // ── Public API ───────────────────────────────────────────────────────────────

    public boolean tudursvehiclemod$isActive() {
        return active;
    }

    public boolean tudursvehiclemod$isRemoteControlEnabled() {
        return remoteControl;
    }

    public TargetMode tudursvehiclemod$getTargetMode() {
        return targetMode;
    }

    /** Handles a player action sent from the GUI screen. */
    public void tudursvehiclemod$handleAction(class_3218 world, class_3222 actor,
                                              int action, int primary, int arg1, int arg2) {
        // Every branch, including unknown codes, falls through to method_5431 at the end.
        switch (action) {
            // Toggling passes the player so start and stop feedback goes to that player only.
            case ACTION_TOGGLE_ACTIVE -> tudursvehiclemod$setActive(world, !active, actor);
            case ACTION_CYCLE_MODE -> {
                // Switching mode re-evaluates at once when active and may stop engagement if the
                // new mode gives no reachable target.
                targetMode = targetMode.next();
                tudursvehiclemod$onTargetChanged(world, actor);
            }
            case ACTION_SET_RELATIVE -> {
                // Each axis is clamped separately to ±limit, e.g. with a limit of 200 an input of
                // (500, -10, 64) becomes (200, -10, 64).
                int limit = VehicleModServerConfig.get().fireSupportMaxDistance;
                relX = class_3532.method_15340(primary, -limit, limit);
                relY = class_3532.method_15340(arg1, -limit, limit);
                relZ = class_3532.method_15340(arg2, -limit, limit);
                tudursvehiclemod$onTargetChanged(world, actor);
            }
            case ACTION_STEP_WAYPOINT -> {
                int count = tudursvehiclemod$getBookWaypoints().size();
                // Any positive or negative input steps by exactly one and wraps: with 3 waypoints,
                // index 0 and primary -1 give floorMod(-1, 3) = 2; an empty book resets to 0.
                waypointIndex = count == 0 ? 0 : Math.floorMod(waypointIndex + Integer.signum(primary), count);
                tudursvehiclemod$onTargetChanged(world, actor);
            }
            case ACTION_TOGGLE_ARC -> {
                highArc = !highArc;
                tudursvehiclemod$onTargetChanged(world, actor); // an easier arc may make things reachable
            }
            case ACTION_TOGGLE_REDSTONE -> {
                redstoneControl = !redstoneControl;
                // Turning redstone control on syncs the center with the current power reading
                // right away; turning it off leaves the active state as it is.
                if (redstoneControl) {
                    tudursvehiclemod$onRedstonePowerChanged(world,
                            world.method_49803(method_11016()));
                }
            }
            case ACTION_TOGGLE_REMOTE -> {
                // The own chunk is requested or released here at once; unit chunks are requested
                // later by the tick, but are released here when remote control goes off.
                remoteControl = !remoteControl;
                tudursvehiclemod$updateOwnChunk(world);
                if (!remoteControl) {
                    tudursvehiclemod$releaseUnitChunks(world);
                }
            }
            case ACTION_CYCLE_WEAPON -> {
                // Out-of-range unit indices are ignored; a valid change forces a fresh evaluation
                // on the next active tick.
                if (primary >= 0 && primary < UNIT_SLOTS) {
                    weaponChoice[primary] = tudursvehiclemod$nextWeaponChoice(world, primary);
                    ticksUntilResolve = 0;
                }
            }
            default -> { }
        }
        method_5431();
    }

    /** Sets the target used in designator mode. */
    public void tudursvehiclemod$setDesignatedTarget(class_3218 world, class_2338 targetPos, class_3222 actor) {
        designatedTarget = targetPos.method_10062();
        method_5431();
        // Re-evaluation only happens when the center is active; otherwise the idle refresh picks
        // up the new target.
        tudursvehiclemod$onTargetChanged(world, actor);
    }

    private void tudursvehiclemod$onTargetChanged(class_3218 world, class_3222 actor) {
        // Resetting the countdown makes the next active tick evaluate even if this call does
        // nothing else.
        ticksUntilResolve = 0;
        if (active) {
            tudursvehiclemod$evaluateAll(world);
            // A new target out of reach for every unit stops engagement and reports why to the
            // actor.
            tudursvehiclemod$stopIfNothingCanFire(world, actor);
        }
    }

    /** Cycles auto → each usable weapon → back to auto, skipping unusable weapons. */
    private int tudursvehiclemod$nextWeaponChoice(class_3218 world, int unit) {
        // Without a reachable vehicle the choice falls back to automatic, because indices cannot
        // be checked.
        AbstractVehicleEntity vehicle = tudursvehiclemod$findUnitVehicle(world, unit);
        if (vehicle == null) {
            return -1;
        }
        List<WeaponDefinition> weapons = vehicle.getDefinition().weapons();
        // Scans from the slot after the current choice, so auto (-1) starts at index 0; e.g. with
        // 4 weapons, choice 1, weapon 2 unusable and weapon 3 usable gives 3, and the next call
        // from 3 finds nothing and returns -1.
        for (int i = weaponChoice[unit] + 1; i < weapons.size(); i++) {
            if (tudursvehiclemod$isUsableWeapon(vehicle, weapons.get(i))
                    || tudursvehiclemod$isPointWeapon(vehicle, weapons.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Starts or stops engaging; returns true when the center is engaging afterwards. */
    public boolean tudursvehiclemod$setActive(class_3218 world, boolean on, class_3222 actor) {
        // Stopping is silent when already inactive and returns false in both cases.
        if (!on) {
            if (active) {
                active = false;
                tudursvehiclemod$releaseAllGunners(world);
                tudursvehiclemod$notify(world, actor, "message.tudursvehiclemod.fire_support.stopped", List.of());
                method_5431();
            }
            return false;
        }
        // Already engaging: no re-evaluation and no message.
        if (active) {
            return true;
        }
        // Without a target nothing is evaluated and the center stays off.
        if (tudursvehiclemod$resolveTarget() == null) {
            tudursvehiclemod$notify(world, actor, "message.tudursvehiclemod.fire_support.no_target", List.of());
            return false;
        }
        // Statuses are refreshed first because the cached ones may be up to a refresh period old;
        // the problems list is built from this same evaluation.
        tudursvehiclemod$evaluateAll(world);
        List<String> problems = tudursvehiclemod$describeProblems(world);
        if (!tudursvehiclemod$anyUnitCanFire()) {
            // Empty problems while nothing can fire means every slot reported EMPTY, hence
            // no_units; otherwise the problem entries explain the failure.
            tudursvehiclemod$notify(world, actor, problems.isEmpty()
                    ? "message.tudursvehiclemod.fire_support.no_units"
                    : "message.tudursvehiclemod.fire_support.none_in_range", problems);
            return false;
        }
        // The statuses from this evaluation read READY because active was still false; the next
        // evaluation, RESOLVE_INTERVAL_TICKS later, turns them into ENGAGING.
        active = true;
        ticksUntilResolve = RESOLVE_INTERVAL_TICKS;
        method_5431();
        // started_partial lists every unit with a warning status even though at least one unit can
        // fire.
        tudursvehiclemod$notify(world, actor, problems.isEmpty()
                ? "message.tudursvehiclemod.fire_support.started"
                : "message.tudursvehiclemod.fire_support.started_partial", problems);
        return true;
    }

    public void tudursvehiclemod$onRedstonePowerChanged(class_3218 world, boolean powered) {
        // Acts only when power disagrees with the current state; the null actor sends feedback to
        // players near the block.
        if (redstoneControl && powered != active) {
            tudursvehiclemod$setActive(world, powered, null);
        }
    }

    /** Engagement stops by itself once nothing can fire any more, reporting why. */
    private void tudursvehiclemod$stopIfNothingCanFire(class_3218 world, class_3222 actor) {
        // Runs only while active and only when every cached status is unable to fire.
        if (!active || tudursvehiclemod$anyUnitCanFire()) {
            return;
        }
        // If the only standing problems are empty magazines, report "out of ammo".
        boolean outOfAmmo = false;
        boolean anyOtherReason = false;
        // Example: statuses NO_AMMO plus EMPTY slots report out_of_ammo; NO_AMMO plus OUT_OF_RANGE
        // report none_in_range, because EMPTY is not a warning but OUT_OF_RANGE is.
        for (UnitStatus s : unitStatus) {
            if (s == UnitStatus.NO_AMMO) {
                outOfAmmo = true;
            } else if (s.isWarning()) {
                anyOtherReason = true;
            }
        }
        // Deactivation happens before the message, and gunners are removed so no seat keeps a
        // gunner after stopping.
        active = false;
        tudursvehiclemod$releaseAllGunners(world);
        method_5431();
        tudursvehiclemod$notify(world, actor,
                outOfAmmo && !anyOtherReason
                        ? "message.tudursvehiclemod.fire_support.out_of_ammo"
                        : "message.tudursvehiclemod.fire_support.none_in_range",
                tudursvehiclemod$describeProblems(world));
    }

    /**
     * Reads cached statuses only; callers run evaluateAll first when they need current data.
     */
    private boolean tudursvehiclemod$anyUnitCanFire() {
        for (UnitStatus status : unitStatus) {
            if (status.canFire()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each entry is "unit name<TAB>status key", e.g.
     * "Tank<TAB>gui.tudursvehiclemod.fire_support.status.no_ammo", which problemText splits again.
     */
    private List<String> tudursvehiclemod$describeProblems(class_3218 world) {
        List<String> problems = new ArrayList<>();
        for (int i = 0; i < UNIT_SLOTS; i++) {
            if (unitStatus[i].isWarning()) {
                // TAB-separated: unit name, then the status translation key.
                problems.add(tudursvehiclemod$unitName(world, i) + "\t" + unitStatus[i].translationKey());
            }
        }
        return problems;
    }

    /** Renders a problem entry: the unit name in plain text, then the translated reason. */
    public static class_2561 tudursvehiclemod$problemText(String entry) {
        // Splits at the first tab: "Tank<TAB>key" renders as the literal "Tank: " followed by the
        // translated key.
        int tab = entry.indexOf('\t');
        if (tab < 0) {
            return class_2561.method_43470(entry); // no reason part
        }
        return class_2561.method_43470(entry.substring(0, tab) + ": ")
                .method_10852(class_2561.method_43471(entry.substring(tab + 1)));
    }

    /** Sends a feedback message to the actor, or to nearby players when there is no actor. */
    private void tudursvehiclemod$notify(class_3218 world, class_3222 actor, String key, List<String> details) {
        // Stored before sending, so the screen snapshot shows the message even when no player was
        // within range.
        lastMessageKey = key;
        lastMessageArgs = List.copyOf(details);
        class_2561 title = class_2561.method_43471(key);
        List<class_3222> recipients = new ArrayList<>();
        // With an actor only that player is told; otherwise every player of the world within
        // REDSTONE_MESSAGE_RADIUS of the block center receives it.
        if (actor != null) {
            recipients.add(actor);
        } else {
            class_243 center = class_243.method_24953(method_11016());
            for (class_3222 player : world.method_18456()) {
                if (player.method_5707(center) <= REDSTONE_MESSAGE_RADIUS * REDSTONE_MESSAGE_RADIUS) {
                    recipients.add(player);
                }
            }
        }
        for (class_3222 player : recipients) {
            // Title first, then one " - "-prefixed line per problem entry, styled with field_1054.
            player.method_7353(title, true);
            for (String detail : details) {
                player.method_7353(class_2561.method_43470(" - ").method_10852(tudursvehiclemod$problemText(detail))
                        .method_27692(class_124.field_1054), false);
            }
        }
    }

    /** Resolved target in world coordinates, or null when the mode can't produce one. */
    public class_243 tudursvehiclemod$resolveTarget() {
        // Aims at the middle of the block's top face: block (10, 64, -3) becomes (10.5, 65.0,
        // -2.5).
        class_2338 block = tudursvehiclemod$resolveTargetBlock();
        return block == null ? null
                : new class_243(block.method_10263() + 0.5, block.method_10264() + 1.0, block.method_10260() + 0.5);
    }

    private class_2338 tudursvehiclemod$resolveTargetBlock() {
        return switch (targetMode) {
            // Offset is applied to the center's own position, so moving the block moves the target
            // with it.
            case RELATIVE -> method_11016().method_10069(relX, relY, relZ);
            case WAYPOINT -> {
                List<DroneRouteBookWaypoint> waypoints = tudursvehiclemod$getBookWaypoints();
                // An empty or missing book yields no target, which setActive reports as no_target.
                if (waypoints.isEmpty()) {
                    yield null;
                }
                // The stored index is clamped, not wrapped, e.g. index 5 with 3 waypoints uses
                // waypoint 2.
                DroneRouteBookWaypoint waypoint = waypoints.get(
                        class_3532.method_15340(waypointIndex, 0, waypoints.size() - 1));
                // The book's own offset is added to every waypoint it returns.
                class_2382 offset = DroneRouteBookItem.tudursvehiclemod$getOffset(items.get(BOOK_SLOT));
                yield new class_2338(waypoint.x() + offset.method_10263(),
                        waypoint.y() + offset.method_10264(),
                        waypoint.z() + offset.method_10260());
            }
            // Null until a designator has set a position.
            case DESIGNATOR -> designatedTarget;
        };
    }

    private List<DroneRouteBookWaypoint> tudursvehiclemod$getBookWaypoints() {
        class_1799 book = items.get(BOOK_SLOT);
        // An empty slot or any other item gives an empty list.
        return book.method_7909() instanceof DroneRouteBookItem
                ? DroneRouteBookItem.tudursvehiclemod$getWaypoints(book) : List.of();
    }

    // ── Ticking ──────────────────────────────────────────────────────────────────

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, FireSupportCenterBlockEntity blockEntity) {
        // Client-side ticks do nothing; all logic needs a class_3218.
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }
        blockEntity.tudursvehiclemod$serverTick(serverWorld);
    }

    private void tudursvehiclemod$serverTick(class_3218 world) {
        // Chunk requests follow the units every tick while remote control is on, even when the
        // center is inactive.
        if (remoteControl) {
            tudursvehiclemod$updateOwnChunk(world);
            tudursvehiclemod$updateUnitChunks(world);
        }

        if (!active) {
            // Keep the GUI status fresh without burning cycles every tick.
            if (world.method_75260() % 20L == 0L) {
                tudursvehiclemod$evaluateAll(world);
                tudursvehiclemod$releaseAllGunners(world);
            }
            return;
        }

        // Pre-decrement: after a reset to 0 the next tick gives -1 and evaluates; after that,
        // evaluation runs every RESOLVE_INTERVAL_TICKS ticks.
        if (--ticksUntilResolve <= 0) {
            ticksUntilResolve = RESOLVE_INTERVAL_TICKS;
            tudursvehiclemod$evaluateAll(world);
            tudursvehiclemod$stopIfNothingCanFire(world, null);
            if (!active) {
                return; // stopIfNothingCanFire released the gunners
            }
        }
        // Between evaluations each tick reuses the cached plans, so aim angles are at most one
        // interval old.
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            tudursvehiclemod$engage(world, unit);
        }
    }

    /** Recomputes every unit's status and seat plan against the current target. */
    private void tudursvehiclemod$evaluateAll(class_3218 world) {
        // Resolved once for all units, so every unit works against the same position.
        class_243 target = tudursvehiclemod$resolveTarget();
        currentTarget = target;
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            // A fresh list per unit; units that fail leave it empty, and engage then skips them.
            List<SeatPlan> plans = new ArrayList<>();
            unitStatus[unit] = tudursvehiclemod$evaluateUnit(world, unit, target, plans);
            unitPlans.set(unit, plans);
        }
    }

    /**
     * Finds all unit weapons that can reach the target and groups them per gunnery seat:
     * one gunner covers all grouped weapons. In each seat the first weapon with a solution
     * sets the aim; others join when they fly the same way and fit that aim.
     */
    private UnitStatus tudursvehiclemod$evaluateUnit(class_3218 world, int unit, class_243 target, List<SeatPlan> plansOut) {
        // Checks run in this order and the first failure decides the status, so a missing stick
        // hides every later problem.
        class_1799 stick = items.get(unit);
        if (!(stick.method_7909() instanceof DroneControlStickItem)) {
            return UnitStatus.EMPTY;
        }
        if (DroneControlStickItem.getRegisteredVehicleId(stick) == null) {
            return UnitStatus.UNREGISTERED;
        }
        AbstractVehicleEntity vehicle = tudursvehiclemod$findUnitVehicle(world, unit);
        if (vehicle == null) {
            return UnitStatus.NOT_FOUND;
        }
        if (vehicle.tudursvehiclemod$isDestroyed()) {
            return UnitStatus.DESTROYED;
        }
        List<WeaponDefinition> weapons = vehicle.getDefinition().weapons();

        // A chosen point weapon is fired at the target by the vehicle itself, without a gunner.
        int choice = weaponChoice[unit];
        // Point weapons only run when chosen explicitly: in automatic mode they are never
        // candidates, because USABLE_TYPES lacks CAS and CARRIER.
        if (choice >= 0 && choice < weapons.size() && tudursvehiclemod$isPointWeapon(vehicle, weapons.get(choice))) {
            if (target == null) {
                return UnitStatus.NO_TARGET;
            }
            if (!vehicle.tudursvehiclemod$hasShotsLeft(choice)) {
                return UnitStatus.NO_AMMO;
            }
            // No ballistic solve or gunner: the plan only records the chosen weapon under the
            // point-weapon seat.
            plansOut.add(new SeatPlan(POINT_WEAPON_SEAT, 0.0F, 0.0F, new int[] { choice }));
            // The status depends on whether the center is active at the time of this evaluation.
            return active ? UnitStatus.ENGAGING : UnitStatus.READY;
        }

        // Candidate weapons grouped by the seat that aims them (auto mode: all weapons).
        Map<Integer, List<Integer>> bySeat = new LinkedHashMap<>();
        // In automatic mode every usable weapon is a candidate; with a choice only that index can
        // match, so a stale choice beyond the list yields NO_WEAPON. The LinkedHashMap keeps seats
        // in weapon order.
        for (int i = 0; i < weapons.size(); i++) {
            if ((choice < 0 || choice == i) && tudursvehiclemod$isUsableWeapon(vehicle, weapons.get(i))) {
                bySeat.computeIfAbsent(weapons.get(i).seatIndex(), s -> new ArrayList<>()).add(i);
            }
        }
        // NO_WEAPON is checked before the target, so a unit without weapons reports that even when
        // no target resolves.
        if (bySeat.isEmpty()) {
            return UnitStatus.NO_WEAPON;
        }
        if (target == null) {
            return UnitStatus.NO_TARGET;
        }

        // The starting value is the lowest-ranked failure, so when no seat reports anything better
        // the unit reads OUT_OF_RANGE.
        UnitStatus worst = UnitStatus.OUT_OF_RANGE;
        for (Map.Entry<Integer, List<Integer>> entry : bySeat.entrySet()) {
            int seat = entry.getKey();
            class_1297 occupant = vehicle.tudursvehiclemod$getSeatOccupant(seat);
            // A seat counts as busy unless it is empty or holds a gunner owned by this block; the
            // center's own gunner is reused.
            if (occupant != null && !(occupant instanceof FireSupportGunnerEntity gunner
                    && gunner.tudursvehiclemod$isOwnedBy(method_11016()))) {
                worst = tudursvehiclemod$moreTelling(worst, UnitStatus.SEAT_OCCUPIED);
                continue;
            }

            // ONE gunnery seat = ONE aim line. The first weapon with a solution defines the
            // group; others join when they fly the same way and can be pointed along the shared aim.
            // Ammo is checked per weapon — empty mounts are skipped, the rest of the line fires.
            SeatPlan plan = null;
            for (int index : entry.getValue()) {
                // An empty mount is skipped and recorded as NO_AMMO; other weapons on the same
                // seat can still form or join the plan.
                if (!vehicle.tudursvehiclemod$hasShotsLeft(index)) {
                    worst = tudursvehiclemod$moreTelling(worst, UnitStatus.NO_AMMO);
                    continue;
                }
                WeaponDefinition weapon = weapons.get(index);
                if (plan == null) {
                    // Only the first weapon with ammo on a seat is solved; if it fails, the next
                    // weapon gets a solve of its own.
                    Solution shot = tudursvehiclemod$solve(vehicle, weapon, target);
                    if (shot.failure() != null) {
                        worst = tudursvehiclemod$moreTelling(worst, shot.failure());
                        continue;
                    }
                    plan = new SeatPlan(seat, shot.gunnerYaw(), shot.gunnerPitch(), new int[] { index });
                } else if (tudursvehiclemod$flySameWay(weapons.get(plan.weaponIndices()[0]), weapon)
                        && tudursvehiclemod$canPointAt(vehicle, weapon, plan.gunnerYaw(), plan.gunnerPitch())) {
                    // Records are immutable, so joining builds a longer copy: a plan for [2] that
                    // weapon 5 joins becomes [2, 5] with the same angles.
                    int[] more = Arrays.copyOf(plan.weaponIndices(), plan.weaponIndices().length + 1);
                    more[more.length - 1] = index;
                    plan = new SeatPlan(seat, plan.gunnerYaw(), plan.gunnerPitch(), more);
                }
            }
            if (plan != null) {
                plansOut.add(plan);
            }
        }
        // If no seat produced a plan, the most telling failure seen across all seats is reported.
        if (plansOut.isEmpty()) {
            return worst;
        }
        return active ? UnitStatus.ENGAGING : UnitStatus.READY;
    }

    /** Keeps the most helpful failure reason (seat conflicts beat ammo beat arc beat range). */
    private static UnitStatus tudursvehiclemod$moreTelling(UnitStatus current, UnitStatus candidate) {
        // Rank order from least to most telling; e.g. current OUT_OF_ARC with candidate NO_AMMO
        // gives NO_AMMO, and candidate OUT_OF_RANGE keeps OUT_OF_ARC; statuses missing from the
        // list rank -1 and never replace anything.
        List<UnitStatus> order = List.of(UnitStatus.OUT_OF_RANGE, UnitStatus.OUT_OF_ARC,
                UnitStatus.NO_AMMO, UnitStatus.SEAT_OCCUPIED);
        return order.indexOf(candidate) > order.indexOf(current) ? candidate : current;
    }

    /** Seat sentinel for point weapons: no gunner involved. */
    private static final int POINT_WEAPON_SEAT = -1;

    /** CAS and carrier weapons on vehicles other than aircraft and helicopters. */
    public static boolean tudursvehiclemod$isPointWeapon(AbstractVehicleEntity vehicle, WeaponDefinition weapon) {
        // Vehicles of these two types are excluded before the weapon type is looked at.
        if (vehicle instanceof AircraftEntity || vehicle instanceof HelicopterEntity) {
            return false; // aircraft and helicopters are never used
        }
        return weapon.weaponType() == WeaponType.CAS || weapon.weaponType() == WeaponType.CARRIER;
    }

    public static boolean tudursvehiclemod$isUsableWeapon(AbstractVehicleEntity vehicle, WeaponDefinition weapon) {
        if (vehicle instanceof AircraftEntity || vehicle instanceof HelicopterEntity) {
            return false; // aircraft and helicopters are never used
        }
        // All three are needed: the solve reads the aim range, and a zero or negative velocity
        // would give it no projectile speed.
        return weapon.aimRange().isPresent()
                && USABLE_TYPES.contains(weapon.weaponType())
                && weapon.velocity() > 0.0F;
    }

    private static boolean tudursvehiclemod$flySameWay(WeaponDefinition a, WeaponDefinition b) {
        // Weapons joining one gunner must match in both velocity and gravity, so a single aim line
        // serves all of them.
        return tudursvehiclemod$close(a.velocity(), b.velocity())
                && tudursvehiclemod$close(a.gravity(), b.gravity());
    }

    private static boolean tudursvehiclemod$close(double a, double b) {
        // Relative 1% tolerance plus 1e-6 so two zero gravities match: velocities 3.0 and 3.02
        // differ by 0.02 ≤ 0.0302 and match, while 3.0 and 3.1 differ by 0.1 > 0.031 and do not.
        return Math.abs(a - b) <= SAME_BALLISTICS_TOLERANCE * Math.max(Math.abs(a), Math.abs(b)) + 1.0e-6;
    }

    /** True when (yaw, pitch) lies within the weapon's aim range. */
    private static boolean tudursvehiclemod$canPointAt(AbstractVehicleEntity vehicle, WeaponDefinition weapon,
                                                       float gunnerYaw, float gunnerPitch) {
        // A weapon without an aim range can never join a shared aim.
        WeaponAimRange range = weapon.aimRange().orElse(null);
        if (range == null) {
            return false;
        }
        // The shared world yaw is turned back into a yaw relative to method_36454 and wrapped by
        // method_15393; the pitch is passed as it is.
        float relativeYaw = class_3532.method_15393(gunnerYaw - vehicle.method_36454());
        return vehicle.tudursvehiclemod$isAimWithinRange(relativeYaw, gunnerPitch, range);
    }

    /**
     * Ballistic solve: elevation so the fired projectile arrives at the target, the aim angles
     * that realize it relative to the vehicle body, and whether those angles fit the weapon's
     * aim range. The preferred arc is tried first, then the other one.
     */
    private Solution tudursvehiclemod$solve(AbstractVehicleEntity vehicle, WeaponDefinition weapon, class_243 target) {
        // Distances are measured from the pivot the weapon aims around, not from the weapon mount.
        class_243 origin = tudursvehiclemod$aimOrigin(vehicle, weapon);
        // Vector from the aim pivot to the target; its y component is the height difference the
        // solver must cover.
        class_243 toTarget = target.method_1020(origin);
        // Horizontal distance in the x-z plane only, e.g. offsets (30, 40) give 50.
        double horizontal = Math.sqrt(toTarget.field_1352 * toTarget.field_1352 + toTarget.field_1350 * toTarget.field_1350);

        // A fuse of 0 still allows 1 tick, a fuse of 40 allows 40, and a negative fuse means
        // DEFAULT_MAX_FLIGHT_TICKS.
        int maxTicks = weapon.timeFuseTicks() >= 0 ? Math.max(1, weapon.timeFuseTicks()) : DEFAULT_MAX_FLIGHT_TICKS;
        // Yaw convention with dir.x inverted.
        double worldYaw = Math.toDegrees(Math.atan2(-toTarget.field_1352, toTarget.field_1350));

        // Holds OUT_OF_ARC once an arc reaches the target but points outside the aim range.
        Solution lastPartialFailure = null;
        // The preferred arc is tried first: with highArc false, the low arc comes first and the
        // lob second.
        for (boolean lob : new boolean[] { highArc, !highArc }) {
            Ballistics.Elevation elevation = Ballistics.solveElevation(
                    horizontal, toTarget.field_1351, weapon.velocity(), weapon.gravity(), lob, maxTicks);
            // If the first arc has no elevation, OUT_OF_RANGE is returned at once and the second
            // arc is not tried; if only the second fails, the earlier OUT_OF_ARC is kept.
            if (elevation == null) {
                // No solution for this arc: report an earlier out-of-arc result, otherwise "too far".
                if (lastPartialFailure != null) {
                    return lastPartialFailure;
                }
                return Solution.failed(UnitStatus.OUT_OF_RANGE);
            }
            // Pitch is negated because method_1030 takes pitch with upward as negative, while
            // degreesUp is positive upward.
            class_243 dir = class_243.method_1030((float) -elevation.degreesUp(), (float) worldYaw);
            Vector3f local = new Vector3f((float) dir.field_1352, (float) dir.field_1351, (float) dir.field_1350);
            // Rotating by the conjugate of the body orientation expresses the shot direction in
            // the vehicle's frame, so a tilted hull changes the needed aim angles.
            vehicle.tudursvehiclemod$getBodyOrientation().conjugate(new Quaternionf()).transform(local);
            // Same yaw convention as worldYaw; the asin input is clamped to [-1, 1] so float
            // rounding cannot give NaN.
            float relYaw = (float) Math.toDegrees(Math.atan2(-local.x, local.z));
            float relPitch = (float) -Math.toDegrees(Math.asin(class_3532.method_15363(local.y, -1.0F, 1.0F)));

            if (vehicle.tudursvehiclemod$isAimWithinRange(relYaw, relPitch, weapon.aimRange().get())) {
                // The gunner yaw is stored in world terms (vehicle yaw plus relative yaw,
                // wrapped), while pitch stays relative; canPointAt later undoes the yaw step.
                return new Solution(null, class_3532.method_15393(vehicle.method_36454() + relYaw), relPitch);
            }
            lastPartialFailure = Solution.failed(UnitStatus.OUT_OF_ARC);
        }
        // Reached only when both arcs solved but neither fit the aim range, so the result is
        // OUT_OF_ARC.
        return lastPartialFailure;
    }

    /** Pivot the weapon's aim rotates around; falls back to the muzzle position. */
    private static class_243 tudursvehiclemod$aimOrigin(AbstractVehicleEntity vehicle, WeaponDefinition weapon) {
        // The first matching part that provides each pivot wins, and yaw and pitch pivots can come
        // from different parts.
        Double yawPivotX = null, yawPivotZ = null, pitchPivotY = null;
        for (WeaponPart part : vehicle.getDefinition().weaponParts()) {
            // Parts without a weapon name, or naming another weapon (compared ignoring case), are
            // skipped.
            if (part.weaponName().isEmpty() || !part.weaponName().get().equalsIgnoreCase(weapon.weaponName())) {
                continue;
            }
            Optional<WeaponPart.ChildInfo> parent = part.childInfo();
            if (yawPivotX == null) {
                // A part that follows yaw itself supplies its own pivot; otherwise a yaw-following
                // parent supplies its pivot.
                if (part.yawFollow()) {
                    yawPivotX = part.pivotX();
                    yawPivotZ = part.pivotZ();
                } else if (parent.isPresent() && parent.get().parentYawFollow()) {
                    yawPivotX = parent.get().parentPivotX();
                    yawPivotZ = parent.get().parentPivotZ();
                }
            }
            if (pitchPivotY == null) {
                if (part.pitchFollow()) {
                    pitchPivotY = part.pivotY();
                } else if (parent.isPresent() && parent.get().parentPitchFollow()) {
                    pitchPivotY = parent.get().parentPivotY();
                }
            }
        }
        // Without a yaw pivot or any offsets the solve measures from the muzzle instead.
        if (yawPivotX == null || weapon.offsets().isEmpty()) {
            return vehicle.tudursvehiclemod$getWeaponMuzzleWorldPos(weapon);
        }
        // Without a pitch pivot the height falls back to the first offset's y.
        double pivotY = pitchPivotY != null ? pitchPivotY : weapon.offsets().get(0).y();
        // Pivot coordinates are in definition units, so they are scaled, rotated by the body
        // orientation and added to the vehicle position plus its render y offset.
        float scale = vehicle.getDefinition().scale();
        Vector3f local = new Vector3f(
                (float) (yawPivotX * scale), (float) (pivotY * scale), (float) (yawPivotZ * scale));
        vehicle.tudursvehiclemod$getBodyOrientation().transform(local);
        return new class_243(vehicle.method_23317() + local.x,
                vehicle.method_23318() + vehicle.getRenderYOffsetCurrent() + local.y,
                vehicle.method_23321() + local.z);
    }

    /** Places/keeps gunners, orders them to point along the planned aim and fires the planned weapons. */
    private void tudursvehiclemod$engage(class_3218 world, int unit) {
        List<SeatPlan> plans = unitPlans.get(unit);
        // Units without plans skip the vehicle lookup entirely.
        AbstractVehicleEntity vehicle = plans.isEmpty() ? null : tudursvehiclemod$findUnitVehicle(world, unit);
        if (vehicle == null) {
            return;
        }
        Set<Integer> seatsInUse = new HashSet<>();
        for (SeatPlan plan : plans) {
            if (plan.seat() == POINT_WEAPON_SEAT) {
                // Point weapons are fired straight at the current target.
                if (currentTarget != null) {
                    for (int weapon : plan.weaponIndices()) {
                        vehicle.tudursvehiclemod$tryFireWeaponAt(weapon, currentTarget);
                    }
                }
                continue;
            }
            // A null gunner means the seat is busy or spawning or mounting failed; the seat then
            // stays out of seatsInUse and nothing fires from it.
            FireSupportGunnerEntity gunner = tudursvehiclemod$gunnerFor(world, vehicle, plan.seat());
            if (gunner == null) {
                continue;
            }
            seatsInUse.add(plan.seat());
            // Aim is set before firing so shots from this tick use the planned angles; every
            // weapon in the plan fires from the same aim.
            gunner.tudursvehiclemod$refresh();
            gunner.tudursvehiclemod$lookAt(plan.gunnerYaw(), plan.gunnerPitch());
            for (int weapon : plan.weaponIndices()) {
                vehicle.tryFireWeapon(weapon, null);
            }
        }
        // Gunners on seats no longer in use are removed.
        tudursvehiclemod$releaseGunners(vehicle, seatsInUse);
    }

    /** Returns this center's gunner in the seat, spawning one when the seat is free. */
    private FireSupportGunnerEntity tudursvehiclemod$gunnerFor(class_3218 world, AbstractVehicleEntity vehicle, int seat) {
        // An own gunner already seated is reused, so one gunner stays per seat across ticks.
        class_1297 occupant = vehicle.tudursvehiclemod$getSeatOccupant(seat);
        if (occupant instanceof FireSupportGunnerEntity gunner && gunner.tudursvehiclemod$isOwnedBy(method_11016())) {
            return gunner;
        }
        if (occupant != null) {
            return null; // taken by someone else
        }
        FireSupportGunnerEntity gunner = new FireSupportGunnerEntity(ModEntityTypes.FIRE_SUPPORT_GUNNER, world);
        // Placed at the vehicle's position and yaw before it is added to the world.
        gunner.method_5808(vehicle.method_23317(), vehicle.method_23318(), vehicle.method_23321(),
                vehicle.method_36454(), 0.0F);
        // Owner is set before spawning so every later isOwnedBy check recognizes it.
        gunner.tudursvehiclemod$setOwner(method_11016());
        if (!world.method_8649(gunner)) {
            return null; // spawn failed
        }
        // If mounting fails the spawned gunner is removed again, so no unseated gunner is left in
        // the world.
        if (!vehicle.tudursvehiclemod$mountToSeat(gunner, seat)) {
            gunner.method_31472();
            return null;
        }
        return gunner;
    }

    /** Despawns this center's gunners that aren't needed on the given seats anymore. */
    private void tudursvehiclemod$releaseGunners(AbstractVehicleEntity vehicle, Set<Integer> keepSeats) {
        // Iterates a copy so that dismounting passengers inside the loop cannot disturb the
        // iteration; other passengers and other centers' gunners are left alone.
        for (class_1297 passenger : List.copyOf(vehicle.method_5685())) {
            if (passenger instanceof FireSupportGunnerEntity gunner
                    && gunner.tudursvehiclemod$isOwnedBy(method_11016())
                    && !keepSeats.contains(vehicle.tudursvehiclemod$getAssignedSeatIndex(gunner))) {
                // Dismounts first, then removes the entity.
                gunner.method_5848();
                gunner.method_31472();
            }
        }
    }

    /**
     * Plans are cleared for every slot, including those whose vehicle cannot be found, so engage
     * has nothing left to run.
     */
    private void tudursvehiclemod$releaseAllGunners(class_3218 world) {
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            AbstractVehicleEntity vehicle = tudursvehiclemod$findUnitVehicle(world, unit);
            if (vehicle != null) {
                tudursvehiclemod$releaseGunners(vehicle, Set.of());
            }
            unitPlans.set(unit, List.of());
        }
    }

    /**
     * Besides returning the vehicle, this updates lastKnownChunk and calls method_5431 only when
     * the chunk actually changes.
     */
    private AbstractVehicleEntity tudursvehiclemod$findUnitVehicle(class_3218 world, int unit) {
        class_1799 stick = items.get(unit);
        if (!(stick.method_7909() instanceof DroneControlStickItem)) {
            return null;
        }
        UUID id = DroneControlStickItem.getRegisteredVehicleId(stick);
        // Lookup is shared with DroneCenterBlockEntity and keyed by the stick's registered id.
        AbstractVehicleEntity vehicle = DroneCenterBlockEntity.tudursvehiclemod$findBoundVehicle(world, id);
        if (vehicle != null) {
            class_1923 chunk = new class_1923(vehicle.method_24515());
            if (!chunk.equals(lastKnownChunk[unit])) {
                lastKnownChunk[unit] = chunk;
                method_5431();
            }
        }
        return vehicle;
    }

    /** Display name for the GUI: stick rename → vehicle definition name → stick name. */
    public String tudursvehiclemod$unitName(class_3218 world, int unit) {
        // An empty slot shows "-"; a stick carrying the field_49631 component shows its own name
        // first.
        class_1799 stick = items.get(unit);
        if (stick.method_7960()) {
            return "-";
        }
        if (stick.method_57826(class_9334.field_49631)) {
            return stick.method_7964().getString();
        }
        // A null world skips the vehicle lookup and falls back to the stick's name.
        AbstractVehicleEntity vehicle = world == null ? null : tudursvehiclemod$findUnitVehicle(world, unit);
        if (vehicle != null) {
            return vehicle.getDefinition().displayName(vehicle.getVehicleDefinitionId());
        }
        return stick.method_7964().getString();
    }

    // ── Chunk forcing ────────────────────────────────────────────────────────────

    private Object tudursvehiclemod$unitRequester(int unit) {
        // Each unit gets its own label, so releasing one unit's chunk leaves the other units'
        // requests alone.
        return new ChunkForceTracker.Purpose(this, "unit_" + unit);
    }

    private Object tudursvehiclemod$ownRequester() {
        return new ChunkForceTracker.Purpose(this, "self");
    }

    public void tudursvehiclemod$updateOwnChunk(class_3218 world) {
        // Only transitions call the tracker, so repeated ticks with the same wish send nothing.
        boolean want = remoteControl && !method_11015();
        if (want == ownChunkForced) {
            return;
        }
        class_1923 own = new class_1923(method_11016());
        if (want) {
            // The center's own chunk uses requestWithoutLoading, while unit chunks use request.
            ChunkForceTracker.requestWithoutLoading(world, own, tudursvehiclemod$ownRequester());
        } else {
            ChunkForceTracker.release(world, own, tudursvehiclemod$ownRequester());
        }
        ownChunkForced = want;
    }

    /**
     * For each registered stick the wanted chunk is the last known one, kept even while the
     * vehicle cannot be found; a change releases the old chunk before requesting the new one, e.g.
     * a move from (3, 4) to (4, 4).
     */
    private void tudursvehiclemod$updateUnitChunks(class_3218 world) {
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            class_1799 stick = items.get(unit);
            class_1923 want = null;
            if (stick.method_7909() instanceof DroneControlStickItem
                    && DroneControlStickItem.getRegisteredVehicleId(stick) != null) {
                tudursvehiclemod$findUnitVehicle(world, unit); // refresh lastKnownChunk
                want = lastKnownChunk[unit];
            }
            class_1923 have = forcedUnitChunk[unit];
            if (!Objects.equals(want, have)) {
                if (have != null) {
                    ChunkForceTracker.release(world, have, tudursvehiclemod$unitRequester(unit));
                }
                if (want != null) {
                    ChunkForceTracker.request(world, want, tudursvehiclemod$unitRequester(unit));
                }
                forcedUnitChunk[unit] = want;
            }
        }
    }

    /**
     * Releases only chunks actually recorded and clears the records so later updates start from
     * nothing.
     */
    private void tudursvehiclemod$releaseUnitChunks(class_3218 world) {
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            if (forcedUnitChunk[unit] != null) {
                ChunkForceTracker.release(world, forcedUnitChunk[unit], tudursvehiclemod$unitRequester(unit));
                forcedUnitChunk[unit] = null;
            }
        }
    }

    /**
     * Before the superclass runs: stops engaging, removes gunners, drops every chunk request owned
     * by this block and clears the local records to match.
     */
    @Override
    public void method_66473(class_2338 pos, class_2680 oldState) {
        if (method_10997() instanceof class_3218 world) {
            active = false;
            tudursvehiclemod$releaseAllGunners(world);
            ChunkForceTracker.releaseAllOwnedBy(world, this);
            ownChunkForced = false;
            Arrays.fill(forcedUnitChunk, null);
        }
        super.method_66473(pos, oldState);
    }

    // ── GUI state ────────────────────────────────────────────────────────────────

    /** State snapshot for the screen. */
    public class_2487 tudursvehiclemod$encodeState(class_3218 world) {
        // Built on the server for the screen; none of these keys are read back by method_11014.
        class_2487 nbt = new class_2487();
        nbt.method_10556("Active", active);
        nbt.method_10582("Mode", targetMode.name());
        nbt.method_10569("RelX", relX);
        nbt.method_10569("RelY", relY);
        nbt.method_10569("RelZ", relZ);
        List<DroneRouteBookWaypoint> waypoints = tudursvehiclemod$getBookWaypoints();
        // Clamped the same way resolveTargetBlock clamps, so the screen shows the waypoint
        // actually used.
        nbt.method_10569("WaypointIndex", waypoints.isEmpty() ? 0
                : class_3532.method_15340(waypointIndex, 0, waypoints.size() - 1));
        nbt.method_10569("WaypointCount", waypoints.size());
        nbt.method_10556("HighArc", highArc);
        nbt.method_10556("Redstone", redstoneControl);
        nbt.method_10556("Remote", remoteControl);

        // The distance is the rounded square root of method_10262 from the center, e.g. relative
        // target (0, 0, 64) gives 64.
        class_2338 target = tudursvehiclemod$resolveTargetBlock();
        if (target != null) {
            nbt.method_10539("Target", new int[] { target.method_10263(), target.method_10264(), target.method_10260() });
            nbt.method_10569("TargetDistance",
                    (int) Math.round(Math.sqrt(target.method_10262(method_11016()))));
        }

        class_2499 units = new class_2499();
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            class_2487 entry = new class_2487();
            entry.method_10582("Status", unitStatus[unit].name());
            // Empty slots send a blank name rather than the "-" that unitName returns.
            entry.method_10582("Name", items.get(unit).method_7960() ? ""
                    : tudursvehiclemod$unitName(world, unit));
            entry.method_10582("Weapon", tudursvehiclemod$weaponLabel(world, unit));
            units.add(entry);
        }
        nbt.method_10566("Units", units);
        // The last feedback message and its problem entries are sent so the screen can render them
        // with problemText.
        nbt.method_10582("MessageKey", lastMessageKey);
        class_2499 args = new class_2499();
        for (String arg : lastMessageArgs) {
            args.add(class_2519.method_23256(arg));
        }
        nbt.method_10566("MessageArgs", args);
        return nbt;
    }

    private String tudursvehiclemod$weaponLabel(class_3218 world, int unit) {
        // Automatic mode shows nothing; otherwise the weapon's display name, or a 1-based "#n"
        // when the name is blank or the vehicle is missing, e.g. choice 2 gives "#3".
        int choice = weaponChoice[unit];
        if (choice < 0) {
            return "";
        }
        AbstractVehicleEntity vehicle = tudursvehiclemod$findUnitVehicle(world, unit);
        if (vehicle != null && choice < vehicle.getDefinition().weapons().size()) {
            String name = vehicle.getDefinition().weapons().get(choice).displayName();
            return name == null || name.isBlank() ? "#" + (choice + 1) : name;
        }
        return "#" + (choice + 1);
    }

    // ── Inventory ────────────────────────────────────────────────────────────────

    public class_2561 method_5476() {
        return class_2561.method_43471("block.tudursvehiclemod.fire_support_center");
    }

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // The handler gets this block entity as the inventory and the block position.
        return new FireSupportScreenHandler(syncId, playerInventory, this, method_11016());
    }

    @Override public int method_5439() { return SLOT_COUNT; }
    public boolean method_5442() {
        for (class_1799 stack : items) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }
    @Override public class_1799 method_5438(int slot) { return items.get(slot); }
    /**
     * Notifies only when something was actually removed, passing the removed stack as the previous
     * content.
     */
    @Override public class_1799 method_5434(int slot, int amount) {
        class_1799 result = class_1262.method_5430(items, slot, amount);
        if (!result.method_7960()) {
            tudursvehiclemod$onSlotChanged(slot, result);
        }
        return result;
    }
    /**
     * Same as method_5434: an empty result means nothing changed, so no notification.
     */
    public class_1799 method_5441(int slot) {
        class_1799 result = class_1262.method_5428(items, slot);
        if (!result.method_7960()) {
            tudursvehiclemod$onSlotChanged(slot, result);
        }
        return result;
    }
    /**
     * Stores the stack, caps its count to 1, and notifies only when method_7973 reports the old
     * and new stacks as not matching.
     */
    public void method_5447(int slot, class_1799 stack) {
        class_1799 previous = items.get(slot);
        items.set(slot, stack);
        if (stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        if (!class_1799.method_7973(previous, stack)) {
            tudursvehiclemod$onSlotChanged(slot, previous);
        }
    }

    /**
     * For unit slots on the server, a changed stick drops the old vehicle's gunners, its plan,
     * weapon choice and chunk tracking, since those belong to the previous vehicle; the book slot
     * only triggers re-evaluation.
     */
    private void tudursvehiclemod$onSlotChanged(int slot, class_1799 previous) {
        if (slot < UNIT_SLOTS && method_10997() instanceof class_3218 world) {
            if (previous.method_7909() instanceof DroneControlStickItem) {
                AbstractVehicleEntity old = DroneCenterBlockEntity.tudursvehiclemod$findBoundVehicle(
                        world, DroneControlStickItem.getRegisteredVehicleId(previous));
                if (old != null) {
                    tudursvehiclemod$releaseGunners(old, Set.of());
                }
            }
            unitPlans.set(slot, List.of());
            weaponChoice[slot] = -1;
            lastKnownChunk[slot] = null;
            if (forcedUnitChunk[slot] != null) {
                ChunkForceTracker.release(world, forcedUnitChunk[slot], tudursvehiclemod$unitRequester(slot));
                forcedUnitChunk[slot] = null;
            }
        }
        // Any slot change makes the next active tick re-evaluate.
        ticksUntilResolve = 0;
        method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // Usable only while this object is still the block entity at its position and the player
        // is within squared distance 64, i.e. 8 blocks.
        return method_10997() != null && method_10997().method_8321(method_11016()) == this
                && player.method_5707(class_243.method_24953(method_11016())) <= 64.0;
    }

    public boolean method_5437(int slot, class_1799 stack) {
        // Slots 0 to 5 accept only control sticks; slot 6 accepts only route books.
        return slot < UNIT_SLOTS
                ? stack.method_7909() instanceof DroneControlStickItem
                : stack.method_7909() instanceof DroneRouteBookItem;
    }

    @Override public int method_5444() { return 1; }
    public void method_5448() { items.clear(); }

    // ── Persistence ──────────────────────────────────────────────────────────────

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        // Slots are cleared first so any slot missing from the saved data ends up empty.
        items.clear();
        class_1262.method_5429(view, items);
        active = view.method_71433("Active", false);
        try {
            // An unknown saved mode name falls back to RELATIVE instead of failing the load.
            targetMode = TargetMode.valueOf(view.method_71428("TargetMode", TargetMode.RELATIVE.name()));
        } catch (IllegalArgumentException ignored) {
            targetMode = TargetMode.RELATIVE;
        }
        // Defaults match the field initializers, including 64 for relZ.
        relX = view.method_71424("RelX", 0);
        relY = view.method_71424("RelY", 0);
        relZ = view.method_71424("RelZ", 64);
        waypointIndex = view.method_71424("WaypointIndex", 0);
        // Missing or malformed text decodes to null, leaving designator mode without a target.
        designatedTarget = tudursvehiclemod$decodePos(view.method_71428("DesignatedTarget", ""));
        highArc = view.method_71433("HighArc", false);
        redstoneControl = view.method_71433("RedstoneControl", false);
        remoteControl = view.method_71433("RemoteControl", false);
        // Saved as "-1,2,-1,-1,-1,-1"; an empty string splits into one blank part that fails to
        // parse, so every unit stays -1.
        String[] choices = view.method_71428("WeaponChoice", "").split(",");
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            weaponChoice[unit] = -1;
            if (unit < choices.length) {
                try {
                    weaponChoice[unit] = Integer.parseInt(choices[unit].trim());
                } catch (NumberFormatException ignored) {
                }
            }
            // Chunks reuse the three-part position format with a 0 middle value; the first and
            // last numbers become the chunk coordinates.
            class_2338 chunk = tudursvehiclemod$decodePos(view.method_71428("LastKnownChunk" + unit, ""));
            lastKnownChunk[unit] = chunk == null ? null : new class_1923(chunk.method_10263(), chunk.method_10260());
        }
        // Statuses and plans are not saved, so the first tick after loading recomputes them.
        ticksUntilResolve = 0;
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        class_1262.method_5426(view, items);
        view.method_71472("Active", active);
        view.method_71469("TargetMode", targetMode.name());
        view.method_71465("RelX", relX);
        view.method_71465("RelY", relY);
        view.method_71465("RelZ", relZ);
        view.method_71465("WaypointIndex", waypointIndex);
        // Written only when set; without the key, reading yields null again.
        if (designatedTarget != null) {
            view.method_71469("DesignatedTarget",
                    designatedTarget.method_10263() + "," + designatedTarget.method_10264() + "," + designatedTarget.method_10260());
        }
        view.method_71472("HighArc", highArc);
        view.method_71472("RedstoneControl", redstoneControl);
        view.method_71472("RemoteControl", remoteControl);
        StringBuilder choices = new StringBuilder();
        for (int unit = 0; unit < UNIT_SLOTS; unit++) {
            if (unit > 0) {
                choices.append(',');
            }
            choices.append(weaponChoice[unit]);
            // Written in the same first,0,second order that method_11014 reads back; unknown
            // chunks are left out.
            if (lastKnownChunk[unit] != null) {
                view.method_71469("LastKnownChunk" + unit,
                        lastKnownChunk[unit].field_9181 + ",0," + lastKnownChunk[unit].field_9180);
            }
        }
        view.method_71469("WeaponChoice", choices.toString());
    }

    private static class_2338 tudursvehiclemod$decodePos(String encoded) {
        // Requires exactly three comma-separated integers, trimmed: "12, 64,-5" gives (12, 64,
        // -5), while "" or "1,2" gives null.
        String[] parts = encoded.split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new class_2338(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    // ── GUI action codes ─────────────────────────────────────────────────────────
    public static final int ACTION_TOGGLE_ACTIVE = 0;
    /**
     * Matched in handleAction; a code with no case lands in the empty default branch.
     */
    public static final int ACTION_CYCLE_MODE = 1;
    public static final int ACTION_SET_RELATIVE = 2; // primary/arg1/arg2 = rel x/y/z
    public static final int ACTION_STEP_WAYPOINT = 3; // primary = ±1
    public static final int ACTION_TOGGLE_ARC = 4;
    public static final int ACTION_TOGGLE_REDSTONE = 5;
    public static final int ACTION_TOGGLE_REMOTE = 6;
    public static final int ACTION_CYCLE_WEAPON = 7; // primary = unit slot
}
