package divi.powerTrims.long_;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The result handed to a tool-trim ability for one activation.
 */
public final class TrimResult {

    /** Multiplies the configured cooldown. */
    public final double cooldownMultiplier;
    /** True when the wearer's armor resonates with the trim (empowered). */
    public final boolean empowered;
    /** Damage multiplier, applied when empowered. */
    public final double damageMultiplier;

    /** A result with the given cooldown multiplier, empowerment and damage multiplier. */
    public TrimResult(double cooldownMultiplier, boolean empowered, double damageMultiplier) {
        this.cooldownMultiplier = cooldownMultiplier;
        this.empowered = empowered;
        this.damageMultiplier = damageMultiplier;
    }

    /** The plain result used when the armor gate fails: full cooldown, not empowered. */
    public static TrimResult fallback(TrimPattern pattern, WeaponType trigger) {
        return new TrimResult(1.0, false, 1.0);
    }
}
