// Stand-in for Minecraft: PlayerAbilities.
package net.minecraft;

public class class_1656 {
    public boolean field_7480; // invulnerable
    public boolean field_7479; // flying
    public boolean field_7477; // creative mode
}
