package divi.powerTrims.long_;

import org.bukkit.entity.Player;

/**
 * One fired trigger: who fired it, which trigger it was, and what it measured.
 */
public final class TriggerContext {

    /** The player who fired the trigger. */
    public final Player player;
    /** The trigger type. */
    public final WeaponType trigger;
    /** Combo hits, draw time (ms), parry time (ms) or tool actions, by trigger type. */
    public final long amount;
    /** For tool flow: true on the streak's first activation. */
    public final boolean first;

    private TriggerContext(Player player, WeaponType type, long amount, boolean first) {
        this.player = player;
        this.trigger = type;
        this.amount = amount;
        this.first = first;
    }

    /** A melee combo of {@code hits} hits. */
    public static TriggerContext melee(Player player, int hits) {
        return new TriggerContext(player, WeaponType.MELEE, hits, false);
    }

    /** A bow or crossbow shot drawn for {@code chargeMs} milliseconds. */
    public static TriggerContext ranged(Player player, long chargeMs) {
        return new TriggerContext(player, WeaponType.RANGED, chargeMs, false);
    }

    /** A shield parry {@code parryMs} milliseconds after raising the shield. */
    public static TriggerContext shield(Player player, long parryMs) {
        return new TriggerContext(player, WeaponType.SHIELD, parryMs, false);
    }

    /** A tool flow of {@code count} actions; {@code firstActivation} on the streak's first firing. */
    public static TriggerContext toolFlow(Player player, int count, boolean firstActivation) {
        return new TriggerContext(player, WeaponType.TOOL, count, firstActivation);
    }
}
