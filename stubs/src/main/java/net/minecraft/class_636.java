// Stand-in for Minecraft: ClientPlayerInteractionManager (client requests sent to the server).
package net.minecraft;

import java.util.function.BiConsumer;

public class class_636 {
    // Stand-in-own: where button clicks go (syncId, buttonId); the launcher routes them to the server player's
    // open screen handler. Unset means no server is listening and clicks are dropped, as with no connection.
    public static BiConsumer<Integer, Integer> BUTTON_CLICKS;

    private final class_310 client;

    public class_636(class_310 client) {
        this.client = client;
    }

    // clickButton: sends the button id for the handler with this sync id.
    public void method_2900(int syncId, int buttonId) {
        if (client.method_1562() != null && BUTTON_CLICKS != null) BUTTON_CLICKS.accept(syncId, buttonId);
    }
}
