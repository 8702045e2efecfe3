// Stand-in for Minecraft: WireOrientation (direction of a redstone update; the stand-in passes null).
package net.minecraft;

/**
 * Carries no data, unlike Minecraft's.
 */
public final class class_9904 {
}
