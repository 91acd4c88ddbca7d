/*
 * Tracks per-player trim cooldowns as absolute expiry timestamps in an ExpiryStore, keyed by trim
 * pattern plus weapon type. setCooldown writes only the combined pattern-and-type key, while
 * isOnCooldown also reads a pattern-only key, so either expiry still in the future blocks use.
 */
package divi.powerTrims.long_;

import divi.powerTrims.if_.ExpiryStore;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class CooldownTracker {

    private final ExpiryStore store;

    public CooldownTracker(ExpiryStore store) {
        this.store = store;
    }

    public final void setCooldown(Player player, TrimPattern pattern, WeaponType type, long millis) {
        // Stored as an absolute time rather than a duration, so readers compare against the
        // current clock.
        long expiresAt = System.currentTimeMillis() + millis;
        store.setExpiry(player, cooldownKey(pattern, type), expiresAt);
    }

    public final boolean isOnCooldown(Player player, TrimPattern pattern, WeaponType type) {
        return remainingMillis(player, pattern, type) > 0;
    }

    private long remainingMillis(Player player, TrimPattern pattern, WeaponType type) {
        long now = System.currentTimeMillis();
        // The pattern-only key is read here but never written by this class.
        long patternExpiry = store.getExpiry(player, patternKey(pattern));
        long typeExpiry = store.getExpiry(player, cooldownKey(pattern, type));
        // Takes the later expiry. For example, pattern expiry 5000, type expiry 8000 and now 6000
        // give 2000 remaining; if both have passed, the result clamps to 0.
        return Math.max(0, Math.max(patternExpiry, typeExpiry) - now);
    }

    private static String patternKey(TrimPattern pattern) {
        return "tool_" + pattern.getKey().getKey().toUpperCase();
    }

    private String cooldownKey(TrimPattern pattern, WeaponType type) {
        return patternKey(pattern) + "_" + type.name();
    }
}
