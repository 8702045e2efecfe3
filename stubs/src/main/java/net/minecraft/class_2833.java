// Stand-in for Minecraft: VehicleMoveC2SPacket (the client's move of the vehicle it drives).
package net.minecraft;

public record class_2833(class_243 position, float yaw, float pitch, boolean onGround) implements class_2596 {
}
