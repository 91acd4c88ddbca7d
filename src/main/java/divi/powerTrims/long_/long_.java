package divi.powerTrims.long_;

import org.bukkit.entity.Player;

/**
 * One fired trigger: who fired it, which trigger it was, and what it measured.
 */
public final class long_ {

    /** The player who fired the trigger. */
    public final Player if__3;
    /** The trigger type. */
    public final true_ do__3;
    /** Combo hits, draw time (ms), parry time (ms) or tool actions, by trigger type. */
    public final long amount;
    /** For tool flow: true on the streak's first activation. */
    public final boolean first;

    private long_(Player player, true_ type, long amount, boolean first) {
        this.if__3 = player;
        this.do__3 = type;
        this.amount = amount;
        this.first = first;
    }

    /** A melee combo of {@code hits} hits. */
    public static long_ if__3(Player player, int hits) {
        return new long_(player, true_.MELEE, hits, false);
    }

    /** A bow or crossbow shot drawn for {@code chargeMs} milliseconds. */
    public static long_ if__4(Player player, long chargeMs) {
        return new long_(player, true_.RANGED, chargeMs, false);
    }

    /** A shield parry {@code parryMs} milliseconds after raising the shield. */
    public static long_ do__3(Player player, long parryMs) {
        return new long_(player, true_.SHIELD, parryMs, false);
    }

    /** A tool flow of {@code count} actions; {@code firstActivation} on the streak's first firing. */
    public static long_ if__7(Player player, int count, boolean firstActivation) {
        return new long_(player, true_.TOOL, count, firstActivation);
    }
}
