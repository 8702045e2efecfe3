// Stand-in for Minecraft: Direction, with its Axis.
package net.minecraft;

public enum class_2350 {
    field_11033, // down
    field_11036, // up
    field_11043, // north
    field_11035, // south
    field_11039, // west
    field_11034; // east

    public enum class_2351 {
        field_11048, // X
        field_11052, // Y
        field_11051  // Z
    }
}
