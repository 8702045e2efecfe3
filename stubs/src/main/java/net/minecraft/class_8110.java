// Stand-in for Minecraft: DamageType (name, and the damage type tags it is in).
package net.minecraft;

import java.util.Set;

public record class_8110(String name, Set<class_6862<class_8110>> tags) {
}
