package divi.powerTrims.long_;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The result handed to a tool-trim ability for one activation.
 */
public final class for_ {

    /** Multiplies the configured cooldown. */
    public final double for__2;
    /** True when the wearer's armor resonates with the trim (empowered). */
    public final boolean if__3;
    /** Damage multiplier, applied when empowered. */
    public final double do__3;

    /** A result with the given cooldown multiplier, empowerment and damage multiplier. */
    public for_(double cooldownMultiplier, boolean empowered, double damageMultiplier) {
        this.for__2 = cooldownMultiplier;
        this.if__3 = empowered;
        this.do__3 = damageMultiplier;
    }

    /** The plain result used when the armor gate fails: full cooldown, not empowered. */
    public static for_ if__3(TrimPattern pattern, true_ trigger) {
        return new for_(1.0, false, 1.0);
    }
}
