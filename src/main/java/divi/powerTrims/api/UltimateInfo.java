package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Information about a player's ultimate ability status
 */
public record UltimateInfo(
        TrimPattern trimPattern,
        boolean active,
        boolean available
) {
    /**
     * Creates an info with no ultimate
     */
    public static UltimateInfo none() {
        // Both flags are false and trimPattern is null, so callers must check trimPattern before
        // using it.
        return new UltimateInfo(null, false, false);
    }
}
