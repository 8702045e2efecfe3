// Stand-in for Minecraft: ServerWorld (players, time, particles, forced chunks, entity events).
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<class_1923> forcedChunks = new LinkedHashSet<>();
    private final List<Particles> particles = new ArrayList<>();
    private long time;

    /** Particles sent to clients by method_14199. */
    public record Particles(class_2394 particle, boolean force, boolean important, class_243 pos, int count,
                            double deltaX, double deltaY, double deltaZ, double speed) {
    }

    public class_3218(MinecraftServer server, class_5321<class_1937> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public List<class_3222> method_18456() {
        return Collections.unmodifiableList(players);
    }

    public long method_75260() {
        return time;
    }

    public class_1297 method_14190(java.util.UUID uuid) {
        for (class_1297 entity : entities()) if (entity.method_5667().equals(uuid)) return entity;
        return null;
    }

    // Stand-in-own: advances the world clock one tick.
    public void tickTime() {
        time++;
    }

    // Stand-in-own: a joining player enters the world.
    public void addPlayer(class_3222 player) {
        if (!players.contains(player)) players.add(player);
        method_8649(player);
    }

    @Override
    protected void onEntityLoaded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityUnloaded(class_1297 entity) {
        players.remove(entity);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    public <T extends class_2394> int method_14199(T particle, boolean force, boolean important, double x, double y, double z,
                                                  int count, double deltaX, double deltaY, double deltaZ, double speed) {
        // Nothing is sent to clients in this stub: the call is only recorded, and players in range
        // are counted. Minecraft sends a particle packet to each of those players.
        particles.add(new Particles(particle, force, important, new class_243(x, y, z), count, deltaX, deltaY, deltaZ, speed));
        int sent = 0;
        for (class_3222 player : players) {
            if (player.method_5707(new class_243(x, y, z)) < (force ? 512.0 * 512.0 : 32.0 * 32.0)) sent++;
        }
        return sent;
    }

    /** Loaded: a forced chunk, or one within the server's view distance of a player in this world. */
    @Override
    public boolean method_22340(class_2338 pos) {
        // Loading is decided here by a square of chunks around each player plus the forced set.
        // Minecraft asks its chunk manager, where chunks can also be loaded for other reasons.
        class_1923 chunk = new class_1923(pos);
        int view = server.method_3760().method_14568();
        for (class_3222 player : players) {
            class_1923 at = new class_1923(player.method_24515());
            if (Math.abs(at.field_9181 - chunk.field_9181) <= view && Math.abs(at.field_9180 - chunk.field_9180) <= view) return true;
        }
        return forcedChunks.contains(chunk);
    }

    /** Forces or releases a chunk; true when that changed anything. */
    public boolean method_17988(int x, int z, boolean forced) {
        class_1923 chunk = new class_1923(x, z);
        return forced ? forcedChunks.add(chunk) : forcedChunks.remove(chunk);
    }

    // Stand-in-own: the chunks currently forced.
    public Set<class_1923> getForcedChunks() {
        return Collections.unmodifiableSet(forcedChunks);
    }
}
