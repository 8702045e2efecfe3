package com.example.tudursvehiclemod.asset;

import java.util.Optional;

import net.minecraft.class_2960;

/**
 * Global stats of a weapon, read from {@code assets/<ns>/weapons/<name>.json} of an addon.
 *
 * @param name           weapon name (the file name).
 * @param damage         damage of a direct hit.
 * @param explosionPower blast power on impact, 0 for none.
 * @param explosionFire  whether the blast sets fires.
 * @param effects        tracer, illumination and status effect settings.
 * @param bulletModel    OBJ model drawn for the round instead of an item, if any.
 * @param bulletTexture  texture of that model.
 * @param bulletScale    scale of that model.
 */
public record WeaponStats(String name, float damage, float explosionPower, boolean explosionFire,
                          WeaponEffects effects, Optional<class_2960> bulletModel,
                          Optional<class_2960> bulletTexture, float bulletScale) {}
