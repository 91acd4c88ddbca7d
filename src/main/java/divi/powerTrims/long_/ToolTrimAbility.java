package divi.powerTrims.long_;

import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Implemented by trims that opt into the trigger framework.
 */
public interface ToolTrimAbility {

    /**
     * Returns the set of {@link WeaponType}s this trim responds to.
     *
     * @return the trigger types
     */
    Set<WeaponType> getTriggers();

    /**
     * Called when the wielder's trim has fired one of its declared triggers.
     *
     * @param player  the player who fired the trigger
     * @param trigger which trigger fired
     * @param data    event data for the trigger
     * @param builder result descriptor for this activation
     */
    void activate(Player player, WeaponType trigger, TriggerContext data,
                  TrimResult builder);

    /**
     * Called each time a tracked action builds toward a trigger.
     * Use this to show a progress display.
     *
     * @param player    the holder
     * @param trigger   which trigger is building
     * @param progress  current count
     * @param threshold count required to fire the trigger
     */
    default void onProgress(Player player, WeaponType trigger,
                             int progress, int threshold) {}

    /**
     * Builds the result descriptor for the given trigger.
     *
     * @param trigger which trigger this descriptor will be used for
     * @return a new {@link TrimResult}
     */
    TrimResult buildResult(WeaponType trigger);
}
