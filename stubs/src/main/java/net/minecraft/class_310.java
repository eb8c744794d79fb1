/* Stand-in for Minecraft's client. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1060 textures = new class_1060();
    private class_634 network;

    public static class_310 method_1551() { return INSTANCE; }
    public class_634 method_1562() { return network; }
    public class_1060 method_1531() { return textures; }
    /**
     * Tasks always wait for runTasks here, even from the calling thread; Minecraft's client runs
     * them at once on its own thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public void join(GameProfile... players) {
        network = new class_634(Arrays.stream(players).collect(Collectors.toMap(GameProfile::id, class_640::new)));
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
