// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);
}
