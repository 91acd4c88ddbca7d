/*
 * Checks the Silence ultimate, cast by sneaking and selecting hotbar slot 0 in a silence set
 * upgraded through RitualTest's ritual lines. Tests cover the full run with block restoration,
 * another player leaving and a shutdown mid-cast, cancellation through the activate event, and
 * refusal without an upgraded set or with silence abilities off. started() is the shared check
 * that the ultimate began.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** The Silence ultimate: sneak + slot 0 with an upgraded Silence set. */
class SilenceUltimateTest extends PluginTest {

    /** True when the lines show the ultimate starting. */
    static boolean started(List<String> out) {
        // Either the start message or a lightning effect counts, so a false result means neither
        // appeared.
        return out.contains("[Steve] [Silence] ** THE DEEP DARK AWAKENS **") || out.stream().anyMatch(l -> l.startsWith("[effect] lightning"));
    }

    @Test
    void castsSpreadsSculkPlaysTornadoThenEndsAndRestoresBlocks() {
        run(RitualTest.upgraded("silence"));
        // The block under the caster, which is stone before the cast.
        Block ground = server.world().getBlockAt(0, 63, 0);
        List<String> out = run("sneak", "slot 0", "tick 20");
        assertTrue(out.contains("[Steve] [Silence] ** THE DEEP DARK AWAKENS **"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[effect] lightning")));
        assertEquals(Material.SCULK, ground.getType());
        // The crying obsidian the ritual used at 0, 64, 2 is turned to sculk as well.
        assertEquals(Material.SCULK, server.world().getBlockAt(0, 64, 2).getType());
        out = run("tick 82", "mobs");
        assertTrue(out.contains("[Steve title]  | 0%"));
        assertTrue(out.stream().anyMatch(l -> l.contains("BLOCK_DISPLAY") && l.contains("minecraft:sculk ")));
        out = run("tick 100", "mobs");
        // After 202 ticks in all the ultimate has ended, its entities are gone and both blocks are
        // back to their old types.
        assertTrue(out.contains("[Steve] [Silence] The silence fades."));
        assertTrue(out.contains("[mobs] none"));
        assertEquals(Material.STONE, ground.getType());
        assertEquals(Material.CRYING_OBSIDIAN, server.world().getBlockAt(0, 64, 2).getType());
    }

    @Test
    void anotherPlayersLeaveKeepsTheCastersBlocksAndDisablePutsThemBack() {
        run(RitualTest.upgraded("silence"));
        Block ground = server.world().getBlockAt(0, 63, 0);
        // Another player quitting mid-ultimate leaves the caster's sculk in place.
        run("sneak", "slot 0", "tick 20", "player Alex", "quit", "player Steve");
        assertEquals(Material.SCULK, ground.getType());
        // Shutting down disables the plugin, which puts the ground back to stone.
        server.shutdown();
        assertEquals(Material.STONE, ground.getType());
    }

    @Test
    void cancelledActivateEventStopsTheUltimate() {
        // The event is matched by its name rather than its class and cast to Cancellable to cancel
        // it.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(PlayerEvent event) {
                if (event.getEventName().equals("TrimUltimateActivateEvent")) {
                    ((Cancellable) event).setCancelled(true);
                }
            }
        }, server.getPluginManager().getPlugin("PowerTrims"));
        run(RitualTest.upgraded("silence"));
        List<String> out = run("sneak", "slot 0", "tick 40");
        // The slot change itself still goes through.
        assertTrue(out.contains("[slot] Steve holds slot 0: empty"));
        assertTrue(!started(out));
    }

    @Test
    void refusesWithoutUpgradedSetOrWhenSilenceAbilitiesAreOff() throws IOException {
        run(RitualTest.wear("silence").toArray(new String[0]));
        // Selecting slot 4 first makes the later slot 0 a real change.
        List<String> out = run("slot 4", "sneak", "slot 0", "tick 40");
        assertTrue(out.contains("[slot] Steve holds slot 0: empty") && !started(out));
        run(RitualTest.RITUAL);
        // Anchoring on the sentry line makes only the silence entry under abilities flip.
        editConfig("trims.yml", "abilities:\n  sentry: true\n  silence: true", "abilities:\n  sentry: true\n  silence: false");
        out = run("slot 0", "tick 40");
        assertTrue(out.contains("[slot] Steve holds slot 0: empty") && !started(out));
    }
}
