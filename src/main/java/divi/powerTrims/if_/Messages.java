/*
 * Sends chat lines to players and command senders with colored prefixes: a fixed PowerTrims
 * prefix, a per-call tag in a chosen color, or a red error label with no prefix.
 */
package divi.powerTrims.if_;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Messages {
    private static final String PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.GOLD
            + "PowerTrims" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY;

    public static void send(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + message);
    }

    public static void sendTagged(Player player, String tag, ChatColor color, String message) {
        // Built on each call because the tag text and its color vary.
        String prefix = ChatColor.DARK_GRAY + "[" + color + tag + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY;
        player.sendMessage(prefix + message);
    }

    public static void sendError(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.RED + "Error: " + message);
    }
}
