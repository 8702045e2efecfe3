/*
 * Simulates a vehicle round on the server and mirrors it on clients. tudursvehiclemod$fire builds
 * the round, fills in its tracked launch data and stats, and spawns it. Each server tick then
 * either flies it, ray-casting blocks and sweeping entity boxes along the step, or burns it as a
 * flare. After flying it checks ignition, fuse and lifetime in that order, and then forces the
 * chunks around it again. Clients only carry the round along by the tracked gravity. Loading
 * reapplies the stats from WeaponStatsLoader by weapon name, so damage and effects follow the
 * current stats, not the saved ones.
 */
package com.example.tudursvehiclemod.entity.projectile;

import com.example.tudursvehiclemod.asset.WeaponDefinition;
import com.example.tudursvehiclemod.asset.WeaponEffects;
import com.example.tudursvehiclemod.asset.WeaponStats;
import com.example.tudursvehiclemod.asset.WeaponStatsLoader;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.DamageScaling;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2941;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3856;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A round fired by a vehicle weapon. It flies by {@link Ballistics#step} under its weapon's
 * gravity, hits blocks and living entities or vehicles along each tick's path, bursts on a time
 * fuse, and keeps the chunks it flies through forced. Illuminating rounds turn into slowly
 * falling flares that light their surroundings.
 */
public class VehicleProjectileEntity extends class_1297 implements class_3856 {
    /** Flares fade out over their last ticks. */
    private static final int FLARE_FADE_TICKS = 40;
    /** Horizontal speed a flare keeps per tick while it drifts down. */
    private static final double FLARE_DRAG = 0.9;
    /** Share of the round's horizontal speed left when the flare opens. */
    private static final double FLARE_OPEN_SPEED = 0.2;
    /** Target boxes are grown by this much, like vanilla projectiles' hit margin. */
    private static final double HIT_MARGIN = 0.3;
    /** Opaque white: a model round that is no tracer keeps its texture colours. */
    protected static final int UNTINTED = 0xFFFFFFFF;

    // Tracked values: what the client draws and flies of a round reaches its client copies through these.
    private static final class_2940<Float> GRAVITY = tudursvehiclemod$key(class_2943.field_13320);
    /**
     * Tracer colour and brightness are both 0 for a round that is no tracer.
     */
    private static final class_2940<Integer> TRACER_COLOR = tudursvehiclemod$key(class_2943.field_13327);
    private static final class_2940<Integer> TRACER_BRIGHTNESS = tudursvehiclemod$key(class_2943.field_13327);
    /** Whether the round burns as a flare now. */
    private static final class_2940<Boolean> LIT = tudursvehiclemod$key(class_2943.field_13323);
    private static final class_2940<Integer> ILLUMINATION_COLOR = tudursvehiclemod$key(class_2943.field_13327);
    private static final class_2940<Float> ILLUMINATION_RADIUS = tudursvehiclemod$key(class_2943.field_13320);
    private static final class_2940<Float> ILLUMINATION_STRENGTH = tudursvehiclemod$key(class_2943.field_13320);
    /**
     * -1 by default, so getLaunchPoint falls back to the current position for rounds not made by
     * fire.
     */
    private static final class_2940<Integer> LAUNCH_VEHICLE_ID = tudursvehiclemod$key(class_2943.field_13327);
    /**
     * Muzzle position in world coordinates when fired.
     */
    private static final class_2940<Float> LAUNCH_X = tudursvehiclemod$key(class_2943.field_13320);
    private static final class_2940<Float> LAUNCH_Y = tudursvehiclemod$key(class_2943.field_13320);
    private static final class_2940<Float> LAUNCH_Z = tudursvehiclemod$key(class_2943.field_13320);
    /**
     * The muzzle in the vehicle's local frame, set in fire through the conjugate of the body
     * orientation.
     */
    private static final class_2940<Float> LAUNCH_OFFSET_X = tudursvehiclemod$key(class_2943.field_13320);
    private static final class_2940<Float> LAUNCH_OFFSET_Y = tudursvehiclemod$key(class_2943.field_13320);
    private static final class_2940<Float> LAUNCH_OFFSET_Z = tudursvehiclemod$key(class_2943.field_13320);

    /** Render-side launch compensation, captured on the first draw (null until then). */
    public class_243 tudursvehiclemod$launchCompensation;
    public float tudursvehiclemod$launchCompensationAge;

    /**
     * Key for WeaponStatsLoader; it is saved so that loading can reapply the stats.
     */
    private String weaponName = "";
    /**
     * This round's place in its weapon's firing sequence; effects.isTracerShot uses it to decide
     * whether the round is a tracer.
     */
    private int shotIndex;
    /**
     * Damage dealt to an entity hit; 0 when the weapon's stats are unknown.
     */
    private float damage;
    /** The weapon's multiplier on the chances of inflicting status effects. */
    private float statusEffectChance = 1.0F;
    /**
     * Blast power; 0 or below means a burst only removes the round.
     */
    private float explosionPower;
    private boolean explosionFire;
    /** Ticks of flight after which the round bursts; -1 for no fuse. */
    private int fuseTicks = -1;
    /** Ticks of flight after which the round is dropped when nothing else ended it. */
    private int lifeTicks = 1_200;
    /**
     * Counts server ticks since firing, flare ticks included; compared with igniteTicks, fuseTicks
     * and lifeTicks, and saved.
     */
    private int flightTicks;

    /** Ticks of flight after which an illuminating round opens as a flare; -1 for none. */
    private int igniteTicks = -1;
    /**
     * Copied into flareTicksLeft when the flare opens.
     */
    private int flareDurationTicks;
    /**
     * -1 while the round is not lit; loading treats any value of 0 or more as a burning flare.
     */
    private int flareTicksLeft = -1;
    /**
     * Constant sink speed per tick once the flare opens.
     */
    private float flareFallSpeed;
    /**
     * Divided by 15 to give the ILLUMINATION_STRENGTH written while lit.
     */
    private int illuminationBrightness;

    /**
     * Shooter's UUID; null when the weapon has no seat or the seat was empty. The shooter is never
     * hit.
     */
    private UUID ownerUuid;
    /**
     * Firing vehicle's UUID; the vehicle and its crew are never hit, and it takes the damage
     * credit when no shooter is found.
     */
    private UUID launchVehicleUuid;

    public VehicleProjectileEntity(class_1299<? extends VehicleProjectileEntity> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Fires one round of the weapon from the vehicle: a model round when the weapon's stats name
     * a bullet model, otherwise a plain one. The shooter is the occupant of the weapon's seat.
     */
    public static VehicleProjectileEntity tudursvehiclemod$fire(AbstractVehicleEntity vehicle, WeaponDefinition weapon,
            int shotIndex, class_243 muzzle, class_243 velocity) {
        class_1937 world = vehicle.method_73183();
        WeaponStats stats = WeaponStatsLoader.get(weapon.weaponName());
        // Stats are looked up by weapon name; an unknown weapon (null stats) gets a plain round.
        VehicleProjectileEntity round = stats != null && stats.bulletModel().isPresent()
                ? new VehicleModelProjectileEntity(ModEntityTypes.VEHICLE_MODEL_PROJECTILE, world)
                : new VehicleProjectileEntity(ModEntityTypes.VEHICLE_PROJECTILE, world);
        // A negative seat index means no shooter, so only the vehicle is recorded.
        class_1297 shooter = weapon.seatIndex() >= 0 ? vehicle.tudursvehiclemod$getSeatOccupant(weapon.seatIndex()) : null;
        round.weaponName = weapon.weaponName();
        round.shotIndex = shotIndex;
        round.method_5841().method_12778(GRAVITY, weapon.gravity());
        // Any negative fuse value is stored as -1.
        round.fuseTicks = weapon.timeFuseTicks() >= 0 ? weapon.timeFuseTicks() : -1;
        // Long enough to climb and fall back to the firing height, at least a minute.
        round.lifeTicks = Ballistics.levelReturnTickCap(velocity.field_1351, weapon.gravity());
        round.ownerUuid = shooter != null ? shooter.method_5667() : null;
        round.launchVehicleUuid = vehicle.method_5667();
        round.method_5841().method_12778(LAUNCH_VEHICLE_ID, vehicle.method_5628());
        round.method_5841().method_12778(LAUNCH_X, (float) muzzle.field_1352);
        round.method_5841().method_12778(LAUNCH_Y, (float) muzzle.field_1351);
        round.method_5841().method_12778(LAUNCH_Z, (float) muzzle.field_1350);
        // The muzzle in the vehicle's own frame, so renderers can follow the moving vehicle.
        class_243 relative = muzzle.method_1020(vehicle.method_73189());
        // The conjugate undoes the body rotation, so the offset is expressed along the hull's own
        // axes.
        Vector3f offset = vehicle.tudursvehiclemod$getBodyOrientation().conjugate()
                .transform(new Vector3f((float) relative.field_1352, (float) relative.field_1351, (float) relative.field_1350));
        round.method_5841().method_12778(LAUNCH_OFFSET_X, offset.x);
        round.method_5841().method_12778(LAUNCH_OFFSET_Y, offset.y);
        round.method_5841().method_12778(LAUNCH_OFFSET_Z, offset.z);
        // Stats come after shotIndex is set, because the tracer choice reads it.
        round.tudursvehiclemod$applyStats(stats);
        round.method_33574(muzzle);
        round.method_18799(velocity);
        // Facing is set from the launch velocity, so the first frame already points along the
        // path.
        round.tudursvehiclemod$faceVelocity(velocity);
        round.method_22862();
        // Everything clients draw is set before the round is added to the world.
        world.method_8649(round);
        return round;
    }

    /** Takes damage, blast and effects from the weapon's stats (none when the weapon is unknown). */
    protected void tudursvehiclemod$applyStats(WeaponStats stats) {
        // Null stats fall back to WeaponEffects.NONE with zero damage and no blast, so the round
        // still flies but a hit deals 0 damage and never explodes.
        WeaponEffects effects = stats != null ? stats.effects() : WeaponEffects.NONE;
        damage = stats != null ? stats.damage() : 0.0F;
        statusEffectChance = effects.statusEffectChance();
        explosionPower = stats != null ? stats.explosionPower() : 0.0F;
        explosionFire = stats != null && stats.explosionFire();
        // A non-tracer gets colour and brightness 0.
        boolean tracer = effects.isTracerShot(shotIndex);
        method_5841().method_12778(TRACER_COLOR, tracer ? effects.tracerColor() : 0);
        method_5841().method_12778(TRACER_BRIGHTNESS, tracer ? effects.tracerBrightness() : 0);
        // -1 means the round never opens as a flare; the radius below is -1 then too.
        igniteTicks = effects.illuminationTicks();
        flareDurationTicks = effects.illuminationDurationTicks();
        flareFallSpeed = effects.illuminationFallSpeed();
        method_5841().method_12778(ILLUMINATION_COLOR, effects.illuminationColor());
        illuminationBrightness = effects.illuminationBrightness();
        // A negative radius marks a round that never illuminates.
        method_5841().method_12778(ILLUMINATION_RADIUS, igniteTicks >= 0 ? effects.illuminationRadius() : -1.0F);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Clients return early, so flightTicks and every other counter advance only on the server.
        if (!(method_73183() instanceof class_3218 world)) {
            // Clients only carry the round along; hits and fuses are the server's.
            class_243 velocity = tudursvehiclemod$isLit() ? method_18798() : Ballistics.step(method_18798(), tudursvehiclemod$gravity());
            method_18799(velocity);
            method_33574(method_73189().method_1019(velocity));
            if (!tudursvehiclemod$isLit()) {
                tudursvehiclemod$faceVelocity(velocity);
            }
            return;
        }
        // Counted first, so the first server tick is flight tick 1 and a fuse of 1 bursts then.
        flightTicks++;
        if (tudursvehiclemod$isLit()) {
            tudursvehiclemod$tickFlare(world);
        } else {
            tudursvehiclemod$fly(world);
            // A hit in fly already removed the round, so no ignition, fuse or chunk forcing
            // follows.
            if (method_31481()) {
                return;
            }
            // Order matters: ignition wins over the fuse, and the fuse wins over expiry. With
            // igniteTicks and fuseTicks both 40, the round lights at tick 40 and later ticks go to
            // tickFlare, so it never bursts.
            if (igniteTicks >= 0 && flightTicks >= igniteTicks) {
                tudursvehiclemod$ignite();
            } else if (fuseTicks >= 0 && flightTicks >= fuseTicks) {
                tudursvehiclemod$burst(world, method_73189());
            } else if (flightTicks >= lifeTicks || method_23318() < world.method_31607() - 64) {
                method_31472();
            }
        }
        // Forcing is skipped on the tick of removal; the removal override releases the chunks.
        if (!method_31481()) {
            tudursvehiclemod$keepChunksForced(world);
        }
    }

    /** One tick of ballistic flight, ending on the first entity or block on the path. */
    private void tudursvehiclemod$fly(class_3218 world) {
        class_243 start = method_73189();
        // Gravity is applied first, so the tested path and the stored velocity use the same step.
        class_243 velocity = Ballistics.step(method_18798(), tudursvehiclemod$gravity());
        class_243 end = start.method_1019(velocity);
        class_3965 blockHit = world.method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        boolean hitBlock = blockHit.method_17783() == class_239.class_240.field_1332;
        // Only entities in front of the block can be hit.
        class_243 reach = hitBlock ? blockHit.method_17784() : end;
        // The new velocity and facing are stored before any hit, so a round that bursts still
        // carries them.
        method_18799(velocity);
        tudursvehiclemod$faceVelocity(velocity);

        class_1297 target = null;
        class_243 targetPoint = null;
        double nearest = Double.MAX_VALUE;
        // The search box spans start to reach and grows by 1, so entities reached only through
        // HIT_MARGIN are still found; each box is then grown by HIT_MARGIN and clipped against the
        // segment.
        class_238 area = new class_238(
                Math.min(start.field_1352, reach.field_1352), Math.min(start.field_1351, reach.field_1351),
                Math.min(start.field_1350, reach.field_1350), Math.max(start.field_1352, reach.field_1352),
                Math.max(start.field_1351, reach.field_1351), Math.max(start.field_1350, reach.field_1350))
                .method_1014(1.0);
        List<class_1297> candidates = world.method_8390(class_1297.class, area, this::tudursvehiclemod$canHit);
        for (class_1297 candidate : candidates) {
            class_243 point = candidate.method_5829().method_1014(HIT_MARGIN).method_992(start, reach).orElse(null);
            // Squared distances from start pick the first box along the path: with targets at 2
            // and 5 blocks, the one at 2 is hit.
            if (point != null && point.method_1025(start) < nearest) {
                nearest = point.method_1025(start);
                target = candidate;
                targetPoint = point;
            }
        }
        if (target != null) {
            method_33574(targetPoint);
            class_1297 attacker = tudursvehiclemod$getOwner(world);
            // Damage is credited to the shooter or, when none is found, to the launch vehicle.
            class_1282 source = method_48923().method_48811(this, attacker != null ? attacker : tudursvehiclemod$getLaunchVehicle(world));
            DamageScaling.hitEntity(world, target, source, damage, this);
            // A hit entity also bursts the round, so explosive rounds explode at the contact
            // point.
            tudursvehiclemod$burst(world, targetPoint);
        } else if (hitBlock) {
            method_33574(reach);
            tudursvehiclemod$burst(world, reach);
        } else {
            // Nothing hit: the round moves the full step.
            method_33574(end);
        }
    }

    /** Living entities and vehicles, except spectators and the shooter's own vehicle and crew. */
    private boolean tudursvehiclemod$canHit(class_1297 entity) {
        if (entity == this || !entity.method_5805()
                || !(entity instanceof class_1309 || entity instanceof AbstractVehicleEntity)
                || entity instanceof class_1657 player && player.method_7325()) {
            return false;
        }
        // Matched by UUID, so the exclusion holds even after a reload, when only the saved UUIDs
        // remain.
        if (ownerUuid != null && ownerUuid.equals(entity.method_5667())) {
            return false;
        }
        // Compares the UUID of the candidate's method_5668() entity, so the firing vehicle and its
        // crew are skipped; with no launch vehicle every remaining candidate can be hit.
        return launchVehicleUuid == null || !launchVehicleUuid.equals(entity.method_5668().method_5667());
    }

    /**
     * Ends the round where it is: an explosive round explodes, with block damage only while no
     * listener of {@link VehicleProjectileEvents#ALLOW_BLOCK_DAMAGE} vetoes it.
     */
    private void tudursvehiclemod$burst(class_3218 world, class_243 at) {
        if (explosionPower > 0.0F) {
            // Asked on every explosive burst; the answer also decides whether the blast starts
            // fire.
            boolean blockDamage = VehicleProjectileEvents.ALLOW_BLOCK_DAMAGE.invoker().allowBlockDamage(this);
            // Without block damage fire is off too, and the other explosion mode is passed.
            DamageScaling.explode(world, this, at.field_1352, at.field_1351, at.field_1350, explosionPower,
                    explosionFire && blockDamage,
                    blockDamage ? class_1937.class_7867.field_40891 : class_1937.class_7867.field_40888);
        }
        // Every burst removes the round, explosive or not.
        method_31472();
    }

    /** Opens the flare: the round loses most of its speed and starts sinking. */
    private void tudursvehiclemod$ignite() {
        class_243 velocity = method_18798();
        flareTicksLeft = flareDurationTicks;
        method_5841().method_12778(LIT, true);
        // Example: a horizontal speed of 3.0 opens at 0.6, and FLARE_DRAG in tickFlare then leaves
        // 0.54, then 0.486; the vertical speed becomes a constant -flareFallSpeed.
        method_18799(new class_243(velocity.field_1352 * FLARE_OPEN_SPEED, -flareFallSpeed, velocity.field_1350 * FLARE_OPEN_SPEED));
        field_6037 = true;
        // Strength is set at once, so the flare gives light on its first lit tick.
        tudursvehiclemod$updateFlareStrength();
    }

    private void tudursvehiclemod$tickFlare(class_3218 world) {
        // Decremented first: with flareDurationTicks 100 the flare burns 100 ticks and is removed
        // on the 101st.
        flareTicksLeft--;
        if (flareTicksLeft < 0) {
            method_31472();
            return;
        }
        class_243 velocity = method_18798();
        // Only the horizontal speed decays; the fall speed stays constant.
        velocity = new class_243(velocity.field_1352 * FLARE_DRAG, velocity.field_1351, velocity.field_1350 * FLARE_DRAG);
        class_243 start = method_73189();
        class_243 end = start.method_1019(velocity);
        class_3965 blockHit = world.method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (blockHit.method_17783() == class_239.class_240.field_1332) {
            // A landed flare burns on where it lies.
            method_33574(blockHit.method_17784());
            // With zero velocity, later ticks cast a zero-length ray and the flare stays where it
            // lies until it burns out.
            method_18799(class_243.field_1353);
        } else {
            method_33574(end);
            method_18799(velocity);
        }
        tudursvehiclemod$updateFlareStrength();
    }

    private void tudursvehiclemod$updateFlareStrength() {
        // Full strength until the last FLARE_FADE_TICKS ticks, then linear: flareTicksLeft 19
        // gives (19 + 1) / 40 = 0.5, so brightness 15 yields strength 0.5.
        float fade = Math.min(1.0F, (flareTicksLeft + 1) / (float) FLARE_FADE_TICKS);
        method_5841().method_12778(ILLUMINATION_STRENGTH, illuminationBrightness / 15.0F * fade);
    }

    private boolean tudursvehiclemod$isLit() {
        return method_5841().method_12789(LIT);
    }

    private double tudursvehiclemod$gravity() {
        return method_5841().method_12789(GRAVITY);
    }

    /** Forces the chunk the round is in and the one its next step reaches. */
    private void tudursvehiclemod$keepChunksForced(class_3218 world) {
        class_243 pos = method_73189();
        class_243 ahead = pos.method_1019(method_18798());
        Set<class_1923> chunks = new HashSet<>();
        // Chunk coordinates are floored block coordinates shifted right by 4; the set drops the
        // duplicate when both points share a chunk.
        chunks.add(new class_1923((int) Math.floor(pos.field_1352) >> 4, (int) Math.floor(pos.field_1350) >> 4));
        chunks.add(new class_1923((int) Math.floor(ahead.field_1352) >> 4, (int) Math.floor(ahead.field_1350) >> 4));
        // The tracker gets the whole current set every tick.
        ProjectileChunkLoadTracker.update(this, world, chunks);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
        if (method_73183() instanceof class_3218 world) {
            // Releases the forced chunks on removal; client copies force nothing, so they have
            // nothing to release.
            ProjectileChunkLoadTracker.remove(this, world);
        }
    }

    private void tudursvehiclemod$faceVelocity(class_243 velocity) {
        // Same convention as vanilla projectiles and the far proxies.
        if (velocity.method_1027() > 1.0E-8) {
            // Yaw is atan2(x, z) and pitch is the vertical speed over the horizontal length, in
            // degrees: velocity (1, 1, 0) gives yaw 90 and pitch 45.
            method_36456((float) Math.toDegrees(Math.atan2(velocity.field_1352, velocity.field_1350)));
            method_36457((float) Math.toDegrees(Math.atan2(velocity.field_1351, velocity.method_37267())));
        }
    }

    private class_1297 tudursvehiclemod$getOwner(class_3218 world) {
        // Looked up in the world each time, so a shooter who is gone gives null.
        return ownerUuid != null ? world.method_14190(ownerUuid) : null;
    }

    private class_1297 tudursvehiclemod$getLaunchVehicle(class_3218 world) {
        return launchVehicleUuid != null ? world.method_14190(launchVehicleUuid) : null;
    }

    @Override
    protected double method_7490() {
        // Zero while lit, matching the flare's constant fall; otherwise the tracked weapon
        // gravity.
        return tudursvehiclemod$isLit() ? 0.0 : tudursvehiclemod$gravity();
    }

    public float tudursvehiclemod$getStatusEffectChance() {
        return statusEffectChance;
    }

    /** ARGB tracer colour; 0 for a round that is no tracer. */
    public int tudursvehiclemod$getTracerColor() {
        return method_5841().method_12789(TRACER_COLOR);
    }

    protected void tudursvehiclemod$setTracerColor(int color) {
        method_5841().method_12778(TRACER_COLOR, color);
    }

    /** Block light (0-15) a tracer gives off around itself. */
    public int tudursvehiclemod$getTracerBrightness() {
        return method_5841().method_12789(TRACER_BRIGHTNESS);
    }

    public int tudursvehiclemod$getIlluminationColor() {
        return method_5841().method_12789(ILLUMINATION_COLOR);
    }

    /** Current flare strength (brightness share times fade); 0 while the round is no lit flare. */
    public float tudursvehiclemod$getIlluminationStrength() {
        // The stored strength is ignored until the round is lit.
        return tudursvehiclemod$isLit() ? method_5841().method_12789(ILLUMINATION_STRENGTH) : 0.0F;
    }

    public float tudursvehiclemod$getIlluminationRadius() {
        // Clamped, so rounds marked with -1 report 0.
        return Math.max(0.0F, method_5841().method_12789(ILLUMINATION_RADIUS));
    }

    /** Whether this is an illuminating round (a flare now or later). */
    public boolean tudursvehiclemod$isIlluminating() {
        return method_5841().method_12789(ILLUMINATION_RADIUS) >= 0.0F;
    }

    /** Where the round left the muzzle (its own position when it was not fired by a vehicle). */
    public class_243 tudursvehiclemod$getLaunchPoint() {
        // A launch vehicle id of -1, the default, means no launch data was set.
        return tudursvehiclemod$getLaunchVehicleId() >= 0
                ? new class_243(method_5841().method_12789(LAUNCH_X), method_5841().method_12789(LAUNCH_Y), method_5841().method_12789(LAUNCH_Z))
                : method_73189();
    }

    /** Entity id of the firing vehicle; -1 when unknown. */
    public int tudursvehiclemod$getLaunchVehicleId() {
        return method_5841().method_12789(LAUNCH_VEHICLE_ID);
    }

    /** The muzzle in the firing vehicle's local frame. */
    public Vector3fc tudursvehiclemod$getLaunchOffset() {
        return new Vector3f(method_5841().method_12789(LAUNCH_OFFSET_X), method_5841().method_12789(LAUNCH_OFFSET_Y),
                method_5841().method_12789(LAUNCH_OFFSET_Z));
    }

    @Override
    public class_1799 method_7495() {
        // The round is drawn by its glow (and model rounds by their model), not as an item.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Rounds in flight cannot be shot down.
        return false;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Defaults describe an inert round: no gravity, no tracer, never illuminating (radius -1)
        // and no launch vehicle (-1).
        builder.method_56912(GRAVITY, 0.0F);
        builder.method_56912(TRACER_COLOR, 0);
        builder.method_56912(TRACER_BRIGHTNESS, 0);
        builder.method_56912(LIT, false);
        builder.method_56912(ILLUMINATION_COLOR, 0);
        builder.method_56912(ILLUMINATION_RADIUS, -1.0F);
        builder.method_56912(ILLUMINATION_STRENGTH, 0.0F);
        builder.method_56912(LAUNCH_VEHICLE_ID, -1);
        builder.method_56912(LAUNCH_X, 0.0F);
        builder.method_56912(LAUNCH_Y, 0.0F);
        builder.method_56912(LAUNCH_Z, 0.0F);
        builder.method_56912(LAUNCH_OFFSET_X, 0.0F);
        builder.method_56912(LAUNCH_OFFSET_Y, 0.0F);
        builder.method_56912(LAUNCH_OFFSET_Z, 0.0F);
    }

    private static <T> class_2940<T> tudursvehiclemod$key(class_2941<T> handler) {
        // All keys share this class as owner, so subclasses register theirs after these.
        return class_2945.method_12791(VehicleProjectileEntity.class, handler);
    }

    @Override
    protected void method_5652(class_11372 view) {
        // Only the weapon name, counters, gravity and UUIDs are saved; damage, effects and
        // appearance are rebuilt from the stats on load.
        view.method_71469("Weapon", weaponName);
        view.method_71465("Shot", shotIndex);
        view.method_71464("Gravity", (float) tudursvehiclemod$gravity());
        view.method_71465("Fuse", fuseTicks);
        view.method_71465("Life", lifeTicks);
        view.method_71465("Flight", flightTicks);
        view.method_71465("Flare", flareTicksLeft);
        // A missing owner or vehicle is saved as empty text, which loading turns back into null.
        view.method_71469("Owner", ownerUuid != null ? ownerUuid.toString() : "");
        view.method_71469("Vehicle", launchVehicleUuid != null ? launchVehicleUuid.toString() : "");
    }

    @Override
    protected void method_5749(class_11368 view) {
        weaponName = view.method_71428("Weapon", "");
        shotIndex = view.method_71424("Shot", 0);
        // Gravity is restored from the save rather than from the stats.
        method_5841().method_12778(GRAVITY, view.method_71423("Gravity", 0.0F));
        fuseTicks = view.method_71424("Fuse", -1);
        lifeTicks = view.method_71424("Life", 1_200);
        flightTicks = view.method_71424("Flight", 0);
        flareTicksLeft = view.method_71424("Flare", -1);
        // The lit state is derived from the saved flare counter instead of being saved itself.
        method_5841().method_12778(LIT, flareTicksLeft >= 0);
        ownerUuid = tudursvehiclemod$uuid(view.method_71428("Owner", ""));
        launchVehicleUuid = tudursvehiclemod$uuid(view.method_71428("Vehicle", ""));
        // Applied after shotIndex is loaded, so the tracer choice matches; it also resets damage,
        // igniteTicks and the illumination fields from the current stats.
        tudursvehiclemod$applyStats(WeaponStatsLoader.get(weaponName));
        if (tudursvehiclemod$isLit()) {
            // Restores the light level of a flare that was burning when saved.
            tudursvehiclemod$updateFlareStrength();
        }
    }

    private static UUID tudursvehiclemod$uuid(String text) {
        try {
            // Empty or malformed text gives null, so a damaged save loses only the owner or
            // vehicle link.
            return text.isEmpty() ? null : UUID.fromString(text);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }
}
