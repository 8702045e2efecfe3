// Stand-in for Minecraft: CommandRegistryAccess (registry lookups for command arguments).
package net.minecraft;

public interface class_7157 {
}
