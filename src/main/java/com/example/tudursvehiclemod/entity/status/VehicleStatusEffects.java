package com.example.tudursvehiclemod.entity.status;

import com.example.tudursvehiclemod.asset.StatusEffectChances;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.entity.StaticEmplacementEntity;
import com.example.tudursvehiclemod.entity.SubmarineEntity;
import com.example.tudursvehiclemod.network.StatusEffectEventPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8103;

/**
 * Status effects of one vehicle: severities from {@link StatusEffectType}, their auto-repair
 * countdowns, manual repair and the per-second damage and fuel loss. Runs on the server; the
 * severities and the repair progress are synced to the vehicle for the clients.
 */
public final class VehicleStatusEffects {

    /** Severe effects were left out of the repair because the vehicle was moving. */
    public static final int REPAIR_FLAG_LEFT_MOVING = 1;
    /** Some effects were left out of the repair for lack of repair items. */
    public static final int REPAIR_FLAG_LEFT_NO_ITEM = 1 << 1;
    /** The repair includes severe effects, so the vehicle has to hold still. */
    public static final int REPAIR_FLAG_HOLD_STILL = 1 << 2;

    /** Severity from which an effect can only be repaired while the vehicle stands still. */
    public static final int STOPPED_REPAIR_SEVERITY = 3;

    private static final int TICKS_PER_SECOND = 20;
    /** Horizontal speed under which things count as standing still. */
    private static final double STILL_SPEED = 0.05;
    /** Above this, the repair of severe effects is interrupted. */
    private static final double MOVED_SPEED = 0.12;
    /**
     * Distance from stillReference beyond which severe effects drop out of the repair.
     */
    private static final double MOVED_DISTANCE = 1.5;

    private final AbstractVehicleEntity vehicle;

    /**
     * Ordinals are sent in StatusEffectEventPayload, so the constant order is part of the wire
     * format. Reordering or inserting constants shifts what the receiving side sees.
     */
    public enum Event {
        INFLICTED, WORSENED, AUTO_REPAIRED, REPAIRED, REPAIR_STARTED, REPAIR_DONE, REPAIR_CANCELLED,
        REPAIR_MOVED, REPAIR_NOT_STILL, REPAIR_NO_ITEM, REPAIR_NOTHING
    }

    /** type → severity 1..3. An effect is present with severity only — 0 means it is gone. */
    private final Map<StatusEffectType, Integer> severity = new EnumMap<>(StatusEffectType.class);
    /** type → remaining auto-repair ticks; -1 when the effect does not repair itself. */
    private final Map<StatusEffectType, Integer> autoRepairTicks = new EnumMap<>(StatusEffectType.class);

    // -- in-progress repair -------------------------------------------------
    /** Types being worked on right now and the tick each of them was joined at. */
    private final Map<StatusEffectType, Integer> repairing = new EnumMap<>(StatusEffectType.class);
    /**
     * Session tick counter. It starts at 0 with each new session, and the joined ticks in
     * repairing are measured against it.
     */
    private int repairTicks;
    /** Whose hands are on the tools. Repair only runs while this player is in the seat. */
    private UUID repairPlayer;
    /** Where the vehicle stood while severe effects are repaired — moving too far interrupts them. */
    private class_243 stillReference;
    /** Effects completed during the current session, for the final notification. */
    private int repairDone;
    /** Items actually consumed so far in the current session. */
    private int repairItemsUsed;
    /** REPAIR_FLAG_* accumulated during the session, reported with the final notification. */
    private int repairFlags;

    /** Horizontal distance moved between the last two ticks, measured from the position. */
    private double horizontalSpeed;
    private class_243 lastPosition;

    /**
     * Starts true so the first server tick syncs the state.
     */
    private boolean dirty = true;

    /** First bit of the per-type "needs manual repair" flags in the synced severity word. */
    private static final int MANUAL_BIT = 16;

    public VehicleStatusEffects(AbstractVehicleEntity vehicle) {
        this.vehicle = vehicle;
    }

    // -- read side -----------------------------------------------------------

