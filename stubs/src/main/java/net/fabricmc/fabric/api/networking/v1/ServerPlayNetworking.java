// Stand-in for Fabric API: server-side payload receivers and sending to a player (loopback through the launcher).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import launcher.Launcher;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().codec(id) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered C2S payload " + id);
        }
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    // Stand-in-own: the receiver registered for id (null when none).
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> PlayPayloadHandler<T> receiver(class_8710.class_9154<T> id) {
        return (PlayPayloadHandler<T>) RECEIVERS.get(id);
    }

    /**
     * A null player gives false in this stub, unlike Fabric API, which rejects a null player with
     * a NullPointerException.
     */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        // The client announces the ids it has receivers for; a player must also be connected.
        return player != null && player.field_13987 != null && ClientPlayNetworking.receiver(id) != null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        Launcher.current().sendToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
