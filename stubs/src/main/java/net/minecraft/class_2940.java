// Stand-in for Minecraft: TrackedData (a key of an entity's data tracker).
package net.minecraft;

public final class class_2940<T> {
    /**
     * Holds only the index in this stub; the game's key also keeps its value handler.
     */
    final int index;

    class_2940(int index) {
        this.index = index;
    }
}
