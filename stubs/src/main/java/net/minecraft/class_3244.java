// Stand-in for Minecraft: ServerPlayNetworkHandler (a player's connection on the server).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    private final MinecraftServer server;
    public class_3222 field_14140;
    private final List<class_2596> sent = new ArrayList<>();

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    public void method_14364(class_2596 packet) {
        // Packets are only kept in a list here and never reach a client, as they would in
        // Minecraft.
        sent.add(packet);
    }

    /** The client moved the vehicle it controls: the server's copy follows. */
    public void method_12078(class_2833 packet) {
        class_1297 vehicle = field_14140.method_5668();
        if (vehicle == field_14140 || vehicle.method_5642() != field_14140 || !server.method_18854()) return;
        vehicle.method_5814(packet.position().field_1352, packet.position().field_1351, packet.position().field_1350);
        vehicle.method_36456(packet.yaw());
        vehicle.method_36457(packet.pitch());
        vehicle.method_24830(packet.onGround());
    }
}