    /** Current severity of a type — 0 when it is not present. */
    public int severityOf(StatusEffectType type) {
        return severity.getOrDefault(type, 0);
    }

    public boolean isEmpty() {
        return severity.isEmpty();
    }

    public int maxSeverity() {
        int max = 0;
        for (int value : severity.values()) max = Math.max(max, value);
        return max;
    }

    /** Damage-taken multiplier of the severest effect that raises damage taken — {@code 1.0f} when none does. */
    public float damageMultiplier() {
        int severest = 0;
        for (Map.Entry<StatusEffectType, Integer> entry : severity.entrySet()) {
            if (entry.getKey().raisesDamageTaken()) severest = Math.max(severest, entry.getValue());
        }
        // Only the severest damage-raising effect counts; the multipliers are not combined.
        // Non-finite or non-positive settings fall back to 1.
        if (severest == 0) return 1f;
        double multiplier = StatusEffectValues.at(
                StatusEffectSettings.values().damageTakenMultiplier, severest, 1.0D);
        return Double.isFinite(multiplier) && multiplier > 0.0 ? (float) multiplier : 1f;
    }

    /** Speed multiplier from flooding — {@code 1.0f} when dry. */
    public float speedMultiplier() {
        if (severity.isEmpty()) return 1f;
        StatusEffectValues values = StatusEffectSettings.values();
        double multiplier = 1.0D;
        int floodingLevel = severityOf(StatusEffectType.FLOODING);
        if (floodingLevel > 0) multiplier *= StatusEffectValues.at(values.floodingSpeedMultiplier, floodingLevel, 1.0D);
        if (!Double.isFinite(multiplier)) return 1f;
        // The result is clamped to 0.05..1, so a configured 0.02 still leaves 5 % speed and values
        // above 1 never speed the vehicle up.
        return (float) Math.max(0.05f, Math.min(1.0D, multiplier));
    }

    /** ENGINE_FAILURE's ceiling on the available throttle, 0..1. */
    public float engineThrottleCap() {
        int level = severityOf(StatusEffectType.ENGINE_FAILURE);
        if (level <= 0) return 1f;
        double cap = StatusEffectValues.at(StatusEffectSettings.values().engineMaxThrottle, level, 1.0D);
        // Out-of-range settings are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
        return Double.isFinite(cap) ? (float) Math.max(0.0, Math.min(1.0, cap)) : 1f;
    }

    // -- combat --------------------------------------------------------------

    /** Rolls for new effects after a hit, without a weapon-specific chance multiplier. */
    public void onHit(class_3218 world, float damageAmount) {
        onHit(world, damageAmount, 1f);
    }

    /** @param bonus weapon-specific multiplier on the chances of inflicting an effect. */
    public void onHit(class_3218 world, float damageAmount, float bonus) {
        if (damageAmount <= 0 || vehicle.tudursvehiclemod$isDestroyed()) return;
        // Per vehicle class chance multiplier (see StatusEffectChances).
        double factor = (double) bonus * StatusEffectChances.of(vehicle.getVehicleDefinitionId());
        // Written as !(factor > 0) so a NaN factor also stops here.
        if (!(factor > 0)) return;
        StatusEffectValues values = StatusEffectSettings.values();
        // Chances scale with the hit's share of the damage that gives the full chance.
        double scale = factor;
        double fullAt = values.fullChanceDamageFraction * vehicle.getMaxHealth();
        // The chance scales linearly up to the full-chance damage. For example, with max health
        // 200 and fraction 0.25, fullAt is 50, so a 20-damage hit gives factor × 0.4.
        if (fullAt > 0.0) scale *= Math.min(1.0D, damageAmount / fullAt);
        for (StatusEffectType type : StatusEffectType.values()) {
            if (!type.fromHits() || !type.appliesTo(vehicle)) continue;
            // Highest severity first; the first successful roll decides.
            for (int roll = StatusEffectType.MAX_SEVERITY; roll >= 1; roll--) {
                double chance = values.chance(type, roll) * scale;
                if (chance > 0.0 && vehicle.method_59922().method_43058() < chance) {
                    // A success at a level no higher than the current severity still ends the
                    // rolls for this type, so a hit never lowers an effect.
                    if (roll > severityOf(type)) inflict(type, roll, true);
                    break;
                }
            }
        }
    }

