// Stand-in for Fabric API: client-side payload receivers and sending to the server (loopback through the launcher).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import launcher.Launcher;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

@Environment(EnvType.CLIENT)
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().codec(id) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered S2C payload " + id);
        }
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    // Stand-in-own: the receiver registered for id (null when none).
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> PlayPayloadHandler<T> receiver(class_8710.class_9154<T> id) {
        return (PlayPayloadHandler<T>) RECEIVERS.get(id);
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        // The server announces the ids it has receivers for; the client must also be connected.
        return class_310.method_1551().method_1562() != null && ServerPlayNetworking.receiver(id) != null;
    }

    /**
     * Sends with no null check and no check that the client is connected, unlike Fabric API, which
     * throws IllegalStateException when sending while not in game.
     */
    public static void send(class_8710 payload) {
        Launcher.current().sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
