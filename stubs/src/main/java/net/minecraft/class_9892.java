// Stand-in for Minecraft: ExplosionImpl (damages entities, then breaks the blocks its rays reach).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_9892 implements class_1927 {
    private final class_1937 world;
    private final class_1297 entity;
    private final class_1282 damageSource;
    private final class_5362 field_52627;
    private final class_243 pos;
    private final float field_52625;
    private final class_1927.class_4179 destructionType;
    private final class_5819 random = new class_5819();

    public class_9892(class_1937 world, class_1297 entity, class_1282 damageSource, class_5362 behavior, class_243 pos,
                      float power, boolean createFire, class_1927.class_4179 destructionType) {
        this.world = world;
        this.entity = entity;
        this.damageSource = damageSource != null ? damageSource : world.method_48963().method_48819(entity, entity);
        this.field_52627 = behavior != null ? behavior : entity != null ? new class_5361(entity) : new class_5362();
        this.pos = pos;
        this.field_52625 = power;
        this.destructionType = destructionType;
    }

    @Override
    public float method_55107() {
        return field_52625;
    }

    @Override
    public class_243 method_55109() {
        return pos;
    }

    /** Runs the explosion: entity damage first, then block destruction (unless blocks are kept). */
    public void method_55111() {
        if (field_52625 < 1.0E-5F) return;
        damageEntities();
        if (destructionType != class_1927.class_4179.field_18685) {
            for (class_2338 block : method_61740()) world.method_8652(block, class_2246.field_10124.method_9564(), 3);
        }
    }

    /** Blocks reached by the 16x16x16 rays before their strength runs out. */
    private List<class_2338> method_61740() {
        Set<class_2338> found = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
            if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
            double dx = i / 15.0 * 2.0 - 1.0, dy = j / 15.0 * 2.0 - 1.0, dz = k / 15.0 * 2.0 - 1.0;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= len;
            dy /= len;
            dz /= len;
            float strength = this.field_52625 * (0.7F + (float) random.method_43058() * 0.6F);
            double x = pos.field_1352, y = pos.field_1351, z = pos.field_1350;
            for (; strength > 0.0F; strength -= 0.22500001F) {
                class_2338 block = new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
                if (world.method_31601(block.method_10264())) break;
                class_2680 state = world.method_8320(block);
                class_3610 fluid = world.method_8316(block);
                var resistance = field_52627.method_29555(this, world, block, state, fluid);
                if (resistance.isPresent()) strength -= (resistance.get() + 0.3F) * 0.3F;
                if (strength > 0.0F && !state.method_26215() && field_52627.method_29554(this, world, block, state, strength)) found.add(block);
                x += dx * 0.3;
                y += dy * 0.3;
                z += dz * 0.3;
            }
        }
        return new ArrayList<>(found);
    }

    private void damageEntities() {
        float range = field_52625 * 2.0F;
        class_238 area = new class_238(pos.field_1352 - range - 1, pos.field_1351 - range - 1, pos.field_1350 - range - 1,
                pos.field_1352 + range + 1, pos.field_1351 + range + 1, pos.field_1350 + range + 1);
        for (class_1297 target : world.method_8333(entity, area, e -> true)) {
            double distance = Math.sqrt(target.method_5707(pos)) / range;
            if (distance > 1.0) continue;
            class_243 away = target.method_73189().method_1031(0.0, target.method_5751(), 0.0).method_1020(pos);
            if (away.method_1033() == 0.0) continue;
            away = away.method_1029();
            float exposure = exposure(target);
            if (field_52627.method_55504(this, target) && world instanceof class_3218 server) {
                target.method_64397(server, damageSource, field_52627.method_55115(this, target, exposure));
            }
            double push = (1.0 - distance) * exposure * field_52627.method_57007(target);
            target.method_18799(target.method_18798().method_1019(away.method_1021(push)));
        }
    }

    /** Share of points on the entity's box with a clear line to the centre. */
    private float exposure(class_1297 target) {
        class_238 box = target.method_5829();
        int clear = 0, total = 0;
        for (int i = 0; i <= 2; i++) for (int j = 0; j <= 2; j++) for (int k = 0; k <= 2; k++) {
            class_243 point = new class_243(box.field_1323 + box.method_17939() * i / 2.0,
                    box.field_1322 + box.method_17940() * j / 2.0, box.field_1321 + box.method_17941() * k / 2.0);
            class_3965 hit = world.method_17742(new class_3959(point, pos, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, target));
            if (hit.method_17783() == class_239.class_240.field_1333) clear++;
            total++;
        }
        return (float) clear / total;
    }
}
