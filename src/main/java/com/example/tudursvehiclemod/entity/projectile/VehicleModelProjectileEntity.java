/*
 * Extends the vehicle round with a bullet model, texture, scale and ARGB tint, all held in tracked
 * data so client copies receive them. The parent applies stats both when firing and when loading,
 * and this override adds the model fields on top. The getters turn the stored text back into
 * identifiers, with empty text meaning none. While alive on the server the round is marked with
 * FarVehicleSync every tick, and removal makes FarVehicleSync forget it.
 */
package com.example.tudursvehiclemod.entity.projectile;

import com.example.tudursvehiclemod.asset.WeaponStats;
import com.example.tudursvehiclemod.entity.FarVehicleSync;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/**
 * A vehicle round drawn with its weapon's bullet model. While it ticks on the server it is
 * offered to far sync, so players beyond tracking range still see it.
 */
public class VehicleModelProjectileEntity extends VehicleProjectileEntity {
    // Tracked, so the client draws the round's model: ids as text, "" for none.
    private static final class_2940<String> BULLET_MODEL = class_2945.method_12791(VehicleModelProjectileEntity.class, class_2943.field_13326);
    private static final class_2940<String> BULLET_TEXTURE = class_2945.method_12791(VehicleModelProjectileEntity.class, class_2943.field_13326);
    /**
     * Model scale; stays 1.0 until stats set it.
     */
    private static final class_2940<Float> BULLET_SCALE = class_2945.method_12791(VehicleModelProjectileEntity.class, class_2943.field_13320);
    /** ARGB tint of the model; opaque white leaves it untouched. */
    private static final class_2940<Integer> BULLET_COLOR = class_2945.method_12791(VehicleModelProjectileEntity.class, class_2943.field_13327);

    public VehicleModelProjectileEntity(class_1299<? extends VehicleModelProjectileEntity> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void tudursvehiclemod$applyStats(WeaponStats stats) {
        super.tudursvehiclemod$applyStats(stats);
        // Without a bullet model the appearance keeps its defaults: empty model and texture, scale
        // 1.
        if (stats != null && stats.bulletModel().isPresent()) {
            // A missing texture is passed as null and stored as empty text.
            tudursvehiclemod$setBulletAppearance(stats.bulletModel().get(), stats.bulletTexture().orElse(null),
                    stats.bulletScale());
        }
        // Tracer rounds take their tracer colour on the model too.
        int tracer = tudursvehiclemod$getTracerColor();
        // Runs after super, so the tracer colour chosen there for this shotIndex is already set. A
        // tracer coloured 0xFFFF0000 is tinted that red; a non-tracer gets UNTINTED and a tracer
        // colour of 0.
        tudursvehiclemod$setBulletColors(tracer != 0 ? tracer : UNTINTED, tracer);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Empty model and texture text read back as null, so a fresh round draws no model until
        // appearance is set.
        builder.method_56912(BULLET_MODEL, "");
        builder.method_56912(BULLET_TEXTURE, "");
        builder.method_56912(BULLET_SCALE, 1.0F);
        builder.method_56912(BULLET_COLOR, UNTINTED);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Only live server copies are marked, and marking repeats every tick, so a removed round
        // is never marked again after forgetProjectile.
        if (!method_31481() && method_73183() instanceof class_3218) {
            FarVehicleSync.markProjectileTicking(this);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
        // Runs after the parent's removal handling, on every removal path.
        FarVehicleSync.forgetProjectile(this);
    }

    /** Model id, or null when the round has none. */
    public class_2960 getBulletModel() {
        return tudursvehiclemod$id(BULLET_MODEL);
    }

    /** Texture id, or null to use the model's own. */
    public class_2960 getBulletTexture() {
        return tudursvehiclemod$id(BULLET_TEXTURE);
    }

    public float getBulletScale() {
        return method_5841().method_12789(BULLET_SCALE);
    }

    public int tudursvehiclemod$getBulletColor() {
        return method_5841().method_12789(BULLET_COLOR);
    }

    public void tudursvehiclemod$setBulletAppearance(class_2960 model, class_2960 texture, float scale) {
        // Null ids are stored as empty text, which tudursvehiclemod$id turns back into null.
        method_5841().method_12778(BULLET_MODEL, model != null ? model.toString() : "");
        method_5841().method_12778(BULLET_TEXTURE, texture != null ? texture.toString() : "");
        method_5841().method_12778(BULLET_SCALE, scale);
    }

    /** Sets the model's tint and the tracer colour of the round (0 for no tracer). */
    public void tudursvehiclemod$setBulletColors(int bulletColor, int tracerColor) {
        method_5841().method_12778(BULLET_COLOR, bulletColor);
        // The tracer colour goes through the parent's tracked key, so tracer rendering and the
        // model tint stay consistent.
        tudursvehiclemod$setTracerColor(tracerColor);
    }

    private class_2960 tudursvehiclemod$id(class_2940<String> key) {
        String id = method_5841().method_12789(key);
        // Empty text reads back as null, never as an identifier.
        return id.isEmpty() ? null : class_2960.method_12829(id);
    }
}
