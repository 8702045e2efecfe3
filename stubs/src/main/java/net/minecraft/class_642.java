// Stand-in for Minecraft: ServerInfo (a server list entry: name and address).
package net.minecraft;

/**
 * Holds no name or address, unlike Minecraft's ServerInfo.
 */
public class class_642 {
}
