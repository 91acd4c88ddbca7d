package divi.powerTrims.if_;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The armor set a player wears, as trim mixing sees it: a primary and a secondary pattern, how many
 * pieces carry each, and the mix state. The API copies it into TrimSetInfo.
 */
public final class long_ {

    /** Mix state of a worn set. */
    public enum if_ {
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
    public final TrimPattern if__3;
    /** Secondary pattern; null unless UTILITY or DUAL_CORE. */
    public final TrimPattern do__3;
    /** Pieces carrying the primary pattern. */
    public final int for__2;
    /** Pieces carrying the secondary pattern. */
    public final int int__2;
    /** Mix state. */
    public final if_ new__2;

    /** Keeps the given values as they are. */
    public long_(TrimPattern primary, TrimPattern secondary, int primaryCount, int secondaryCount, if_ state) {
        this.if__3 = primary;
        this.do__3 = secondary;
        this.for__2 = primaryCount;
        this.int__2 = secondaryCount;
        this.new__2 = state;
    }

    /** True for every state except INVALID. */
    public boolean if__3() {
        return new__2 != if_.INVALID;
    }

    /** True for a mixed set: UTILITY or DUAL_CORE. */
    public boolean do__3() {
        return new__2 == if_.UTILITY || new__2 == if_.DUAL_CORE;
    }

    /** True for DUAL_CORE. */
    public boolean for__2() {
        return new__2 == if_.DUAL_CORE;
    }

    /** True for PURE. */
    public boolean int__2() {
        return new__2 == if_.PURE;
    }

    /** True for UTILITY. */
    public boolean new__2() {
        return new__2 == if_.UTILITY;
    }

    /** No valid set: no patterns, no pieces, INVALID. */
    public static long_ try__2() {
        return new long_(null, null, 0, 0, if_.INVALID);
    }

    /** A full set of one pattern: four pieces, PURE. */
    public static long_ if__4(TrimPattern pattern) {
        return new long_(pattern, null, 4, 0, if_.PURE);
    }
}
