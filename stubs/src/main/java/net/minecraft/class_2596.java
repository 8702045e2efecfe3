// Stand-in for Minecraft: Packet.
package net.minecraft;

/**
 * Declares no methods in this stub; the game's packets also write themselves and apply to a
 * listener.
 */
public interface class_2596 {
}
