package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Contains information about a player's full trim set loadout
 */
public record TrimSetInfo(
        TrimPattern primaryTrim,
        TrimPattern secondaryTrim,
        int primaryCount,
        int secondaryCount,
        MixState mixState
) {

    /**
     * Represents the mixing state of a player's armor
     */
    public enum MixState {
        /**
         * A single trim type
         */
        PURE,
        /**
         * One trim core combined with utility pieces
         */
        UTILITY,
        /**
         * Two different trim cores
         */
        DUAL_CORE,
        /**
         * No valid configuration
         */
        INVALID
    }

    /**
     * Checks if this is a valid trim configuration
     */
    public boolean isValid() {
        // Every state except INVALID counts as valid, including PURE.
        return mixState != MixState.INVALID;
    }

    /**
     * Checks if this is a mixed configuration (UTILITY or DUAL_CORE)
     */
    public boolean isMixed() {
        // PURE is not mixed, so isPure and isMixed together cover exactly the valid states.
        return mixState == MixState.UTILITY || mixState == MixState.DUAL_CORE;
    }

    /**
     * Checks if this is a pure single-trim set
     */
    public boolean isPure() {
        return mixState == MixState.PURE;
    }

    /**
     * Checks if this is a dual-core configuration
     */
    public boolean isDualCore() {
        return mixState == MixState.DUAL_CORE;
    }

    /**
     * Checks if this has utility trim pieces
     */
    public boolean isUtility() {
        return mixState == MixState.UTILITY;
    }

    /**
     * Creates an invalid/empty TrimSetInfo
     */
    public static TrimSetInfo none() {
        // Both trims are null and both counts are zero, so callers must null-check primaryTrim and
        // secondaryTrim.
        return new TrimSetInfo(null, null, 0, 0, MixState.INVALID);
    }

    /**
     * Creates a pure set info
     */
    public static TrimSetInfo pure(TrimPattern trim) {
        // Assumes all four pieces carry the one trim, with no secondary trim.
        return new TrimSetInfo(trim, null, 4, 0, MixState.PURE);
    }
}