    /** Whether the source counts as a hit — gateway into {@link #onHit}: anything with an impact
     *  point, plus damage tagged as projectile or explosion, or dealt directly by a projectile. */
    public static boolean isHit(class_1282 source, boolean impactPoint) {
        if (impactPoint) return true;
        if (source == null) return false;
        return source.method_48789(class_8103.field_42249)
                || source.method_48789(class_8103.field_42247)
                || source.method_5526() instanceof class_1676;
    }

    // -- mutation ------------------------------------------------------------

    /**
     * Sets an effect to the given severity, clamped to 0..3; 0 removes it. A type with a fixed
     * severity always takes that one.
     */
    public void inflict(StatusEffectType type, int level, boolean fresh) {
        int clamped = Math.max(0, Math.min(StatusEffectType.MAX_SEVERITY, level));
        if (clamped == 0) {
            remove(type, null);
            return;
        }
        // A fixed severity applies only after the zero check, so inflict(type, 0, …) still removes
        // a fixed-severity type.
        if (type.fixedSeverity() > 0) clamped = type.fixedSeverity();
        int previous = severityOf(type);
        severity.put(type, clamped);
        int seconds = type.repairsItself()
                ? StatusEffectValues.at(StatusEffectSettings.values().autoRepairSeconds, clamped, -1) : -1;
        // Every inflict restarts the countdown from the new level, including a worsening. For
        // example, 30 seconds becomes 600 ticks.
        autoRepairTicks.put(type, seconds < 0 ? -1 : seconds * TICKS_PER_SECOND);
        dirty = true;
        if (fresh) notifyPlayers(previous > 0 ? Event.WORSENED : Event.INFLICTED, type, clamped, 0, null);
    }

    /** Removes an effect; passengers get the event only if the effect was present. */
    public void remove(StatusEffectType type, Event event) {
        Integer previous = severity.remove(type);
        autoRepairTicks.remove(type);
        repairing.remove(type);
        if (previous != null) {
            dirty = true;
            // With a null event the removal is silent.
            if (event != null) notifyPlayers(event, type, previous, 0, null);
        }
    }

    public void clearAll() {
        // Effects cleared here send no events.
        if (!severity.isEmpty() || !repairing.isEmpty()) {
            severity.clear();
            autoRepairTicks.clear();
            resetRepair();
            dirty = true;
        }
    }

    // -- tick ----------------------------------------------------------------

    /**
     * Server tick: damage and fuel loss per second, auto-repair countdowns and the progress of a
     * manual repair.
     */
    public void tickServer(class_3218 world) {
        class_243 position = vehicle.method_73189();
        // Position is tracked before the destroyed check so the first tick after a return gives no
        // jump. The first tick ever measures 0.
        horizontalSpeed = lastPosition == null ? 0
                : Math.hypot(position.field_1352 - lastPosition.field_1352, position.field_1350 - lastPosition.field_1350);
        lastPosition = position;
        if (vehicle.tudursvehiclemod$isDestroyed()) {
            clearAll();
            syncIfDirty();
            return;
        }
        if (!severity.isEmpty()) {
            StatusEffectValues values = StatusEffectSettings.values();
            // This iterates the enum rather than the map, because remove() changes autoRepairTicks
            // during the loop and iterating its own view would fail.
            for (StatusEffectType type : StatusEffectType.values()) {
                Integer remaining = autoRepairTicks.get(type);
                if (remaining == null || remaining < 0) continue;
                // A countdown of N ticks removes the effect on its Nth tick. A stored value of 0
                // or 1 removes it on the next tick.
                if (remaining <= 1) {
                    remove(type, Event.AUTO_REPAIRED);
                } else {
                    autoRepairTicks.put(type, remaining - 1);
                }
            }
            // Damage and fuel loss once per second — also while a repair runs.
            if (vehicle.field_6012 % TICKS_PER_SECOND == 0) {
                float maxHealth = vehicle.getMaxHealth();
                double damage = 0;
                int fire = severityOf(StatusEffectType.FIRE);
                if (fire > 0) damage += StatusEffectValues.at(values.fireDamagePerSecond, fire, 0D) * maxHealth;
                int flood = severityOf(StatusEffectType.FLOODING);
                if (flood > 0) damage += StatusEffectValues.at(values.floodingDamagePerSecond, flood, 0D) * maxHealth;
                if (damage > 0 && Double.isFinite(damage)) {
                    vehicle.tudursvehiclemod$applyStatusDamage(world, (float) damage);
                    // The method returns early so a vehicle destroyed by this damage loses no fuel
                    // and keeps no effects.
                    if (vehicle.tudursvehiclemod$isDestroyed()) {
                        clearAll();
                        syncIfDirty();
                        return;
                    }
                }
                int leak = severityOf(StatusEffectType.FUEL_LEAK);
                if (leak > 0) {
                    double fuelLoss = StatusEffectValues.at(values.fuelLeakPerSecond, leak, 0D) * vehicle.getMaxFuel();
                    if (fuelLoss > 0 && Double.isFinite(fuelLoss)) vehicle.tudursvehiclemod$drainFuel((float) fuelLoss);
                }
            }
        }
        tickRepair();
        syncIfDirty();
    }

