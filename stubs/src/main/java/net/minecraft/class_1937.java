// Stand-in for Minecraft: World (block states, block entities, entities, redstone power, raycasts, explosions).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1920, class_1924 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    /**
     * The height range is fixed at -64 to 320 for every dimension, unlike Minecraft, where each
     * dimension type sets its own bottom and height.
     */
    private static final int BOTTOM_Y = -64;
    private static final int TOP_Y = 320;

    private final boolean isClient;
    private final class_5321<class_1937> dimension;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final Map<class_2338, class_5558<class_2586>> tickers = new LinkedHashMap<>();
    private final Map<class_2338, Integer> redstonePower = new HashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final List<class_1799> drops = new ArrayList<>();
    private final class_8109 damageSources = new class_8109();

    protected class_1937(boolean isClient, class_5321<class_1937> dimension) {
        this.isClient = isClient;
        this.dimension = dimension;
    }

    public boolean method_8608() {
        return isClient;
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    /** The server of a server world; client worlds have none. */
    public net.minecraft.server.MinecraftServer method_8503() {
        return null;
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    public int method_31607() {
        return BOTTOM_Y;
    }

    public boolean method_31601(int y) {
        return y < BOTTOM_Y || y >= TOP_Y;
    }

    /**
     * The client world's answer (the server world answers from its players and forced chunks): its
     * one caller, the renderer's method_40050, asks whether the world's own entity pass draws an
     * entity there, and the stand-in's pass draws every entity the client holds.
     */
    public boolean method_22340(class_2338 pos) {
        return true;
    }

    // ── Blocks ──
    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** Sets the state; the old block entity is replaced, a block with entity gets a new one. */
    @SuppressWarnings("unchecked")
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored here: no neighbour updates, no block listeners and no client sync
        // follow the change, unlike Minecraft's World.setBlockState, which does these according to
        // the flags.
        if (method_31601(pos.method_10264())) return false;
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_26215()) blocks.remove(pos);
        else blocks.put(pos, state);
        class_2586 oldEntity = blockEntities.remove(pos);
        tickers.remove(pos);
        if (oldEntity != null) {
            oldEntity.method_66473(pos, old);
            oldEntity.method_11012();
        }
        if (state.method_26204() instanceof class_2343 provider) {
            class_2586 entity = provider.method_10123(pos, state);
            if (entity != null) {
                entity.method_31662(this);
                blockEntities.put(pos, entity);
                class_5558<class_2586> ticker = (class_5558<class_2586>) provider.method_31645(this, state, (class_2591<class_2586>) entity.method_11017());
                if (ticker != null) tickers.put(pos, ticker);
            }
        }
        return true;
    }

    /** Whether the position or a neighbour is powered. */
    public boolean method_49803(class_2338 pos) {
        // Power comes only from values stored by setRedstonePower, and the position's own value
        // counts too; Minecraft instead asks each neighbouring block for the power it emits toward
        // the position.
        if (redstonePower.getOrDefault(pos, 0) > 0) return true;
        for (class_2350 side : class_2350.values()) {
            if (redstonePower.getOrDefault(offset(pos, side), 0) > 0) return true;
        }
        return false;
    }

    // Stand-in-own: powers (or unpowers, 0) a position, as a redstone source there would,
    // and updates the blocks around it.
    public void setRedstonePower(class_2338 pos, int power) {
        pos = pos.method_10062();
        if (power > 0) redstonePower.put(pos, Math.min(power, 15));
        else redstonePower.remove(pos);
        class_2248 source = method_8320(pos).method_26204();
        updateNeighbor(pos, source);
        for (class_2350 side : class_2350.values()) updateNeighbor(offset(pos, side), source);
    }

    private void updateNeighbor(class_2338 pos, class_2248 source) {
        class_2680 state = method_8320(pos);
        if (!state.method_26215()) state.method_26204().method_9612(state, this, pos, source, null, false);
    }

    // Stand-in-own: the neighbouring position on a side.
    public static class_2338 offset(class_2338 pos, class_2350 side) {
        return switch (side) {
            case field_11033 -> pos.method_10069(0, -1, 0);
            case field_11036 -> pos.method_10069(0, 1, 0);
            case field_11043 -> pos.method_10069(0, 0, -1);
            case field_11035 -> pos.method_10069(0, 0, 1);
            case field_11039 -> pos.method_10069(-1, 0, 0);
            case field_11034 -> pos.method_10069(1, 0, 0);
        };
    }

    // Stand-in-own: a stack dropped into the world (kept in drops()).
    public void dropStack(class_2338 pos, class_1799 stack) {
        drops.add(stack);
    }

    /** Full-cube boxes of the colliding blocks touching the box. */
    List<class_238> blockCollisions(class_238 box) {
        List<class_238> result = new ArrayList<>();
        for (Map.Entry<class_2338, class_2680> entry : blocksIn(box)) {
            if (!entry.getValue().collides()) continue;
            class_2338 p = entry.getKey();
            result.add(new class_238(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1));
        }
        return result;
    }

    boolean containsWater(class_238 box) {
        for (Map.Entry<class_2338, class_2680> entry : blocksIn(box)) {
            if (!entry.getValue().method_26227().method_15769()) return true;
        }
        return false;
    }

    private List<Map.Entry<class_2338, class_2680>> blocksIn(class_238 box) {
        List<Map.Entry<class_2338, class_2680>> found = new ArrayList<>();
        int x0 = (int) Math.floor(box.field_1323), x1 = (int) Math.floor(box.field_1320);
        int y0 = (int) Math.floor(box.field_1322), y1 = (int) Math.floor(box.field_1325);
        int z0 = (int) Math.floor(box.field_1321), z1 = (int) Math.floor(box.field_1324);
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > blocks.size()) {
            // Few blocks compared to the box: scan the placed blocks instead of the volume.
            for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
                class_2338 p = e.getKey();
                if (p.method_10263() >= x0 && p.method_10263() <= x1 && p.method_10264() >= y0 && p.method_10264() <= y1
                        && p.method_10260() >= z0 && p.method_10260() <= z1) found.add(e);
            }
            return found;
        }
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            class_2338 p = new class_2338(x, y, z);
            class_2680 state = blocks.get(p);
            if (state != null) found.add(Map.entry(p, state));
        }
        return found;
    }

    public boolean method_52569(class_1297 entity, class_238 box) {
        // Only blocks are checked here, each as a full cube; Minecraft's isSpaceEmpty also checks
        // collisions with other entities and the world border, and it uses each block's own
        // collision shape.
        return blockCollisions(box).stream().noneMatch(b -> b.method_994(box));
    }

    /** First block along the segment that the context's shape and fluid handling can hit. */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        class_243 dir = end.method_1020(start);
        int x = (int) Math.floor(start.field_1352), y = (int) Math.floor(start.field_1351), z = (int) Math.floor(start.field_1350);
        int ex = (int) Math.floor(end.field_1352), ey = (int) Math.floor(end.field_1351), ez = (int) Math.floor(end.field_1350);
        int sx = (int) Math.signum(dir.field_1352), sy = (int) Math.signum(dir.field_1351), sz = (int) Math.signum(dir.field_1350);
        double dtx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dir.field_1352);
        double dty = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dir.field_1351);
        double dtz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dir.field_1350);
        double tx = sx == 0 ? Double.MAX_VALUE : dtx * (sx > 0 ? x + 1 - start.field_1352 : start.field_1352 - x);
        double ty = sy == 0 ? Double.MAX_VALUE : dty * (sy > 0 ? y + 1 - start.field_1351 : start.field_1351 - y);
        double tz = sz == 0 ? Double.MAX_VALUE : dtz * (sz > 0 ? z + 1 - start.field_1350 : start.field_1350 - z);
        class_2350 side = null;
        for (int steps = 0; steps < 100000; steps++) {
            class_2338 pos = new class_2338(x, y, z);
            if (context.hits(method_8320(pos))) {
                if (side == null) return new class_3965(start, class_2350.field_11036, pos, true);
                double t = switch (side) {
                    case field_11039, field_11034 -> tx - dtx;
                    case field_11033, field_11036 -> ty - dty;
                    default -> tz - dtz;
                };
                return new class_3965(start.method_1019(dir.method_1021(t)), side, pos, false);
            }
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1.0) break;
                x += sx;
                tx += dtx;
                side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (ty <= tz) {
                if (ty > 1.0) break;
                y += sy;
                ty += dty;
                side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                if (tz > 1.0) break;
                z += sz;
                tz += dtz;
                side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
        }
        class_2350 facing = Math.abs(dir.field_1352) >= Math.abs(dir.field_1351) && Math.abs(dir.field_1352) >= Math.abs(dir.field_1350)
                ? (dir.field_1352 > 0 ? class_2350.field_11039 : class_2350.field_11034)
                : Math.abs(dir.field_1351) >= Math.abs(dir.field_1350)
                ? (dir.field_1351 > 0 ? class_2350.field_11033 : class_2350.field_11036)
                : (dir.field_1350 > 0 ? class_2350.field_11043 : class_2350.field_11035);
        return class_3965.method_17778(end, facing, new class_2338(ex, ey, ez));
    }

    // ── Entities ──
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5628())) return false;
        entities.put(entity.method_5628(), entity);
        onEntityLoaded(entity);
        return true;
    }

    protected abstract void onEntityLoaded(class_1297 entity);

    protected abstract void onEntityUnloaded(class_1297 entity);

    void onEntityRemoved(class_1297 entity) {
        if (entities.remove(entity.method_5628(), entity)) onEntityUnloaded(entity);
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    // Stand-in-own: every entity of the world, in spawn order.
    public java.util.Collection<class_1297> entities() {
        return Collections.unmodifiableCollection(entities.values());
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (e != except && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    // Stand-in-own: one tick of the entities; passengers tick after their vehicle.
    public void tickEntities() {
        for (class_1297 entity : List.copyOf(entities.values())) {
            if (entity.method_31481() || entity.method_5765()) continue;
            entity.method_22862();
            entity.field_6012++;
            entity.method_5773();
            for (class_1297 passenger : entity.method_5685()) tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(class_1297 vehicle, class_1297 passenger) {
        if (passenger.method_31481() || passenger.method_5854() != vehicle) {
            passenger.method_5848();
            return;
        }
        passenger.method_22862();
        passenger.field_6012++;
        passenger.method_5842();
        for (class_1297 next : passenger.method_5685()) tickPassenger(passenger, next);
    }

    // Stand-in-own: runs the tickers of the block entities.
    public void tickBlockEntities() {
        for (Map.Entry<class_2338, class_5558<class_2586>> entry : List.copyOf(tickers.entrySet())) {
            class_2586 entity = blockEntities.get(entry.getKey());
            if (entity != null && !entity.method_11015()) entry.getValue().tick(this, entry.getKey(), method_8320(entry.getKey()), entity);
        }
    }

    // ── Explosions ──
    public void method_55117(class_1297 entity, class_1282 damageSource, class_5362 behavior, double x, double y, double z,
                             float power, boolean createFire, class_7867 sourceType) {
        // Any source but none destroys blocks outright here; for TNT Minecraft chooses between
        // destroy and destroy-with-decay by a game rule.
        class_1927.class_4179 destruction = sourceType == class_7867.field_40888 ? class_1927.class_4179.field_18685 : class_1927.class_4179.field_18686;
        new class_9892(this, entity, damageSource, behavior, new class_243(x, y, z), power, createFire, destruction).method_55111();
    }

    public enum class_7867 {
        field_40888, // none
        field_40891  // tnt
    }
}
