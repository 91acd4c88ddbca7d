// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /**
     * Cancels through the task itself, where Bukkit cancels by task id through the scheduler.
     */
    public synchronized void cancel() {
        scheduled().cancel();
    }

    public synchronized int getTaskId() {
        return scheduled().getTaskId();
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        notYetScheduled();
        task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
        return task;
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        notYetScheduled();
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    private BukkitTask scheduled() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        return task;
    }

    private void notYetScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }
}
