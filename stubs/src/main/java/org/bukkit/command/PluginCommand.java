// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private final String permission;
    private final String permissionMessage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(Plugin owner, String usage, String permission, String permissionMessage) {
        this.owner = owner;
        this.usage = usage;
        this.permission = permission;
        this.permissionMessage = permissionMessage;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A disabled plugin gives IllegalStateException here, where Bukkit throws
        // CommandException.
        if (!owner.isEnabled()) {
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin "
                    + owner.getDescription().getFullName() + " - plugin is disabled.");
        }
        if (permission != null && !permission.isEmpty() && !sender.hasPermission(permission)) {
            sender.sendMessage(permissionMessage != null ? permissionMessage
                    : "I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        // With no executor this is false and the usage is sent; Bukkit uses the owning plugin as
        // executor and wraps what an executor throws in CommandException.
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && usage != null && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    // The completer's list; without one (or when it gives null) the names of online players.
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = null;
        TabCompleter source = completer != null ? completer
                : executor instanceof TabCompleter ? (TabCompleter) executor : null;
        if (source != null) {
            completions = source.onTabComplete(sender, this, alias, args);
        }
        // This fallback list is not sorted and not limited to players the sender can see, unlike
        // Bukkit's.
        if (completions == null) {
            completions = new ArrayList<>();
            String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().toLowerCase().startsWith(last)) {
                    completions.add(player.getName());
                }
            }
        }
        return completions;
    }
}
