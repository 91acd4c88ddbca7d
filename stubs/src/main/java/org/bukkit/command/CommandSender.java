// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
