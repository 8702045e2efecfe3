// Stand-in for Minecraft: TrackedDataHandler (the kind of value a tracked data key holds).
package net.minecraft;

/**
 * Declares no methods here; the game's handler also encodes and copies values.
 */
public interface class_2941<T> {
}