    // -- manual repair -------------------------------------------------------

    public void requestManualRepair(class_3222 player) {
        // This is true whenever any session runs, including one this same player started. In that
        // case the new effects join it and the session is not reset.
        boolean sessionRunning = !repairing.isEmpty();
        StatusEffectValues values = StatusEffectSettings.values();
        if (sessionRunning && !player.method_5667().equals(repairPlayer)) {
            // Not butting in — whoever is already mending stays the only one.
            notifyStarted(player, values, repairing.size());
            return;
        }
        List<StatusEffectType> candidates = byRepairPriority();
        candidates.removeIf(repairing::containsKey);
        if (candidates.isEmpty()) {
            // Pressing it again with nothing new to mend cancels the running session.
            if (sessionRunning) stopRepair(Event.REPAIR_CANCELLED);
            else notifyPlayer(player, Event.REPAIR_NOTHING, null, 0, 0, 0, null);
            return;
        }
        int flags = 0;
        if (!isStill()) {
            StatusEffectType firstStopped = null;
            Iterator<StatusEffectType> iterator = candidates.iterator();
            while (iterator.hasNext()) {
                StatusEffectType type = iterator.next();
                if (severityOf(type) >= STOPPED_REPAIR_SEVERITY) {
                    firstStopped = firstStopped == null ? type : firstStopped;
                    iterator.remove();
                }
            }
            if (candidates.isEmpty()) {
                notifyPlayer(player, Event.REPAIR_NOT_STILL, firstStopped,
                        firstStopped == null ? 0 : severityOf(firstStopped), 0, 0, null);
                return;
            }
            if (firstStopped != null) flags |= REPAIR_FLAG_LEFT_MOVING;
        }
        // Items of effects already being repaired are reserved, so nothing can be promised twice.
        long withheld = reservedRepairItems(values);
        // Both totals are long, so Integer.MAX_VALUE (creative, or no repair item) minus the
        // reserved items cannot overflow. Candidates are taken greedily in priority order; a
        // costlier one that does not fit is skipped, and a cheaper one after it can still be
        // chosen.
        long pool = availableRepairItems(player, values) - withheld;
        List<StatusEffectType> chosen = new ArrayList<>();
        int cheapestAlternative = Integer.MAX_VALUE;
        for (StatusEffectType type : candidates) {
            int cost = repairCost(values, severityOf(type));
            cheapestAlternative = Math.min(cheapestAlternative, cost);
            if (cost <= pool) {
                chosen.add(type);
                pool -= cost;
            } else {
                flags |= REPAIR_FLAG_LEFT_NO_ITEM;
            }
        }
        if (chosen.isEmpty()) {
            notifyPlayer(player, Event.REPAIR_NO_ITEM, null, 0, cheapestAlternative, 0, values.repairItem);
            return;
        }
        // A new session belongs to this player.
        if (!sessionRunning) {
            resetRepair();
            repairPlayer = player.method_5667();
        }
        repairFlags |= flags;
        // Effects without a repair time are completed right away.
        for (StatusEffectType type : chosen) {
            int level = severityOf(type);
            if (repairTicksFor(values, level) <= 0) completeRepair(player, values, type);
        }
        int added = 0;
        for (StatusEffectType type : chosen) {
            int level = severityOf(type);
            if (level <= 0 || repairTicksFor(values, level) <= 0) continue; // already completed
            // The value stored is the session tick the effect joined at. An effect joining a
            // running session counts its repair time from the current tick, not from 0.
            repairing.put(type, repairTicks);
            added++;
        }
        if (repairing.isEmpty()) {
            // Everything was completed immediately.
            finishRepair(player, values);
            return;
        }
        // The reference is kept if one exists, so joining a session does not move the spot severe
        // repairs are measured from.
        if (stillReference == null && repairIncludesStopped()) stillReference = vehicle.method_73189();
        dirty = true;
        notifyStarted(player, values, added > 0 ? added : repairing.size());
    }

