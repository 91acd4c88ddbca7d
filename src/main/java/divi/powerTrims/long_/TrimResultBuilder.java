package divi.powerTrims.long_;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Builds {@link TrimResult}s with the armor-count gate applied.
 *
 * <p>If fewer than {@code requiredCount} armor pieces carry the weapon's
 * pattern, {@link TrimResult#fallback} is returned without calling the ability.
 */
public final class TrimResultBuilder {

    private final ToolTrimStore store;

    public TrimResultBuilder(ToolTrimStore store) {
        this.store = store;
    }

    /**
     * Returns {@code ability.buildResult(signal)} when the gate passes, or
     * {@link TrimResult#fallback} when the player hasn't equipped
     * enough matching armor.
     *
     * @param player        the wielder
     * @param weaponPattern the weapon slot's pattern (identifies the trim)
     * @param signal        currently-fired trigger context
     * @param ability       the implementation providing the result descriptor
     * @param requiredCount gate threshold (0–4; 4 = full set required)
     * @return fully-built result, or {@link TrimResult#fallback}
     */
    public TrimResult build(Player player,
                                       TrimPattern weaponPattern,
                                       WeaponType signal,
                                       ToolTrimAbility ability,
                                       int requiredCount) {
        // With requiredCount 0 the gate always passes, and with 4 every armor piece must carry the
        // weapon's pattern. Values above 4 never pass. A null weaponPattern counts 0 pieces.
        if (ToolTrimStore.countMatchingArmor(player, weaponPattern) >= requiredCount) {
            return ability.buildResult(signal);
        }
        // ability.buildResult is not called on this path.
        return TrimResult.fallback(weaponPattern, signal);
    }
}
