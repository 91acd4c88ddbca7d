// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// Tasks kept in the order they are due; each tick of the server's clock runs the due ones.
public final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
    private long currentTick;
    private int nextId = 1;

    final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.id = nextId++;
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(delay, 1);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            queue.remove(this);
        }
    }

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    /**
     * A negative period makes the task repeat every tick here; the real scheduler runs such a task
     * once, and only a period of 0 becomes 1.
     */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(period, 1));
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        // Null and disabled plug-ins both give IllegalStateException here; the real scheduler
        // throws IllegalArgumentException for null and IllegalPluginAccessException for a disabled
        // plug-in.
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, delay, period);
        queue.add(task);
        return task;
    }

    public long currentTick() {
        return currentTick;
    }

    // Advances the clock one tick and runs every task due by then (a task made now runs on a later tick).
    void tick() {
        currentTick++;
        while (!queue.isEmpty() && queue.peek().nextRun <= currentTick) {
            Task task = queue.poll();
            try {
                task.runnable.run();
            } catch (Throwable t) {
                String message = "Task #" + task.id + " for " + task.plugin.getDescription().getFullName() + " generated an exception";
                server.getLogger().warning(message);
                server.printThrowable(t);
                server.getPluginManager().callEvent(new ServerExceptionEvent(new ServerPluginException(message, t, task.plugin)));
            }
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = currentTick + task.period;
                queue.add(task);
            }
        }
    }

    void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(queue)) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    public List<BukkitTask> pendingTasks() {
        return new ArrayList<>(queue);
    }
}
