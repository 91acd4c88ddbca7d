package divi.powerTrims.if_;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Expiry times (epoch milliseconds) per player and string key, kept in memory. Armor cooldowns use
 * the pattern key, tool-trim cooldowns keys starting with "tool_".
 */
public class ExpiryStore {
    private final Map<UUID, Map<String, Long>> expiries = new HashMap<>();

    /** Stores the expiry time for the player's key, replacing any earlier one. */
    public void setExpiry(Player player, String key, long expiresAt) {
        expiries.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>()).put(key, expiresAt);
    }

    /** The stored expiry time, or 0 when none was stored. */
    public long getExpiry(Player player, String key) {
        Map<String, Long> keys = expiries.get(player.getUniqueId());
        return keys == null ? 0L : keys.getOrDefault(key, 0L);
    }
}
