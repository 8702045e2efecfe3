// Stand-in for Minecraft: DustParticleEffect (RGB colour and scale).
package net.minecraft;

/**
 * Scale is stored as given in this stub; the game's dust effect clamps it to between 0.01 and 4.
 */
public record class_2390(int color, float scale) implements class_2394 {
}
