// Stand-in for Minecraft: ServerPlayerEntity.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        // The server argument is ignored here, unlike Minecraft.
        super(world, name);
    }

    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }
}
