// Stand-in for Minecraft: ServerCommandSource (who runs a command, where, and where its output goes).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private final class_1297 entity;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3218 world, class_1297 entity, class_243 position, Consumer<class_2561> output) {
        this.entity = entity;
        // The server, world and position arguments are dropped here, unlike Minecraft's
        // ServerCommandSource, which keeps them and returns them from its getters.
        this.output = output;
    }

    /** Sends feedback (the supplier is only called when the output is used). */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get());
    }

    /** Sends an error, in red. */
    public void method_9213(class_2561 message) {
        output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    public class_1297 method_9228() {
        return entity;
    }
}
