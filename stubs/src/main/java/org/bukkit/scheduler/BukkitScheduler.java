// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

// Tasks run on the server's tick clock; a delay below one tick means the next tick.
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
