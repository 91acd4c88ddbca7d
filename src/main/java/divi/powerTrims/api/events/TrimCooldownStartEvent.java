/*
 * A cancellable player event announcing a cooldown for a trim pattern, whose length listeners may
 * read, change or veto. After dispatch the firing code can read getCooldownMillis for the possibly
 * adjusted value and isCancelled to learn whether to skip the cooldown.
 */
package divi.powerTrims.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class TrimCooldownStartEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLER_LIST = new HandlerList();
    private final TrimPattern trimPattern;
    /**
     * Not final, so listeners can replace it through setCooldownMillis.
     */
    private long cooldownMillis;
    private boolean cancelled;

    public TrimCooldownStartEvent(Player player, TrimPattern trimPattern, long cooldownMillis) {
        super(player);
        this.trimPattern = trimPattern;
        this.cooldownMillis = cooldownMillis;
    }

    public TrimPattern getTrimPattern() {
        return trimPattern;
    }

    public long getCooldownMillis() {
        return cooldownMillis;
    }

    public void setCooldownMillis(long cooldownMillis) {
        // Zero is accepted, for example to remove the cooldown; any negative value throws and
        // leaves the old value in place.
        if (cooldownMillis < 0) {
            throw new IllegalArgumentException("Cooldown cannot be negative");
        }
        this.cooldownMillis = cooldownMillis;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
