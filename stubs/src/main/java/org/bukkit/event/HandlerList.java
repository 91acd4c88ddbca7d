// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.event;

// Events keep one of these as Bukkit asks; the stand-in plugin manager dispatches by the handler's
// parameter type, so the list itself holds nothing.
public class HandlerList {
    public HandlerList() {
    }
}
