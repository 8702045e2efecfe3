/*
 * Reference-counts forced chunks per world: each chunk maps to the requesters holding it. The
 * world's force flag is set only through force and cleared only through unforce, and both check
 * forcedHere, so chunks forced by anything else are left alone. A request either forces at once or
 * queues the chunk in pendingForce when it is unloaded. When the last holder leaves, a release
 * either unforces at once or queues the chunk in pendingRelease. The end-of-tick flush settles
 * both queues for one world, and releaseEverything hands every tracked chunk back at shutdown.
 */
package com.example.tudursvehiclemod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Shares the world's forced chunks between many requesters: a chunk is forced while at least one
 * requester holds it, and is unforced once the last one lets go. Chunks that were already forced
 * by something else (a command, another mod) are never unforced here.
 */
public final class ChunkForceTracker {
    private ChunkForceTracker() {
    }

    /**
     * A requester that names what it forces a chunk for. Compared by value, so a fresh instance
     * releases what an equal one requested.
     */
    public record Purpose(Object owner, String name) {
    }

    /**
     * Per-world bookkeeping, created lazily by state and dropped only by releaseEverything; a
     * plain HashMap is enough because every access happens inside one of the class's synchronized
     * methods.
     */
    private static final Map<class_3218, WorldState> STATES = new HashMap<>();

    private static final class WorldState {
        /**
         * Requesters holding each chunk; a key exists only while its set is non-empty, since
         * unhold and releaseAllOwnedBy remove the key when the last requester leaves.
         */
        final Map<class_1923, Set<Object>> holders = new HashMap<>();
        /** Chunks this tracker turned forced, and so may turn back. */
        final Set<class_1923> forcedHere = new HashSet<>();
        /** Chunks whose last holder left with a deferred release. */
        final Set<class_1923> pendingRelease = new LinkedHashSet<>();
        /** Held chunks still waiting to be forced (requested without loading). */
        final Set<class_1923> pendingForce = new LinkedHashSet<>();
    }

    private static WorldState state(class_3218 world) {
        return STATES.computeIfAbsent(world, w -> new WorldState());
    }

    /** Holds the chunk for the requester and forces it now, which loads it. */
    public static synchronized void request(class_3218 world, class_1923 chunk, Object requester) {
        WorldState state = state(world);
        hold(state, chunk, requester);
        // The chunk is forced right away below, so a force queued by an earlier
        // requestWithoutLoading is no longer needed.
        state.pendingForce.remove(chunk);
        force(world, state, chunk);
    }

    /**
     * Holds the chunk for the requester without loading it in this call: a loaded chunk is forced
     * at once, an unloaded one at the end of the world tick.
     */
    public static synchronized void requestWithoutLoading(class_3218 world, class_1923 chunk, Object requester) {
        WorldState state = state(world);
        hold(state, chunk, requester);
        // Already forced by this tracker: the new holder just joins, and there is nothing to force
        // or queue.
        if (state.forcedHere.contains(chunk)) {
            return;
        }
        // Shifting chunk coordinates left by 4 gives the block at the chunk's corner, e.g. chunk
        // (3, -2) checks block (48, 0, -32); a loaded chunk is forced now, and an unloaded one
        // waits in pendingForce for flush.
        if (world.method_22340(new class_2338(chunk.field_9181 << 4, 0, chunk.field_9180 << 4))) {
            force(world, state, chunk);
        } else {
            state.pendingForce.add(chunk);
        }
    }

    /**
     * Lets go of the chunk for the requester. When no holder is left, the chunk is unforced at
     * the end of the world tick, so a release followed by a new request in the same tick does
     * not unload it in between.
     */
    public static synchronized void release(class_3218 world, class_1923 chunk, Object requester) {
        WorldState state = state(world);
        // Only the last holder leaving queues a release; releasing a requester that never held the
        // chunk, or releasing twice, returns false and changes nothing. Example: A and B hold a
        // chunk, A releases (B remains, nothing queued), B releases (queued), and if A requests
        // again in the same tick, hold drops the chunk from pendingRelease and it stays forced.
        if (unhold(state, chunk, requester)) {
            // A chunk that was held only through requestWithoutLoading and never forced must not
            // be forced later by flush.
            state.pendingForce.remove(chunk);
            state.pendingRelease.add(chunk);
        }
    }

