/*
 * A non-cancellable player event carrying the trim set a player had before and the one they have
 * now, so listeners can react to the change but not block it.
 */
package divi.powerTrims.api.events;

import divi.powerTrims.api.TrimSetInfo;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class TrimEquipEvent extends PlayerEvent {
    /**
     * Shared with getHandlerList, as Bukkit requires for every event class.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();
    private final TrimSetInfo previousSet;
    private final TrimSetInfo newSet;

    public TrimEquipEvent(Player player, TrimSetInfo previousSet, TrimSetInfo newSet) {
        super(player);
        this.previousSet = previousSet;
        this.newSet = newSet;
    }

    public TrimSetInfo getPreviousSet() {
        return previousSet;
    }
    public TrimSetInfo getNewSet() {
        return newSet;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
