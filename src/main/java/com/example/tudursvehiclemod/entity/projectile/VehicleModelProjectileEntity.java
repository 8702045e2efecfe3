package com.example.tudursvehiclemod.entity.projectile;

import com.example.tudursvehiclemod.asset.WeaponStats;
import com.example.tudursvehiclemod.entity.FarVehicleSync;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/**
 * A vehicle round drawn with its weapon's bullet model. While it ticks on the server it is
 * offered to far sync, so players beyond tracking range still see it.
 */
public class VehicleModelProjectileEntity extends VehicleProjectileEntity {
    private class_2960 bulletModel;
    private class_2960 bulletTexture;
    private float bulletScale = 1.0F;
    /** ARGB tint of the model; opaque white leaves it untouched. */
    private int bulletColor = UNTINTED;

    public VehicleModelProjectileEntity(class_1299<? extends VehicleModelProjectileEntity> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void tudursvehiclemod$applyStats(WeaponStats stats) {
        super.tudursvehiclemod$applyStats(stats);
        if (stats != null && stats.bulletModel().isPresent()) {
            tudursvehiclemod$setBulletAppearance(stats.bulletModel().get(), stats.bulletTexture().orElse(null),
                    stats.bulletScale());
        }
        // Tracer rounds take their tracer colour on the model too.
        int tracer = tudursvehiclemod$getTracerColor();
        tudursvehiclemod$setBulletColors(tracer != 0 ? tracer : UNTINTED, tracer);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_31481() && method_73183() instanceof class_3218) {
            FarVehicleSync.markProjectileTicking(this);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
        FarVehicleSync.forgetProjectile(this);
    }

    /** Model id, or null when the round has none. */
    public class_2960 getBulletModel() {
        return bulletModel;
    }

    /** Texture id, or null to use the model's own. */
    public class_2960 getBulletTexture() {
        return bulletTexture;
    }

    public float getBulletScale() {
        return bulletScale;
    }

    public int tudursvehiclemod$getBulletColor() {
        return bulletColor;
    }

    public void tudursvehiclemod$setBulletAppearance(class_2960 model, class_2960 texture, float scale) {
        this.bulletModel = model;
        this.bulletTexture = texture;
        this.bulletScale = scale;
    }

    /** Sets the model's tint and the tracer colour of the round (0 for no tracer). */
    public void tudursvehiclemod$setBulletColors(int bulletColor, int tracerColor) {
        this.bulletColor = bulletColor;
        tudursvehiclemod$setTracerColor(tracerColor);
    }
}