    /** Like {@link #release}, but a chunk left without holders is unforced at once. */
    public static synchronized void releaseImmediately(class_3218 world, class_1923 chunk, Object requester) {
        WorldState state = state(world);
        if (unhold(state, chunk, requester)) {
            state.pendingForce.remove(chunk);
            // Dropped from the deferred queue as well, because the chunk is unforced right here.
            state.pendingRelease.remove(chunk);
            unforce(world, state, chunk);
        }
    }

    /** Releases, at once, every chunk held by a {@link Purpose} of this owner. */
    public static synchronized void releaseAllOwnedBy(class_3218 world, Object owner) {
        WorldState state = state(world);
        Iterator<Map.Entry<class_1923, Set<Object>>> iterator = state.holders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1923, Set<Object>> entry = iterator.next();
            // Owners are matched by identity, not equals, and requesters that are not Purpose
            // records are kept.
            entry.getValue().removeIf(requester -> requester instanceof Purpose purpose && purpose.owner() == owner);
            // Each emptied chunk is removed through the iterator, which allows removing entries
            // while walking the map.
            if (entry.getValue().isEmpty()) {
                iterator.remove();
                class_1923 chunk = entry.getKey();
                state.pendingForce.remove(chunk);
                state.pendingRelease.remove(chunk);
                unforce(world, state, chunk);
            }
        }
    }

    /**
     * Adding an equal requester twice changes nothing in the set, so one release undoes any number
     * of identical requests.
     */
    private static void hold(WorldState state, class_1923 chunk, Object requester) {
        state.holders.computeIfAbsent(chunk, c -> new HashSet<>()).add(requester);
        // Held again before the deferred release ran: the chunk simply stays forced.
        state.pendingRelease.remove(chunk);
    }

    /** Removes the requester; true when that left the chunk without holders. */
    private static boolean unhold(WorldState state, class_1923 chunk, Object requester) {
        Set<Object> holders = state.holders.get(chunk);
        if (holders == null || !holders.remove(requester)) {
            return false;
        }
        if (!holders.isEmpty()) {
            return false;
        }
        // Removing the emptied key keeps the rule that a key in holders means the chunk is held,
        // which flush checks.
        state.holders.remove(chunk);
        return true;
    }

    private static void force(class_3218 world, WorldState state, class_1923 chunk) {
        // A chunk that was already forced reports no change and stays someone else's to unforce.
        if (!state.forcedHere.contains(chunk) && world.method_17988(chunk.field_9181, chunk.field_9180, true)) {
            state.forcedHere.add(chunk);
        }
    }

    private static void unforce(class_3218 world, WorldState state, class_1923 chunk) {
        // Only chunks this tracker forced are unforced, and removing them from forcedHere first
        // makes a second unforce a no-op.
        if (state.forcedHere.remove(chunk)) {
            world.method_17988(chunk.field_9181, chunk.field_9180, false);
        }
    }

    /**
     * Runs per world at the end of its tick: deferred releases are applied first, then deferred
     * forces. A world the tracker never touched has no state, and this call does not create one.
     */
    static synchronized void flush(class_3218 world) {
        WorldState state = STATES.get(world);
        if (state == null) {
            return;
        }
        for (class_1923 chunk : state.pendingRelease) {
            // A chunk held again after its release was queued has normally already left
            // pendingRelease through hold, but this check keeps a held chunk forced regardless.
            if (!state.holders.containsKey(chunk)) {
                unforce(world, state, chunk);
            }
        }
        state.pendingRelease.clear();
        // Chunks still queued here have a holder, since every path that empties a holder set also
        // drops the chunk from pendingForce.
        for (class_1923 chunk : state.pendingForce) {
            force(world, state, chunk);
        }
        state.pendingForce.clear();
    }

    /**
     * Unforces every chunk in forcedHere across all worlds and forgets all state, so a later
     * server start begins empty; holders and queues are dropped without being flushed.
     */
    static synchronized void releaseEverything(MinecraftServer server) {
        for (Map.Entry<class_3218, WorldState> entry : STATES.entrySet()) {
            for (class_1923 chunk : entry.getValue().forcedHere) {
                entry.getKey().method_17988(chunk.field_9181, chunk.field_9180, false);
            }
        }
        STATES.clear();
    }
}
