// Stand-in for Minecraft: VehicleMoveS2CPacket (server position and rotation of the vehicle).
package net.minecraft;

public record class_2692(class_243 position, float yaw, float pitch) implements class_2596 {
}
