package divi.powerTrims.long_;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Builds {@link for_}s with the armor-count gate applied.
 *
 * <p>If fewer than {@code requiredCount} armor pieces carry the weapon's
 * pattern, {@link for_#if__3} is returned without calling the ability.
 */
public final class int_ {

    private final goto_ store;

    public int_(goto_ store) {
        this.store = store;
    }

    /**
     * Returns {@code ability.buildResult(signal)} when the gate passes, or
     * {@link for_#if__3} when the player hasn't equipped
     * enough matching armor.
     *
     * @param player        the wielder
     * @param weaponPattern the weapon slot's pattern (identifies the trim)
     * @param signal        currently-fired trigger context
     * @param ability       the implementation providing the result descriptor
     * @param requiredCount gate threshold (0–4; 4 = full set required)
     * @return fully-built result, or {@link for_#if__3}
     */
    public for_ if__3(Player player,
                                       TrimPattern weaponPattern,
                                       true_ signal,
                                       byte_ ability,
                                       int requiredCount) {
        // With requiredCount 0 the gate always passes, and with 4 every armor piece must carry the
        // weapon's pattern. Values above 4 never pass. A null weaponPattern counts 0 pieces.
        if (goto_.countMatchingArmor(player, weaponPattern) >= requiredCount) {
            return ability.buildResult(signal);
        }
        // ability.buildResult is not called on this path.
        return for_.if__3(weaponPattern, signal);
    }
}
