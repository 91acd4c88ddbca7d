// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
