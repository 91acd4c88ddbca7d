/*
 * Casts abilities with /pt ability and checks the output for each trim's sound name, covering a
 * player without a full trimmed set, an unknown trim name, the worn trim, a named trim other than
 * the worn one, and a cast blocked by a listener that cancels the activation event.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** Job 2 of the abilities issue: /pt ability [trim]. */
class AbilityCommandTest extends AbilityTest {

    @Test
    void abilityCommandCastsTheWornOrNamedTrimThroughTheGate() {
        assertTrue(has(run("player Alex", "/pt ability", "player Steve"), "You do not have a full set of trimmed armor."));
        assertTrue(has(run("/pt ability nonsense"), "Invalid trim ability name."));
        run(wear("eye"));
        run("op");
        assertTrue(has(run("/pt ability"), "ENTITY_ELDER_GUARDIAN_CURSE"));
        // Cooldowns are reset so the previous cast cannot block the next one.
        run("/pt resetcooldowns");
        // While eye is worn, naming silence gives no sonic boom, but naming eye still casts.
        assertFalse(has(run("/pt ability silence"), "ENTITY_WARDEN_SONIC_BOOM"));
        assertTrue(has(run("/pt ability eye"), "ENTITY_ELDER_GUARDIAN_CURSE"));
        run("/pt resetcooldowns");
        // The plug-in has its own class loader, so the listener knows its event by name only.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void cancel(Event event) {
                if (event instanceof Cancellable c && event.getEventName().equals("TrimAbilityActivateEvent")) c.setCancelled(true);
            }
        }, server.getPluginManager().getPlugin("PowerTrims"));
        // With the event cancelled, the eye cast gives no curse sound even though cooldowns were
        // reset.
        assertFalse(has(run("/pt ability eye"), "ENTITY_ELDER_GUARDIAN_CURSE"));
    }
}
