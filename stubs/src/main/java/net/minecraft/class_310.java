// Stand-in for Minecraft: MinecraftClient (the client singleton: player, world, screen, task queue).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_636 field_1761;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = new class_761(this);
    private final class_898 field_1731 = new class_898();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    private boolean integratedServerRunning;
    private class_642 serverInfo;
    // Stand-in-own: scaled window size screens are laid out in.
    public int scaledWidth = 640;
    public int scaledHeight = 360;

    private class_310() {
    }

    // getInstance: created on first use.
    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public boolean method_1496() {
        // Nothing sets this flag in this stub, so it is always false; Minecraft reports true while
        // a singleplayer world's integrated server runs.
        return integratedServerRunning;
    }

    public class_642 method_1558() {
        // Always null here because nothing assigns it; Minecraft gives the entry of the
        // multiplayer server the client is connected to.
        return serverInfo;
    }

    public class_898 method_1561() {
        return field_1731;
    }

    // Stand-in-own: set by the launcher when the client connects (null when disconnected); the interaction
    // manager comes and goes with the connection, as on join / disconnect.
    public void setNetworkHandler(class_634 handler) {
        this.networkHandler = handler;
        this.field_1761 = handler == null ? null : new class_636(this);
    }

    // Stand-in-own: the client joins a world (the world renderer follows it).
    public void setWorld(class_638 world) {
        this.field_1687 = world;
        field_1769.method_3244(world);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // Stand-in-own: runs the queued tasks, including ones queued meanwhile.
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // Stand-in-own: one client tick of the open screen.
    public void tickScreen() {
        if (field_1755 != null) field_1755.method_25393();
    }

    // setScreen: the old screen is removed, the new one initialised at the window size.
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        field_1755 = screen;
        if (old != null && old != screen) old.method_25432();
        if (screen != null) screen.method_25423(this, scaledWidth, scaledHeight);
    }
}
