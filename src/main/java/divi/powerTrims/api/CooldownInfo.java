package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Contains cooldown information for a trim ability
 */
public record CooldownInfo(
        TrimPattern trim,
        boolean onCooldown,
        long remainingMillis,
        long totalMillis
) {
    /**
     * Gets progress from 0.0 (just started cooldown) to 1.0 (cooldown complete)
     */
    public double getProgress() {
        // Not on cooldown, or a total of zero (as from none() or a missing config entry), counts
        // as complete and avoids dividing by zero.
        if (!onCooldown || totalMillis <= 0) return 1.0;
        return 1.0 - ((double) remainingMillis / totalMillis);
    }

    /**
     * Gets remaining seconds, rounded up
     */
    public int getRemainingSeconds() {
        if (!onCooldown) return 0;
        // Rounds up, so 1500 ms reads as 2 seconds and any leftover fraction still shows as at
        // least 1.
        return (int) Math.ceil(remainingMillis / 1000.0);
    }

    /**
     * Creates a no-cooldown info
     */
    public static CooldownInfo none(TrimPattern trim) {
        return new CooldownInfo(trim, false, 0, 0);
    }
}
