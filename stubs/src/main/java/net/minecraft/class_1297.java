// Stand-in for Minecraft: Entity (position, rotation, velocity, riding, ticking, removal, data).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private class_238 box;
    private class_4048 dimensions;
    private float yaw;
    private float pitch;
    private float headYaw;
    private float bodyYaw;
    // last tick's position and rotation (for interpolation)
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public float field_5982;
    public float field_6004;
    public int field_6012;
    public boolean field_5960;
    public boolean field_6037;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private class_5529 removalReason;
    private boolean onGround;
    private boolean touchingWater;
    private boolean sneaking;
    private boolean invisible;
    private boolean noGravity;
    private boolean silent;
    private boolean customNameVisible;
    private class_2561 customName;
    private final Set<String> tags = new LinkedHashSet<>();
    private final class_5819 random = new class_5819();
    private final class_2945 dataTracker;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = class_4048.method_18384(type.method_17685(), type.method_17686());
        this.box = boxAt(pos);
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        dataTracker = builder.method_56911();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    public class_2945 method_5841() {
        return dataTracker;
    }

    /** Called when a tracked value changes, on the server and on a client copy receiving it. */
    public void method_5674(class_2940<?> data) {
    }

    protected abstract void method_5749(class_11368 view);

    protected abstract void method_5652(class_11372 view);

    public abstract boolean method_64397(class_3218 world, class_1282 source, float amount);

    // ── Ticking ──
    public void method_5773() {
        // Base tick: water contact is re-checked from the world's blocks.
        touchingWater = world.containsWater(box);
    }

    /** Ticks a passenger after its vehicle, then places it on the vehicle. */
    public void method_5842() {
        method_18799(class_243.field_1353);
        method_5773();
        if (vehicle != null) vehicle.method_24201(this);
    }

    // ── Position ──
    public class_1937 method_73183() {
        return world;
    }

    public class_243 method_73189() {
        return pos;
    }

    public class_243 method_19538() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (pos.field_1352 - field_6014) * tickDelta,
                field_6036 + (pos.field_1351 - field_6036) * tickDelta,
                field_5969 + (pos.field_1350 - field_5969) * tickDelta);
    }

    public void method_5814(double x, double y, double z) {
        pos = new class_243(x, y, z);
        box = boxAt(pos);
    }

    public void method_33574(class_243 position) {
        method_5814(position.field_1352, position.field_1351, position.field_1350);
    }

    /** Last position and rotation become the current ones. */
    public void method_22862() {
        field_6014 = pos.field_1352;
        field_6036 = pos.field_1351;
        field_5969 = pos.field_1350;
        field_5982 = yaw;
        field_6004 = pitch;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        method_22862();
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
    }

    public class_238 method_5829() {
        return box;
    }

    private class_238 boxAt(class_243 p) {
        double half = dimensions.width / 2.0;
        return new class_238(p.field_1352 - half, p.field_1351, p.field_1350 - half,
                p.field_1352 + half, p.field_1351 + dimensions.height, p.field_1350 + half);
    }

    /** The dimensions the box is built from; the type's unless a subclass says otherwise. */
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(type.method_17685(), type.method_17686());
    }

    /** Takes the dimensions again and rebuilds the box from them. */
    public void method_18382() {
        dimensions = method_18377(class_4050.field_18076);
        box = boxAt(pos);
    }

    public float method_5751() {
        // Eye height is always 85% of the height here; in Minecraft an entity type can set its own
        // eye height.
        return dimensions.height * 0.85F;
    }

    public class_243 method_33571() {
        return pos.method_1031(0.0, method_5751(), 0.0);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public double method_5858(class_1297 other) {
        return pos.method_1025(other.pos);
    }

    public double method_5707(class_243 point) {
        return pos.method_1025(point);
    }

    // ── Movement ──
    /** Moves by the offset, stopped by solid blocks and the world's entity collision shapes. */
    public void method_5784(class_1313 type, class_243 movement) {
        if (field_5960) {
            method_5814(pos.field_1352 + movement.field_1352, pos.field_1351 + movement.field_1351, pos.field_1350 + movement.field_1350);
            return;
        }
        // Blocks are met only as boxes, X is always clipped before Z, the movement type is ignored
        // and nothing steps up ledges; Minecraft clips Z first when the Z move is the larger one
        // and lets an entity step up to its step height.
        class_238 reach = grow(box, movement);
        List<class_238> obstacles = world.blockCollisions(reach);
        for (class_265 shape : world.method_20743(this, reach)) obstacles.addAll(shape.method_1090());
        double dx = movement.field_1352, dy = movement.field_1351, dz = movement.field_1350;
        class_238 moved = box;
        // Y first, then X and Z, as the host resolves collisions.
        for (class_238 o : obstacles) dy = clipY(o, moved, dy);
        moved = offset(moved, 0, dy, 0);
        for (class_238 o : obstacles) dx = clipX(o, moved, dx);
        moved = offset(moved, dx, 0, 0);
        for (class_238 o : obstacles) dz = clipZ(o, moved, dz);
        boolean hitY = dy != movement.field_1351;
        onGround = hitY && movement.field_1351 < 0.0;
        method_5814(pos.field_1352 + dx, pos.field_1351 + dy, pos.field_1350 + dz);
        velocity = new class_243(dx != movement.field_1352 ? 0.0 : velocity.field_1352,
                hitY ? 0.0 : velocity.field_1351, dz != movement.field_1350 ? 0.0 : velocity.field_1350);
    }

    private static class_238 grow(class_238 b, class_243 m) {
        return new class_238(b.field_1323 + Math.min(0, m.field_1352), b.field_1322 + Math.min(0, m.field_1351), b.field_1321 + Math.min(0, m.field_1350),
                b.field_1320 + Math.max(0, m.field_1352), b.field_1325 + Math.max(0, m.field_1351), b.field_1324 + Math.max(0, m.field_1350));
    }

    private static class_238 offset(class_238 b, double x, double y, double z) {
        return new class_238(b.field_1323 + x, b.field_1322 + y, b.field_1321 + z, b.field_1320 + x, b.field_1325 + y, b.field_1324 + z);
    }

    private static double clipY(class_238 o, class_238 b, double d) {
        if (o.field_1320 <= b.field_1323 || o.field_1323 >= b.field_1320 || o.field_1324 <= b.field_1321 || o.field_1321 >= b.field_1324) return d;
        if (d > 0 && o.field_1322 >= b.field_1325) return Math.min(d, o.field_1322 - b.field_1325);
        if (d < 0 && o.field_1325 <= b.field_1322) return Math.max(d, o.field_1325 - b.field_1322);
        return d;
    }

    private static double clipX(class_238 o, class_238 b, double d) {
        if (o.field_1325 <= b.field_1322 || o.field_1322 >= b.field_1325 || o.field_1324 <= b.field_1321 || o.field_1321 >= b.field_1324) return d;
        if (d > 0 && o.field_1323 >= b.field_1320) return Math.min(d, o.field_1323 - b.field_1320);
        if (d < 0 && o.field_1320 <= b.field_1323) return Math.max(d, o.field_1320 - b.field_1323);
        return d;
    }

    private static double clipZ(class_238 o, class_238 b, double d) {
        if (o.field_1325 <= b.field_1322 || o.field_1322 >= b.field_1325 || o.field_1320 <= b.field_1323 || o.field_1323 >= b.field_1320) return d;
        if (d > 0 && o.field_1321 >= b.field_1324) return Math.min(d, o.field_1321 - b.field_1324);
        if (d < 0 && o.field_1324 <= b.field_1321) return Math.max(d, o.field_1324 - b.field_1321);
        return d;
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean method_5799() {
        return touchingWater;
    }

    public double method_56989() {
        return noGravity ? 0.0 : method_7490();
    }

    protected double method_7490() {
        return 0.0;
    }

    /** Whether other entities collide with this one as with a solid shape (boats, shulkers). */
    public boolean method_5810() {
        return false;
    }

    public boolean method_30948(class_1297 other) {
        // Only a direct rider or vehicle is excluded here; Minecraft excludes every entity that
        // shares this entity's root vehicle.
        return other.method_5810() && !method_5626(other) && !other.method_5626(this);
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5732() {
        return false;
    }

    // ── Rotation ──
    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        // Yaw is wrapped with % 360 here, so 370 is stored as 10; Minecraft stores any finite yaw
        // unchanged and wraps only the pitch before clamping it.
        if (Float.isFinite(yaw)) this.yaw = yaw % 360.0F;
    }

    public void method_36457(float pitch) {
        if (Float.isFinite(pitch)) this.pitch = Math.clamp(pitch % 360.0F, -90.0F, 90.0F);
    }

    public float method_5705(float tickDelta) {
        return tickDelta == 1.0F ? yaw : field_5982 + (yaw - field_5982) * tickDelta;
    }

    public float method_5695(float tickDelta) {
        return tickDelta == 1.0F ? pitch : field_6004 + (pitch - field_6004) * tickDelta;
    }

    public float method_5791() {
        return headYaw;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(method_5695(tickDelta), method_5705(tickDelta));
    }

    /** First solid block along the look direction within maxDistance. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_30950(tickDelta).method_1031(0.0, method_5751(), 0.0);
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_23142,
                includeFluids ? class_3959.class_242.field_1345 : class_3959.class_242.field_1348, this));
    }

    // ── Identity ──
    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_8109 method_48923() {
        return world.method_48963();
    }

    public boolean method_7325() {
        return false;
    }

    public class_5819 method_59922() {
        return random;
    }

    // ── Riding ──
    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public boolean method_5626(class_1297 passenger) {
        return passengers.contains(passenger);
    }

    public class_1297 method_5668() {
        class_1297 root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    /** The first passenger steers when it is living, unless a subclass says otherwise. */
    public class_1309 method_5642() {
        // Minecraft's base entity returns null here and leaves steering to subclasses; in this
        // stub the first living passenger always steers.
        return !passengers.isEmpty() && passengers.getFirst() instanceof class_1309 living ? living : null;
    }

    /** A player interacts (uses) this entity; plain entities do nothing. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public boolean method_5873(class_1297 entity, boolean force, boolean emitEvent) {
        if (entity == vehicle || entity == this || entity.method_5668() == this || method_31481() || entity.method_31481()) return false;
        if (!force && !entity.method_5818(this)) return false;
        if (vehicle != null) method_5848();
        vehicle = entity;
        entity.method_5627(this);
        entity.method_24201(this);
        return true;
    }

    protected boolean method_5818(class_1297 passenger) {
        return passengers.isEmpty();
    }

    protected void method_5627(class_1297 passenger) {
        // Appends with no check; Minecraft throws unless the passenger's vehicle is already this
        // entity, and on the server it puts a player ahead of other passengers.
        passengers.add(passenger);
    }

    protected void method_5793(class_1297 passenger) {
        // Removes with no check; Minecraft throws while the passenger still names this entity as
        // its vehicle.
        passengers.remove(passenger);
    }

    public void method_5848() {
        if (vehicle != null) {
            class_1297 old = vehicle;
            vehicle = null;
            old.method_5793(this);
        }
    }

    public void method_5772() {
        for (class_1297 passenger : List.copyOf(passengers)) passenger.method_5848();
    }

    /** Places a passenger: on top of this entity unless a subclass says otherwise. */
    public final void method_24201(class_1297 passenger) {
        if (method_5626(passenger)) method_5865(passenger, class_1297::method_5814);
    }

    protected void method_5865(class_1297 passenger, class_4738 positionUpdater) {
        positionUpdater.accept(passenger, pos.field_1352, pos.field_1351 + dimensions.height, pos.field_1350);
    }

    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    // ── Removal ──
    public boolean method_31481() {
        return removalReason != null;
    }

    public class_5529 method_35049() {
        return removalReason;
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public void method_5650(class_5529 reason) {
        if (removalReason != null) return;
        removalReason = reason;
        method_5772();
        method_5848();
        world.onEntityRemoved(this);
    }

    public boolean method_5805() {
        return !method_31481();
    }

    public enum class_5529 {
        field_26998(true, false),  // killed
        field_26999(true, false),  // discarded
        field_27000(false, true);  // unloaded to chunk

        private final boolean destroy;

        class_5529(boolean destroy, boolean save) {
            // The save flag is dropped here; Minecraft keeps it and exposes it alongside the
            // destroy flag.
            this.destroy = destroy;
        }

        public boolean method_31486() {
            return destroy;
        }
    }

    // ── Flags, tags, names ──
    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public boolean method_5807() {
        return customNameVisible;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public Set<String> method_5752() {
        return tags;
    }

    public boolean method_5780(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean method_5738(String tag) {
        return tags.remove(tag);
    }

    public boolean method_5679(class_3218 world, class_1282 source) {
        // Only removal makes an entity invulnerable here; Minecraft also honours the invulnerable
        // flag, fire immunity and fall-damage immunity by the source's tags.
        return method_31481();
    }

    /** Whether an explosion may break the block; entities can veto through class_5361. */
    public boolean method_5853(class_1927 explosion, class_1922 world, class_2338 pos, class_2680 state, float power) {
        return true;
    }

    // ── Save / load (stand-in-own wrappers of the data hooks) ──
    public class_2487 saveData() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", String.valueOf(class_7923.field_41177.method_10221(type)));
        nbt.method_10582("UUID", uuid.toString());
        // Position, motion and rotation are saved as comma-joined strings here and read back by
        // loadData; Minecraft saves them as lists of numbers.
        nbt.method_10582("Pos", pos.field_1352 + "," + pos.field_1351 + "," + pos.field_1350);
        nbt.method_10582("Motion", velocity.field_1352 + "," + velocity.field_1351 + "," + velocity.field_1350);
        nbt.method_10582("Rotation", yaw + "," + pitch);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10556("Invisible", invisible);
        nbt.method_10556("Silent", silent);
        nbt.method_10582("Tags", String.join("\n", tags));
        method_5652(new class_11372(nbt));
        return nbt;
    }

    public void loadData(class_2487 nbt) {
        String id = nbt.method_68564("UUID", "");
        if (!id.isEmpty()) uuid = UUID.fromString(id);
        double[] p = doubles(nbt.method_68564("Pos", ""), 3);
        if (p != null) method_5814(p[0], p[1], p[2]);
        double[] m = doubles(nbt.method_68564("Motion", ""), 3);
        if (m != null) velocity = new class_243(m[0], m[1], m[2]);
        double[] r = doubles(nbt.method_68564("Rotation", ""), 2);
        if (r != null) {
            method_36456((float) r[0]);
            method_36457((float) r[1]);
        }
        method_22862();
        onGround = nbt.method_68566("OnGround", false);
        noGravity = nbt.method_68566("NoGravity", false);
        invisible = nbt.method_68566("Invisible", false);
        silent = nbt.method_68566("Silent", false);
        tags.clear();
        for (String tag : nbt.method_68564("Tags", "").split("\n")) if (!tag.isEmpty()) tags.add(tag);
        method_5749(new class_11368(nbt));
    }

    private static double[] doubles(String encoded, int count) {
        String[] parts = encoded.split(",");
        if (parts.length != count) return null;
        double[] values = new double[count];
        try {
            for (int i = 0; i < count; i++) values[i] = Double.parseDouble(parts[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + pos + "]";
    }
}
