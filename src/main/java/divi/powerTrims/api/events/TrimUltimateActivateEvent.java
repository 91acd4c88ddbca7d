/*
 * A cancellable player event giving listeners the player, trim pattern and trim name when an
 * ultimate ability is triggered. Its shape matches the normal ability event, but it has its own
 * static handler list, so listeners register for the two separately.
 */
package divi.powerTrims.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class TrimUltimateActivateEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLER_LIST = new HandlerList();
    private final TrimPattern trimPattern;
    private final String trimName;

    /**
     * Starts false and only setCancelled changes it, so the last listener to call it wins.
     */
    private boolean cancelled;

    public TrimUltimateActivateEvent(Player player, TrimPattern trimPattern, String trimName) {
        super(player);
        this.trimPattern = trimPattern;
        this.trimName = trimName;
    }

    public TrimPattern getTrimPattern() {
        return trimPattern;
    }

    public String getTrimName() {
        return trimName;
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
