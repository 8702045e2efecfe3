// Stand-in for Minecraft: LivingEntity (health from default attributes, equipment, knockback, plain physics).
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final class_5132 attributes;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    // Movement input: sideways (+ left) and forward, -1..1.
    public float field_6212;
    public float field_6250;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.attributes = class_5135.method_26873(type);
        this.health = method_6063();
    }

    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23719);
    }

    private double attribute(class_1320 attribute) {
        return attributes.method_27310(attribute) ? attributes.method_26864(attribute) : attribute.method_6169();
    }

    public float method_6063() {
        return (float) attribute(class_5134.field_23716);
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.clamp(health, 0.0F, method_6063());
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public boolean method_5732() {
        return method_5805();
    }

    @Override
    protected double method_7490() {
        return 0.08;
    }

    /** Takes the damage off the health; at zero the entity dies and is removed. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (method_5679(world, source) || !method_5805() || amount <= 0.0F) return false;
        method_6033(health - amount);
        // The entity is removed as killed at once; Minecraft keeps a dead living entity through
        // its death animation before removing it.
        if (health <= 0.0F) method_5650(class_5529.field_26998);
        return true;
    }

    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - attribute(class_5134.field_23718);
        if (strength <= 0.0) return;
        field_6037 = true;
        class_243 velocity = method_18798();
        class_243 push = new class_243(x, 0.0, z).method_1029().method_1021(strength);
        method_18799(new class_243(velocity.field_1352 / 2.0 - push.field_1352,
                method_24828() ? Math.min(0.4, velocity.field_1351 / 2.0 + strength) : velocity.field_1351,
                velocity.field_1350 / 2.0 - push.field_1350));
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    /** Falls and slides when not riding: gravity, movement with collisions, drag. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (method_5765() || !method_5805()) return;
        class_243 v = method_18798();
        // Sideways and forward input is never applied, and ground drag is always 0.546;
        // Minecraft's travel adds that input and takes ground drag from the slipperiness of the
        // block below times 0.91.
        method_18799(new class_243(v.field_1352, v.field_1351 - method_56989(), v.field_1350));
        method_5784(class_1313.field_6308, method_18798());
        double friction = method_24828() ? 0.546 : 0.91;
        v = method_18798();
        method_18799(new class_243(v.field_1352 * friction, v.field_1351 * 0.98, v.field_1350 * friction));
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // The stand-in keeps no tracked values for living entities.
    }

    @Override
    protected void method_5749(class_11368 view) {
        method_6033(view.method_71423("Health", method_6063()));
    }

    @Override
    protected void method_5652(class_11372 view) {
        view.method_71464("Health", health);
    }
}
