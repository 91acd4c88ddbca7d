// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    Server getServer();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
