package divi.powerTrims.if_;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Trust between players: area abilities spare the players their caster trusts, and heals reach
 * them. Kept in memory.
 */
public class TrustManager {

    /** Owner to the players it trusts. */
    public final Map<UUID, Set<UUID>> trustedByOwner = new HashMap<>();

    /** True when owner trusts target. */
    public boolean isTrusted(UUID owner, UUID target) {
        Set<UUID> trusted = trustedByOwner.get(owner);
        return trusted != null && trusted.contains(target);
    }

    /** Makes owner trust target and tells the sender the outcome. */
    public void trust(UUID owner, UUID target, CommandSender sender) {
        if (owner.equals(target)) {
            sender.sendMessage(ChatColor.RED + "You cannot trust yourself.");
            return;
        }
        if (!trustedByOwner.computeIfAbsent(owner, id -> new HashSet<>()).add(target)) {
            sender.sendMessage(ChatColor.YELLOW + nameOf(target) + " is already trusted.");
            return;
        }
        sender.sendMessage(ChatColor.GREEN + "You now trust " + nameOf(target) + ".");
    }

    /** Makes owner stop trusting target and tells the sender the outcome. */
    public void untrust(UUID owner, UUID target, CommandSender sender) {
        Set<UUID> trusted = trustedByOwner.get(owner);
        if (trusted == null || !trusted.remove(target)) {
            sender.sendMessage(ChatColor.RED + nameOf(target) + " is not trusted.");
            return;
        }
        if (trusted.isEmpty()) trustedByOwner.remove(owner);
        sender.sendMessage(ChatColor.GREEN + "You no longer trust " + nameOf(target) + ".");
    }

    /** Sends the sender the names of the players owner trusts. */
    public void listTrusted(UUID owner, CommandSender sender) {
        Set<UUID> trusted = trustedByOwner.get(owner);
        if (trusted == null || trusted.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "You do not trust anyone.");
            return;
        }
        String names = trusted.stream().map(TrustManager::nameOf).collect(Collectors.joining(", "));
        sender.sendMessage(ChatColor.GREEN + "Trusted players: " + ChatColor.GRAY + names);
    }

    // Offline players are shown by UUID.
    private static String nameOf(UUID id) {
        Player player = Bukkit.getPlayer(id);
        return player != null ? player.getName() : id.toString();
    }
}
