// Stand-in for Minecraft: MinecraftServer (one overworld, task queue, ticking).
package net.minecraft.server;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    private final Path runDirectory;
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private int ticks;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        this.overworld = new class_3218(this, class_1937.field_25179);
    }

    public class_3218 method_30002() {
        return overworld;
    }

    /**
     * Only the overworld; Minecraft also lists the Nether, the End and other loaded dimensions.
     */
    public Iterable<class_3218> method_3738() {
        return List.of(overworld);
    }

    public Path method_27050(class_5218 path) {
        return runDirectory.resolve("world").resolve(path.method_27423()).normalize();
    }

    public int method_3780() {
        return ticks;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    public void execute(Runnable task) {
        // Always queues; Minecraft usually runs a call from its own thread at once.
        tasks.add(task);
    }

    // Stand-in-own: runs the queued tasks.
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // Stand-in-own: one server tick of every world (clock, entities, block entities).
    public void tickWorlds() {
        ticks++;
        for (class_3218 world : method_3738()) {
            world.tickTime();
            world.tickEntities();
            world.tickBlockEntities();
        }
    }
}
