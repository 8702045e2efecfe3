/*
 * Collects light sources from the vehicle rounds in the client world and caches the list. The list
 * is rebuilt at most every 50 ms, or when the world object changes. Each query walks the cached
 * list, skips rounds removed since the list was built, and applies flare or tracer falloff.
 * Sources never add together: the brightest single one wins, and the result is rounded and clamped
 * to 0-15. The config's searchLightMode decides whether the light on entities includes tracers.
 */
package com.example.tudursvehiclemod.client.render;

import com.example.tudursvehiclemod.client.VehicleModClient;
import com.example.tudursvehiclemod.client.VehicleModConfig;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Block light (0-15) that vehicle rounds cast in the client world: lit flares over their
 * illumination radius, and tracers over a few blocks like a torch. Light only ever adds to the
 * vanilla value (the mixins keep the brighter one).
 */
@Environment(EnvType.CLIENT)
public final class SearchLightIllumination {
    private SearchLightIllumination() {
    }

    /** The light sources are gathered again after this long, or when the world changes. */
    private static final long REFRESH_NANOS = 50_000_000L;

    /** One light: its round, position, reach in blocks, level at the centre, and linear (flare) or per-block (tracer) falloff. */
    private record Light(VehicleProjectileEntity round, double x, double y, double z, double radius, float level, boolean flare) {
    }

    /**
     * The three cache fields are only changed inside the synchronized sources(). The list is
     * immutable, so callers iterate it outside the lock.
     */
    private static class_638 cachedWorld;
    private static long cachedAt;
    private static List<Light> lights = List.of();

    /** Light on an entity at the position: flares, plus tracers in the dynamic light mode. */
    public static int getEntityLightLevelAt(class_243 pos) {
        VehicleModConfig config = VehicleModClient.getConfig();
        // Before the config exists, and in any mode other than dynamic_light, entities get flare
        // light only.
        return config != null && "dynamic_light".equals(config.searchLightMode)
                ? getLightLevelAt(pos)
                : getFlareLightLevelAt(pos);
    }

    /** Light from every round source at the position. */
    public static int getLightLevelAt(class_243 pos) {
        return level(pos, true);
    }

    /** Light from lit flares only. */
    public static int getFlareLightLevelAt(class_243 pos) {
        return level(pos, false);
    }

    private static int level(class_243 pos, boolean withTracers) {
        float best = 0.0F;
        for (Light light : sources()) {
            // A round gone since the last gathering gives no more light.
            if (!light.flare() && !withTracers || light.round().method_31481()) {
                continue;
            }
            double dx = pos.field_1352 - light.x();
            double dy = pos.field_1351 - light.y();
            double dz = pos.field_1350 - light.z();
            double distanceSq = dx * dx + dy * dy + dz * dz;
            // The test uses squared distances, so sources out of reach cost no square root; a
            // point exactly at the radius gets no light.
            if (distanceSq >= light.radius() * light.radius()) {
                continue;
            }
            double distance = Math.sqrt(distanceSq);
            // Flares fade linearly to nothing at their radius; tracers lose one level a block.
            float level = light.flare()
                    ? (float) (light.level() * (1.0 - distance / light.radius()))
                    : (float) (light.level() - distance);
            // For example, a level-15 flare with radius 20 at 5 blocks gives 15 × (1 - 0.25) =
            // 11.25, and a brightness-8 tracer at 3 blocks gives 8 - 3 = 5.
            best = Math.max(best, level);
        }
        // Math.round turns 11.25 into 11, and the min caps any tracer brighter than 15.
        return Math.max(0, Math.min(15, Math.round(best)));
    }

    /**
     * Synchronized so that checking, rebuilding and publishing the cache happen as one step.
     */
    private static synchronized List<Light> sources() {
        class_638 world = class_310.method_1551().field_1687;
        // Without a world the cache is cleared, so the next world is always scanned fresh.
        if (world == null) {
            cachedWorld = null;
            lights = List.of();
            return lights;
        }
        long now = System.nanoTime();
        // This compares identity, so a different world object forces a rebuild even inside the 50
        // ms window.
        if (world != cachedWorld || now - cachedAt > REFRESH_NANOS) {
            List<Light> found = new ArrayList<>();
            for (class_1297 entity : world.method_18112()) {
                if (!(entity instanceof VehicleProjectileEntity round) || round.method_31481()) {
                    continue;
                }
                class_243 at = round.method_73189();
                float strength = round.tudursvehiclemod$getIlluminationStrength();
                // A round that has both illumination and a tracer counts only as a flare. Its
                // level is 15 × strength, capped at 15, so a strength of 0.6 gives 9.
                if (strength > 0.0F && round.tudursvehiclemod$getIlluminationRadius() > 0.0F) {
                    found.add(new Light(round, at.field_1352, at.field_1351, at.field_1350,
                            round.tudursvehiclemod$getIlluminationRadius(), 15.0F * Math.min(1.0F, strength), true));
                } else if (round.tudursvehiclemod$getTracerColor() != 0 && round.tudursvehiclemod$getTracerBrightness() > 0) {
                    // Brightness serves as both level and radius: brightness 8 reaches 8 blocks
                    // and falls to 0 there.
                    int brightness = round.tudursvehiclemod$getTracerBrightness();
                    found.add(new Light(round, at.field_1352, at.field_1351, at.field_1350, brightness, brightness, false));
                }
            }
            cachedWorld = world;
            cachedAt = now;
            // The copy is immutable, so a list handed out earlier is unaffected by later rebuilds.
            lights = List.copyOf(found);
        }
        return lights;
    }
}
