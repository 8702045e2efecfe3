// Stand-in for Minecraft: ClientPlayNetworkHandler (the client's side of the play connection).
package net.minecraft;

public class class_634 {
    /**
     * The client argument is dropped here; Minecraft's handler keeps it.
     */
    public class_634(class_310 client) {
    }
}
