package com.example.tudursvehiclemod.entity;

import com.example.tudursvehiclemod.VehicleModServerConfig;

import java.util.Optional;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1922;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3610;
import net.minecraft.class_5361;
import net.minecraft.class_5362;
import net.minecraft.class_8103;

/**
 * Turns the server config's damage multipliers into behaviour:
 * <ul>
 *   <li>{@code weaponDamageMultiplier} scales direct-hit damage;</li>
 *   <li>{@code explosionBlastMultiplier} scales the damage a blast deals to entities;</li>
 *   <li>{@code explosionBlockMultiplier} at zero stops blasts from breaking blocks
 *       and setting fire, and is carried on the calculator for {@link #blockScaleOf}.</li>
 * </ul>
 * Non-finite or non-positive multipliers count as zero.
 */
public final class DamageScaling {
    private DamageScaling() {
    }

    public static float weaponDamage() {
        return nonNegative(VehicleModServerConfig.get().weaponDamageMultiplier);
    }

    public static float explosionBlast() {
        return nonNegative(VehicleModServerConfig.get().explosionBlastMultiplier);
    }

    public static float explosionBlock() {
        return nonNegative(VehicleModServerConfig.get().explosionBlockMultiplier);
    }

    private static float nonNegative(double value) {
        // NaN, infinities and negatives all become 0, so no NaN or negative factor reaches damage.
        return Double.isFinite(value) && value > 0 ? (float) value : 0f;
    }

    /** The damage a direct hit deals, after the config multiplier. */
    public static float scaleWeaponDamage(float base) {
        return base * weaponDamage();
    }

    /**
     * Apply a weapon hit, honouring the multiplier. Returns whether the entity was
     * damaged; when the multiplier zeroes a positive damage, a living target is only
     * knocked back by a non-explosion projectile.
     */
    public static boolean hitEntity(class_3218 level, class_1297 entity, class_1282 source,
                                    float baseDamage, class_1297 projectile) {
        float damage = baseDamage * weaponDamage();
        // Only a positive base zeroed by the multiplier skips the damage call. A base of zero or
        // less still goes to the target.
        if (damage > 0.0F || baseDamage <= 0.0F) {
            return entity.method_64397(level, source, damage);
        }

        // Scaled to nothing: push instead of hurting.
        if (entity instanceof class_1309 living
                && projectile != null && !source.method_48789(class_8103.field_45065)) {
            knockBackOnly(living, projectile);
        }
        return false;
    }

    /**
     * Push a living target away from {@code projectile} without touching its health.
     * The direction is the projectile's horizontal velocity where it has one,
     * otherwise the vector from it to the target.
     */
    public static void knockBackOnly(class_1309 entity, class_1297 projectile) {
        class_243 velocity = projectile.method_18798();
        double dx = velocity.field_1352;
        double dz = velocity.field_1350;
        if (dx * dx + dz * dz < 1.0E-8) {
            dx = entity.method_23317() - projectile.method_23317();
            dz = entity.method_23321() - projectile.method_23321();
        }
        // The projectile sits horizontally on the target and has no horizontal speed, so there is
        // no direction and nothing is pushed.
        if (dx * dx + dz * dz < 1.0E-8) {
            return;
        }
        entity.method_6005(0.4, -dx, -dz);
        entity.field_6037 = true;
    }

    /**
     * Detonate with entity damage and block damage scaled separately. With the block
     * multiplier at zero, the blast breaks no blocks and sets no fire.
     */
    public static void explode(class_1937 level, class_1297 source, double x, double y, double z,
                               float power, boolean fire, class_1937.class_7867 interaction) {
        float blockScale = explosionBlock();
        // nonNegative never returns a negative, so this fires exactly at zero.
        if (blockScale <= 0.0F) {
            // No block damage: no fire and no block interaction.
            fire = false;
            // The caller's interaction is overridden whenever the block factor is zero.
            interaction = class_1937.class_7867.field_40888;
        }
        // The blast factor is passed even at zero; the calculator then skips entity damage
        // entirely.
        level.method_55117(source, null,
                new Calculator(source, explosionBlast(), blockScale),
                x, y, z, power, fire, interaction);
    }

    /** The block factor {@link #explode} set, or 1 for any other calculator. */
    public static float blockScaleOf(class_5362 calculator) {
        // Explosions not started by explode report 1, which means unscaled.
        return calculator instanceof Calculator vmc ? vmc.blockScale : 1.0F;
    }

    /**
     * Delegates to the vanilla calculator for the source (or the default one when
     * there is no source), scaling entity damage by the blast factor and skipping
     * entity damage entirely when it is zero.
     */
    public static final class Calculator extends class_5362 {
        private final class_5362 base;
        private final float blastScale;
        private final float blockScale;

        public Calculator(class_1297 source, float blastScale, float blockScale) {
            // A null source falls back to the default calculator.
            this.base = source != null ? new class_5361(source) : new class_5362();
            this.blastScale = blastScale;
            this.blockScale = blockScale;
        }

        @Override
        public Optional<Float> method_29555(class_1927 explosion, class_1922 level, class_2338 pos,
                                            class_2680 state, class_3610 fluid) {
            return base.method_29555(explosion, level, pos, state, fluid);
        }

        @Override
        public boolean method_29554(class_1927 explosion, class_1922 level, class_2338 pos,
                                    class_2680 state, float power) {
            return base.method_29554(explosion, level, pos, state, power);
        }

        @Override
        public boolean method_55504(class_1927 explosion, class_1297 entity) {
            // With a zero factor the base calculator is not asked at all.
            return blastScale > 0.0F && base.method_55504(explosion, entity);
        }

        @Override
        public float method_55115(class_1927 explosion, class_1297 entity, float exposure) {
            // Scaled after the base result. Example: 10 * 0.5 = 5.
            return base.method_55115(explosion, entity, exposure) * blastScale;
        }

        @Override
        public float method_57007(class_1297 entity) {
            return base.method_57007(entity);
        }
    }
}