    /** Tells the player how many seconds the session still needs; {@code count} is the number of
     *  effects reported as joined. */
    private void notifyStarted(class_3222 player, StatusEffectValues values, int count) {
        int remainingTicks = 0;
        for (Map.Entry<StatusEffectType, Integer> entry : repairing.entrySet()) {
            remainingTicks = Math.max(remainingTicks, entry.getValue() + repairTicksFor(values, severityOf(entry.getKey()))
                    - repairTicks);
        }
        notifyPlayer(player, Event.REPAIR_STARTED, null, repairFlags | (repairIncludesStopped() ? REPAIR_FLAG_HOLD_STILL : 0),
                (Math.max(0, remainingTicks) + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND, count, null);
    }

    // -- repair internals ----------------------------------------------------

    /**
     * What the effects already being repaired will cost. The items are only taken once their
     * countdown runs out, so until then they are reserved here.
     */
    private long reservedRepairItems(StatusEffectValues values) {
        long reserved = 0;
        for (StatusEffectType type : repairing.keySet()) reserved += repairCost(values, severityOf(type));
        return reserved;
    }

    /** Repair order: effects without auto-repair first, then those with the longest remaining
     *  auto-repair countdown; then the severest first; enum order as the stable tie-breaker. */
    private List<StatusEffectType> byRepairPriority() {
        List<StatusEffectType> order = new ArrayList<>(severity.keySet());
        order.sort(Comparator
                .<StatusEffectType>comparingLong(type -> {
                    int remaining = autoRepairTicks.getOrDefault(type, -1);
                    return remaining < 0 ? Long.MAX_VALUE : remaining;
                })
                .reversed()
                .thenComparing(Comparator.<StatusEffectType>comparingInt(this::severityOf).reversed())
                .thenComparingInt(Enum::ordinal));
        return order;
    }

    private void tickRepair() {
        if (repairing.isEmpty()) return;
        // The repair only runs while the repairing player is still aboard.
        class_3222 player = repairingPassenger();
        if (player == null) {
            resetRepair();
            dirty = true;
            return;
        }
        StatusEffectValues values = StatusEffectSettings.values();
        // Effects that went away meanwhile (e.g. auto-repaired) are dropped.
        repairing.keySet().removeIf(type -> severityOf(type) == 0);
        // Severe effects need the vehicle to stay in place; moving interrupts their repair.
        if (!repairIncludesStopped()) {
            stillReference = null;
        } else if (horizontalSpeed > MOVED_SPEED
                || (stillReference != null && vehicle.method_73189().method_1022(stillReference) > MOVED_DISTANCE)) {
            for (StatusEffectType type : List.copyOf(repairing.keySet())) {
                if (severityOf(type) >= STOPPED_REPAIR_SEVERITY) {
                    repairing.remove(type);
                    repairFlags |= REPAIR_FLAG_LEFT_MOVING;
                    notifyPlayer(player, Event.REPAIR_MOVED, type, severityOf(type), 0, 0, null);
                }
            }
            stillReference = null;
            dirty = true;
        } else if (stillReference == null) {
            stillReference = vehicle.method_73189();
        }
        // Progress is counted after the moving check, so an interrupted tick still advances the
        // milder effects.
        repairTicks++;
        // Otherwise the progress bar syncs only on changes. This sends it every ten ticks, twice
        // per second.
        if (repairTicks % 10 == 0) dirty = true; // sync the progress regularly
        for (StatusEffectType type : List.copyOf(repairing.keySet())) {
            Integer started = repairing.get(type);
            if (started == null) continue;
            // The required time is read from the current severity. If the effect worsened
            // meanwhile, the longer time of the new level applies to the tick it joined at.
            if (repairTicks - started >= repairTicksFor(values, severityOf(type))) {
                // items are checked only now, at the moment of repair
                repairing.remove(type);
                int cost = repairCost(values, severityOf(type));
                // Items are checked only at completion, so a player who dropped items meanwhile
                // gets the effect left out rather than repaired on credit. The effect stays
                // present.
                if (cost > availableRepairItems(player, values)) {
                    repairFlags |= REPAIR_FLAG_LEFT_NO_ITEM;
                } else {
                    completeRepair(player, values, type);
                }
                dirty = true;
            }
        }
        if (repairing.isEmpty()) finishRepair(player, values);
    }

    private void completeRepair(class_3222 player, StatusEffectValues values, StatusEffectType type) {
        // Items are taken before remove(), because remove() drops the severity and repairCost of
        // severity 0 would not match the effect being repaired.
        repairItemsUsed += takeRepairItems(player, values, repairCost(values, severityOf(type)));
        repairDone++;
        remove(type, Event.REPAIRED);
        // Repairing a belly landing deploys the gear again.
        if (type == StatusEffectType.BELLY_LANDING) vehicle.tudursvehiclemod$setGearDeployed(true);
    }

    private void finishRepair(class_3222 player, StatusEffectValues values) {
        if (repairDone > 0) {
            notifyPlayer(player, Event.REPAIR_DONE, null, repairFlags, repairDone, repairItemsUsed, values.repairItem);
        } else if ((repairFlags & REPAIR_FLAG_LEFT_NO_ITEM) != 0) {
            // Nothing was repaired because items were missing: report the cheapest remaining cost.
            int cheapest = Integer.MAX_VALUE;
            // This reports the cheapest of all remaining effects, not only those in the session.
            // It becomes 0 when nothing is left.
            for (StatusEffectType type : severity.keySet()) cheapest = Math.min(cheapest, repairCost(values, severityOf(type)));
            notifyPlayer(player, Event.REPAIR_NO_ITEM, null, 0, cheapest == Integer.MAX_VALUE ? 0 : cheapest, 0, values.repairItem);
        }
        resetRepair();
        dirty = true;
    }

    /**
     * Ends the running session. The repairing player is notified only if still aboard.
     */
    private void stopRepair(Event event) {
        if (repairing.isEmpty()) return;
        // The player is looked up before resetRepair(), which clears repairPlayer and would make
        // the lookup return null.
        class_3222 player = repairingPassenger();
        resetRepair();
        dirty = true;
        if (event != null && player != null) notifyPlayer(player, event, null, 0, 0, 0, null);
    }

    /** The player this repair is stamped on, as long as they are still a passenger. */
    private class_3222 repairingPassenger() {
        if (repairPlayer == null) return null;
        for (class_1297 passenger : vehicle.method_5685()) {
            if (passenger instanceof class_3222 found && repairPlayer.equals(found.method_5667())) return found;
        }
        return null;
    }

    private void resetRepair() {
        repairing.clear();
        repairTicks = 0;
        repairPlayer = null;
        stillReference = null;
        repairDone = 0;
        repairItemsUsed = 0;
        repairFlags = 0;
    }

    /** Whether an effect being repaired is severe enough that the vehicle has to hold still. */
    private boolean repairIncludesStopped() {
        for (StatusEffectType type : repairing.keySet()) {
            if (severityOf(type) >= STOPPED_REPAIR_SEVERITY) return true;
        }
        return false;
    }

    /** Progress of the session, from the first joined effect to the last expected completion. */
    private float repairProgress(StatusEffectValues values) {
        int started = Integer.MAX_VALUE;
        int finish = 0;
        for (Map.Entry<StatusEffectType, Integer> entry : repairing.entrySet()) {
            started = Math.min(started, entry.getValue());
            finish = Math.max(finish, entry.getValue() + repairTicksFor(values, severityOf(entry.getKey())));
        }
        if (started == Integer.MAX_VALUE || finish <= started) return 0f;
        return Math.max(0f, Math.min(1f, (float) (repairTicks - started) / (finish - started)));
    }

    private static int repairTicksFor(StatusEffectValues values, int severity) {
        // Negative configured times count as 0, which means the effect is completed at once.
        return Math.max(0, StatusEffectValues.at(values.manualRepairSeconds, severity, 0)) * TICKS_PER_SECOND;
    }

    /** Items a repair of this severity costs — 0 when no valid repair item is configured. */
    private static int repairCost(StatusEffectValues values, int severity) {
        // With no valid repair item every repair is free, matching availableRepairItems' unlimited
        // pool.
        if (repairItem(values) == null) return 0;
        return Math.max(0, StatusEffectValues.at(values.repairItemCounts, severity, 1));
    }

    /** Standing still: slow enough and on the ground, in water, on blocks, or a ship, submarine or
     *  static emplacement. */
    private boolean isStill() {
        return horizontalSpeed < STILL_SPEED && (vehicle.method_24828() || vehicle.method_5799()
                || isOnBlocks() || vehicle instanceof ShipEntity || vehicle instanceof SubmarineEntity
                || vehicle instanceof StaticEmplacementEntity);
    }

    /** Whether blocks collide with a thin box just below the vehicle's bounding box. */
    private boolean isOnBlocks() {
        class_238 box = vehicle.method_5829();
        class_238 underneath = new class_238(
                box.field_1323, box.field_1322 - 0.5, box.field_1321,
                box.field_1320, box.field_1322 + 0.05, box.field_1324);
        return !vehicle.method_73183().method_52569(vehicle, underneath);
    }

    // -- repair item ---------------------------------------------------------

    private static class_1792 repairItem(StatusEffectValues values) {
        if (values.repairItem == null || values.repairItem.isBlank()) return null;
        // An invalid identifier means no repair item, not a crash.
        class_2960 id = class_2960.method_12829(values.repairItem.trim());
        return id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
    }

    private static int availableRepairItems(class_3222 player, StatusEffectValues values) {
        class_1792 item = repairItem(values);
        // Integer.MAX_VALUE stands for unlimited: no repair item is configured, or the player has
        // creative abilities.
        if (item == null || player.method_31549().field_7477) return Integer.MAX_VALUE;
        return player.method_31548().method_18861(item);
    }

    /** Takes the items a completed repair costs and returns how many were taken. Players with
     *  creative abilities pay nothing. */
    private static int takeRepairItems(class_3222 player, StatusEffectValues values, int cost) {
        class_1792 item = repairItem(values);
        if (item == null || cost <= 0 || player.method_31549().field_7477) return 0;
        player.method_31548().method_29280(stack -> stack.method_31574(item),
                cost, player.field_7498.method_29281());
        player.field_7512.method_7623(); // sync the open screen
        return cost;
    }

    // -- sync & notification -------------------------------------------------

    private void syncIfDirty() {
        if (!dirty) return;
        dirty = false;
        int bits = 0;
        for (StatusEffectType type : StatusEffectType.values()) {
            int level = severityOf(type);
            // Each type takes two bits at twice its ordinal, and severity never exceeds 3, so it
            // fits. With the manual flags starting at bit 16, at most eight types can share the
            // word without overlapping. For example, ordinal 2 at severity 3 sets 3 << 4 = 48.
            bits |= level << (type.ordinal() * 2);
            if (level > 0 && autoRepairTicks.getOrDefault(type, -1) < 0) {
                // This flag is set only for present effects that have no auto-repair countdown. It
                // sits at bit 16 plus the ordinal, so ordinals must stay below 16 to fit in an
                // int.
                bits |= 1 << (MANUAL_BIT + type.ordinal());
            }
        }
        int repairingBits = 0;
        for (StatusEffectType type : repairing.keySet()) repairingBits |= 1 << type.ordinal();
        float progress = repairing.isEmpty() ? 0f : repairProgress(StatusEffectSettings.values());
        vehicle.tudursvehiclemod$setStatusSync(bits, speedMultiplier(), repairingBits, progress, engineThrottleCap());
    }

    /** Is this type being repaired? From the synced repairing mask. */
    public static boolean isRepairingFromBits(int bits, StatusEffectType type) {
        return (bits & (1 << type.ordinal())) != 0;
    }

    /** Severity of a type from the synced severity word. */
    public static int severityFromBits(int bits, StatusEffectType type) {
        return (bits >> (type.ordinal() * 2)) & 3;
    }

    /** Needs manual repair? From the synced severity word. */
    public static boolean needsManualRepairFromBits(int bits, StatusEffectType type) {
        return (bits & (1 << (MANUAL_BIT + type.ordinal()))) != 0;
    }

    /** Horizontal distance the vehicle moved during the last server tick. */
    public double measuredHorizontalSpeed() {
        return horizontalSpeed;
    }

    private void notifyPlayers(Event event, StatusEffectType type, int severity, int remainingTicks, String item) {
        for (class_1297 passenger : vehicle.method_5685()) {
            if (passenger instanceof class_3222 player) {
                notifyPlayer(player, event, type, severity, remainingTicks, 0, item);
            }
        }
    }

    private void notifyPlayer(class_3222 player, Event event, StatusEffectType type,
                              int severity, int remainingTicks, int amount, String item) {
        // Only players whose client can receive the payload are notified.
        if (!ServerPlayNetworking.canSend(player, StatusEffectEventPayload.ID)) return;
        ServerPlayNetworking.send(player, new StatusEffectEventPayload(event.ordinal(),
                type == null ? -1 : type.ordinal(), severity, remainingTicks, amount,
                item == null ? "" : item));
    }

    // -- persistence ---------------------------------------------------------

    /** "type:level:countdown,…" (countdown -1 = no auto-repair). */
    public String save() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<StatusEffectType, Integer> entry : severity.entrySet()) {
            if (!builder.isEmpty()) builder.append(',');
            // Ids must not contain ':' or ',', which separate the fields and entries that load()
            // splits on.
            builder.append(entry.getKey().id).append(':').append(entry.getValue())
                    .append(':').append(autoRepairTicks.getOrDefault(entry.getKey(), -1));
        }
        return builder.toString();
    }

    public void load(String data) {
        severity.clear();
        autoRepairTicks.clear();
        resetRepair();
        // resetRepair() runs first, so a loaded vehicle never resumes a repair session.
        if (data == null || data.isBlank()) {
            dirty = true;
            return;
        }
        for (String entry : data.split(",")) {
            String[] parts = entry.split(":");
            if (parts.length < 2) continue;
            StatusEffectType type = StatusEffectType.byId(parts[0]);
            if (type == null) continue;
            try {
                int level = Integer.parseInt(parts[1]);
                // Levels outside 1..3 are skipped. A countdown is restored only for types that
                // repair themselves; others get -1.
                if (level < 1 || level > StatusEffectType.MAX_SEVERITY) continue;
                severity.put(type, type.fixedSeverity() > 0 ? type.fixedSeverity() : level);
                // If the countdown does not parse, the severity put just before stays without a
                // countdown entry. It then reads as -1, needing manual repair.
                autoRepairTicks.put(type, parts.length >= 3 && type.repairsItself() ? Integer.parseInt(parts[2]) : -1);
            } catch (NumberFormatException ignored) {}
        }
        dirty = true;
    }
}
