// Stand-in for Minecraft: ExplosionImpl (a plain radius blast: damages entities, then breaks blocks).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_9892 implements class_1927 {
    private final class_1937 world;
    private final class_1297 entity;
    private final class_1282 damageSource;
    private final class_5362 field_52627;
    private final class_243 pos;
    private final float field_52625;
    private final class_1927.class_4179 destructionType;

    /**
     * createFire is ignored, so no fire is ever placed, unlike Minecraft's explosions, which can
     * set fires.
     */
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
        if (field_52625 <= 0.0F) return;
        damageEntities();
        if (destructionType != class_1927.class_4179.field_18685) {
            for (class_2338 block : method_61740()) world.method_8652(block, class_2246.field_10124.method_9564(), 3);
        }
    }

    /**
     * Blocks whose centre lies within the power (in blocks) of the centre, that the behavior lets
     * break; a block holds while its resistance is ten times the power or more (water holds, stone breaks).
     */
    private List<class_2338> method_61740() {
        // Tests each block in a sphere against one resistance limit, unlike Minecraft, which casts
        // rays that weaken randomly and with each resistance they pass.
        float power = field_52625;
        List<class_2338> found = new ArrayList<>();
        int reach = (int) Math.ceil(power);
        class_2338 centre = new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
        for (int dx = -reach; dx <= reach; dx++) for (int dy = -reach; dy <= reach; dy++) for (int dz = -reach; dz <= reach; dz++) {
            class_2338 block = centre.method_10069(dx, dy, dz);
            if (world.method_31601(block.method_10264()) || pos.method_1022(class_243.method_24953(block)) > power) continue;
            class_2680 state = world.method_8320(block);
            var resistance = field_52627.method_29555(this, world, block, state, world.method_8316(block));
            if (!state.method_26215() && resistance.map(r -> r < power * 10.0F).orElse(true)
                    && field_52627.method_29554(this, world, block, state, power)) found.add(block);
        }
        return found;
    }

    /** Entities within twice the power take the behavior's damage and a push, both less with distance. */
    private void damageEntities() {
        float range = field_52625 * 2.0F;
        class_238 area = new class_238(pos.field_1352 - range, pos.field_1351 - range, pos.field_1350 - range,
                pos.field_1352 + range, pos.field_1351 + range, pos.field_1350 + range);
        for (class_1297 target : world.method_8333(entity, area, e -> true)) {
            double distance = Math.sqrt(target.method_5707(pos)) / range;
            if (distance > 1.0) continue;
            if (field_52627.method_55504(this, target) && world instanceof class_3218 server) {
                // Exposure is fixed at 1, so cover never lessens damage, unlike Minecraft, which
                // uses the share of rays that reach the target.
                target.method_64397(server, damageSource, field_52627.method_55115(this, target, 1.0F));
            }
            class_243 away = target.method_73189().method_1020(pos);
            if (away.method_1033() > 0.0) {
                double push = (1.0 - distance) * field_52627.method_57007(target);
                target.method_18799(target.method_18798().method_1019(away.method_1029().method_1021(push)));
            }
        }
    }
}
