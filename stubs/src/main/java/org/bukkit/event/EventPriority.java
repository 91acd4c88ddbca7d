// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
