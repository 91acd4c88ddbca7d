package divi.powerTrims.if_;

import divi.powerTrims.api.events.TrimAbilityActivateEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Maps each trim pattern to the action run when it activates. Registering a pattern again replaces
 * its earlier action.
 */
public class if_ {
    private final Map<TrimPattern, Consumer<Player>> abilities = new HashMap<>();
    public void_ fullSetSource;

    public final void register(TrimPattern type, Consumer<Player> ability) {
        abilities.put(type, ability);
    }

    public final void activateFor(Player player) {
        TrimPattern pattern = null;
        // The pattern comes from fullSetSource when it is set and do__3 is true, otherwise from
        // try_.if__6. A null pattern sends the error below.
        if (fullSetSource != null && fullSetSource.do__3) {
            long_ detected = fullSetSource.if__4(player);
            if (detected.if__3()) {
                pattern = detected.if__3;
            }
        } else {
            pattern = try_.if__6(player);
        }
        if (pattern != null) {
            if__5(player, pattern);
        } else {
            goto_.do__3(player, "You do not have a full set of trimmed armor.");
        }
    }

    public final void if__5(Player player, TrimPattern pattern) {
        if (!abilities.containsKey(pattern)) {
            goto_.do__3(player, "That trim does not have a registered ability.");
            return;
        }
        String rawName = pattern.getKey().getKey();
        // Capitalizes the first letter of the key, e.g. "sentry" gives "Sentry".
        String name = rawName.substring(0, 1).toUpperCase() + rawName.substring(1);
        TrimAbilityActivateEvent event =
                new TrimAbilityActivateEvent(player, pattern, name);
        // The event is called before the ability runs. If a listener cancels it, nothing runs and
        // no message is sent.
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        abilities.get(pattern).accept(player);
    }
}
