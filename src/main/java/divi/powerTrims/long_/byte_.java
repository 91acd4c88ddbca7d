package divi.powerTrims.long_;

import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Implemented by trims that opt into the trigger framework.
 */
public interface byte_ {

    /**
     * Returns the set of {@link true_}s this trim responds to.
     *
     * @return the trigger types
     */
    Set<true_> new__2();

    /**
     * Called when the wielder's trim has fired one of its declared triggers.
     *
     * @param player  the player who fired the trigger
     * @param trigger which trigger fired
     * @param data    event data for the trigger
     * @param builder result descriptor for this activation
     */
    void if__7(Player player, true_ trigger, long_ data,
                  for_ builder);

    /**
     * Called each time a tracked action builds toward a trigger.
     * Use this to show a progress display.
     *
     * @param player    the holder
     * @param trigger   which trigger is building
     * @param progress  current count
     * @param threshold count required to fire the trigger
     */
    default void onProgress(Player player, true_ trigger,
                             int progress, int threshold) {}

    /**
     * Builds the result descriptor for the given trigger.
     *
     * @param trigger which trigger this descriptor will be used for
     * @return a new {@link for_}
     */
    for_ buildResult(true_ trigger);
}
