// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
