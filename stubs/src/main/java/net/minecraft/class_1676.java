// Stand-in for Minecraft: ProjectileEntity (owner, flight, hits on blocks and entities).
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 {
    private UUID ownerUuid;
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    public class_1297 method_24921() {
        // After saved data is read only the UUID is set, so this gives null; Minecraft looks the
        // owner up by that UUID.
        return owner != null && !owner.method_31481() ? owner : null;
    }

    @Override
    protected double method_7490() {
        return 0.03;
    }

    /** Flies one step: the first block or entity on the way is hit, then drag and gravity apply. */
    @Override
    public void method_5773() {
        super.method_5773();
        class_243 start = method_73189();
        class_243 end = start.method_1019(method_18798());
        class_239 hit = method_73183().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() != class_239.class_240.field_1333) end = hit.method_17784();
        class_239 entityHit = firstEntityOnPath(start, end);
        if (entityHit != null) hit = entityHit;
        if (hit.method_17783() != class_239.class_240.field_1333) {
            class_9109 deflection = method_59860(hit);
            if (deflection != class_9109.field_48347 || method_31481()) return;
        }
        class_243 v = method_18798();
        method_33574(start.method_1019(v));
        method_18799(new class_243(v.field_1352 * 0.99, v.field_1351 * 0.99 - method_56989(), v.field_1350 * 0.99));
    }

    private class_3966 firstEntityOnPath(class_243 start, class_243 end) {
        class_3966 best = null;
        double nearest = Double.MAX_VALUE;
        class_238 sweep = new class_238(start.field_1352, start.field_1351, start.field_1350, end.field_1352, end.field_1351, end.field_1350).method_1014(1.0);
        for (class_1297 other : method_73183().method_8333(this, sweep, e -> e.method_5863() && e != owner)) {
            class_243 point = other.method_5829().method_1014(0.3).method_992(start, end).orElse(null);
            if (point != null && point.method_1025(start) < nearest) {
                nearest = point.method_1025(start);
                best = new class_3966(other, point);
            }
        }
        return best;
    }

    /** Handles a hit and tells how the projectile is deflected. */
    protected class_9109 method_59860(class_239 hitResult) {
        method_7488(hitResult);
        return class_9109.field_48347;
    }

    protected void method_7488(class_239 hitResult) {
        if (hitResult instanceof class_3966 entityHit) method_7454(entityHit);
        else if (hitResult instanceof class_3965 blockHit) method_24920(blockHit);
    }

    /** Hitting an entity deals one point of projectile damage and ends the flight. */
    protected void method_7454(class_3966 hit) {
        if (method_73183() instanceof class_3218 world) {
            // Always one point; Minecraft's arrows scale their damage with their speed.
            hit.method_17782().method_64397(world, world.method_48963().method_48811(this, method_24921()), 1.0F);
            method_31472();
        }
    }

    /** Hitting a block ends the flight. */
    protected void method_24920(class_3965 hit) {
        // The projectile is removed, whereas Minecraft's arrows stick in the block.
        if (!method_73183().method_8608()) method_31472();
    }

    @Override
    protected void method_5749(class_11368 view) {
        String owner = view.method_71428("Owner", "");
        ownerUuid = owner.isEmpty() ? null : UUID.fromString(owner);
    }

    @Override
    protected void method_5652(class_11372 view) {
        if (ownerUuid != null) view.method_71469("Owner", ownerUuid.toString());
    }
}
