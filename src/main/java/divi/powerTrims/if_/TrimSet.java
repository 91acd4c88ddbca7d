package divi.powerTrims.if_;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The armor set a player wears, as trim mixing sees it: a primary and a secondary pattern, how many
 * pieces carry each, and the mix state. The API copies it into TrimSetInfo.
 */
public final class TrimSet {

    /** Mix state of a worn set. */
    public enum MixState {
        /** One pattern on all four pieces. */
        PURE,
        /** Three pieces of the primary pattern, one of the secondary. */
        UTILITY,
        /** Two pieces of each pattern. */
        DUAL_CORE,
        /** Any other set, or no full set. */
        INVALID
    }

    /** Primary pattern; null when INVALID. */
    public final TrimPattern primary;
    /** Secondary pattern; null unless UTILITY or DUAL_CORE. */
    public final TrimPattern secondary;
    /** Pieces carrying the primary pattern. */
    public final int primaryCount;
    /** Pieces carrying the secondary pattern. */
    public final int secondaryCount;
    /** Mix state. */
    public final MixState mixState;

    /** Keeps the given values as they are. */
    public TrimSet(TrimPattern primary, TrimPattern secondary, int primaryCount, int secondaryCount, MixState state) {
        this.primary = primary;
        this.secondary = secondary;
        this.primaryCount = primaryCount;
        this.secondaryCount = secondaryCount;
        this.mixState = state;
    }

    /** True for every state except INVALID. */
    public boolean isValid() {
        return mixState != MixState.INVALID;
    }

    /** True for a mixed set: UTILITY or DUAL_CORE. */
    public boolean isMixed() {
        return mixState == MixState.UTILITY || mixState == MixState.DUAL_CORE;
    }

    /** True for DUAL_CORE. */
    public boolean isDualCore() {
        return mixState == MixState.DUAL_CORE;
    }

    /** True for PURE. */
    public boolean isPure() {
        return mixState == MixState.PURE;
    }

    /** True for UTILITY. */
    public boolean isUtility() {
        return mixState == MixState.UTILITY;
    }

    /** No valid set: no patterns, no pieces, INVALID. */
    public static TrimSet none() {
        return new TrimSet(null, null, 0, 0, MixState.INVALID);
    }

    /** A full set of one pattern: four pieces, PURE. */
    public static TrimSet pure(TrimPattern pattern) {
        return new TrimSet(pattern, null, 4, 0, MixState.PURE);
    }
}
