package divi.powerTrims.if_;

import divi.powerTrims.api.events.TrimCooldownStartEvent;
import divi.powerTrims.case_.TrimConfig;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Armor-trim ability cooldowns per player and pattern, in milliseconds. Expiry times live in the
 * given {@link ExpiryStore} store under the pattern's key (e.g. "coast").
 */
public class CooldownManager {

    /** Config facade; /pt resetcooldowns resets every pattern it lists. */
    public final TrimConfig trimData;
    private final ExpiryStore store;

    /** Keeps the config facade and the expiry store. */
    public CooldownManager(TrimConfig trimData, ExpiryStore store) {
        this.trimData = trimData;
        this.store = store;
    }

    /** True while the player's cooldown for the pattern runs. */
    public boolean isOnCooldown(Player player, TrimPattern pattern) {
        return getRemainingCooldown(player, pattern) > 0;
    }

    /** Remaining cooldown in milliseconds, 0 when none runs. */
    public long getRemainingCooldown(Player player, TrimPattern pattern) {
        return Math.max(0L, store.getExpiry(player, keyOf(pattern)) - System.currentTimeMillis());
    }

    /**
     * Starts a cooldown of durationMs. When fireEvent is true, TrimCooldownStartEvent is called
     * first; its listeners may change the length or cancel the cooldown.
     */
    public void startCooldown(Player player, TrimPattern pattern, long durationMs, boolean fireEvent) {
        if (fireEvent) {
            TrimCooldownStartEvent event = new TrimCooldownStartEvent(player, pattern, durationMs);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            durationMs = event.getCooldownMillis();
        }
        setCooldown(player, pattern, durationMs);
    }

    /** Sets the cooldown to end durationMs from now, without an event; 0 ends it. */
    public void setCooldown(Player player, TrimPattern pattern, long durationMs) {
        store.setExpiry(player, keyOf(pattern), System.currentTimeMillis() + durationMs);
    }

    private static String keyOf(TrimPattern pattern) {
        return pattern.getKey().getKey();
    }
}
