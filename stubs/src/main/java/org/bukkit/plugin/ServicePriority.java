// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
