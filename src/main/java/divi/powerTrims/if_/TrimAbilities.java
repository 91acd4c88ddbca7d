/*
 * Maps trim patterns to ability actions and runs them for a player. activateFor picks the pattern,
 * and activate checks that it is registered, fires a cancellable TrimAbilityActivateEvent and runs
 * the action only if no listener cancelled it.
 */
package divi.powerTrims.if_;

import divi.powerTrims.api.events.TrimAbilityActivateEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class TrimAbilities {
    private final Map<TrimPattern, Consumer<Player>> abilities = new HashMap<>();
    public TrimMixListener fullSetSource;

    /**
     * One action per pattern; registering a pattern again replaces its earlier action.
     */
    public final void register(TrimPattern type, Consumer<Player> ability) {
        abilities.put(type, ability);
    }

    public final void activateFor(Player player) {
        TrimPattern pattern = null;
        // The pattern comes from fullSetSource when it is set and enabled, otherwise from
        // TrimHelper.getActivePattern. A null pattern sends the error below.
        if (fullSetSource != null && fullSetSource.enabled) {
            TrimSet detected = fullSetSource.evaluateMix(player);
            // An invalid mix leaves pattern null, and TrimHelper.getActivePattern is not tried in
            // its place.
            if (detected.isValid()) {
                pattern = detected.primary;
            }
        } else {
            pattern = TrimHelper.getActivePattern(player);
        }
        if (pattern != null) {
            activate(player, pattern);
        } else {
            Messages.sendError(player, "You do not have a full set of trimmed armor.");
        }
    }

    public final void activate(Player player, TrimPattern pattern) {
        if (!abilities.containsKey(pattern)) {
            Messages.sendError(player, "That trim does not have a registered ability.");
            return;
        }
        String rawName = pattern.getKey().getKey();
        // Capitalizes the first letter of the key for the event's display name, e.g. the key
        // wayfinder becomes Wayfinder.
        String name = rawName.substring(0, 1).toUpperCase() + rawName.substring(1);
        TrimAbilityActivateEvent event =
                new TrimAbilityActivateEvent(player, pattern, name);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        abilities.get(pattern).accept(player);
    }
}
