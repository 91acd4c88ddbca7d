package divi.powerTrims.if_;

import org.bukkit.entity.Player;

/**
 * Told by the mixing listener when a dual-core player's low-health state changes.
 */
public interface LowHealthObserver {

    /** Called once per change, with the player whose state changed. */
    void onLowHealthChange(Player player);
}
