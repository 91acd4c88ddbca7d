package divi.powerTrims.if_;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Per-player switch for casting with the swap-hands key, on until /pt toggleoffhand turns it off.
 */
public class OffhandToggles {
    private final Set<UUID> disabled = new HashSet<>();

    /** The gate the swap-hands trigger asks; same as isOffhandEnabled. */
    public boolean isOffhandAllowed(UUID player) {
        return isOffhandEnabled(player);
    }

    /** True unless the player turned off-hand casting off. */
    public boolean isOffhandEnabled(UUID player) {
        return !disabled.contains(player);
    }

    /** Turns off-hand casting on or off for the player. */
    public void setOffhandEnabled(UUID player, boolean enabled) {
        if (enabled) {
            disabled.remove(player);
        } else {
            disabled.add(player);
        }
    }
}
