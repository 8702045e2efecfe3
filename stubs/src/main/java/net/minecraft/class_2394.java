// Stand-in for Minecraft: ParticleEffect.
package net.minecraft;

/**
 * Declares no methods in this stub, unlike the game's ParticleEffect, which reports its particle
 * type.
 */
public interface class_2394 {
}
