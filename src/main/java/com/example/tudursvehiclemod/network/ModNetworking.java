/*
 * Gives payload receivers one shared test on the player and the block position before they act on
 * a block.
 */
package com.example.tudursvehiclemod.network;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/** Checks shared by the mod's server-side payload receivers. */
public final class ModNetworking {
    /** Same reach as a menu's own use check: eight blocks from the eyes to the block centre. */
    private static final double MAX_REACH_SQUARED = 64.0;

    private ModNetworking() {
    }

    /**
     * Whether the player may act on the block at pos of their own world: not removed and
     * within reach of its centre.
     */
    public static boolean tudursvehiclemod$canReachBlock(class_3222 player, class_2338 pos) {
        // A null player, a null position or a removed player all count as unreachable instead of
        // throwing.
        if (player == null || pos == null || player.method_31481()) {
            return false;
        }
        // Comparing squared distances avoids a square root. Example: eyes exactly 8 blocks from
        // the centre give 64, which still passes.
        return player.method_33571().method_1025(class_243.method_24953(pos)) <= MAX_REACH_SQUARED;
    }
}
