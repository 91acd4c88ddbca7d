/*
 * Plays the Tide, Coast and Wild ultimates, plus the Silence and Eye clean-up on kick and quit,
 * through console commands. A test wears an upgraded set, fills the charge bar against a zombie
 * and activates by sneaking and selecting slot 0, the Shift+1 the action bar names. It then uses
 * slots 6, 7, 8 and the swap key for the form's abilities while advancing the clock. Checks read
 * chat, action bar, attributes, mobs and blocks to confirm that expiry, death, quit and shutdown
 * restore stats and placed blocks.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The Tide, Coast and Wild ultimates, played through the console. */
class UltimateTest extends PluginTest {

    /** Holds slot 1 and wears a full set of the trim, upgraded through the ritual when asked. */
    void wear(String trim, boolean upgraded) {
        // Starting from slot 1 keeps slot 0 free to be selected later as the activation.
        run("slot 1");
        // RitualTest.upgraded already yields an array of commands, while RitualTest.wear yields a
        // list that is turned into one.
        run(upgraded ? RitualTest.upgraded(trim) : RitualTest.wear(trim).toArray(new String[0]));
    }

    /** Fills the charge bar: two hits taken from mob #id (5 each) and nine dealt to it (10 each). */
    List<String> charge(int id) {
        // Two hits of 5 give 10 and nine attacks of 10 give 90, filling the bar to 100; that first
        // 10 is the Tidal Charge: 10% the Tide test checks.
        List<String> out = run("hurt 1 " + id, "hurt 1 " + id, "tick 20");
        out.addAll(run(Collections.nCopies(9, "attack " + id).toArray(new String[0])));
        return out;
    }

    Material block(int x, int y, int z) {
        return server.world().getBlockAt(x, y, z).getType();
    }

    static boolean has(List<String> out, String regex) {
        // String.matches tests the whole line, so patterns here need .* at both ends to match
        // inside a line.
        return out.stream().anyMatch(line -> line.matches(regex));
    }

    @Test
    void tideChargesThenLeviathansDominionCastsAndEndsRestoringStatsAndWater() {
        wear("tide", true);
        List<String> out = charge(zombie(2));
        assertTrue(out.contains("[Steve actionbar] Tidal Charge: 10%"));
        // Sneak plus slot 0 activates. In the form, slot 6 twice draws Maelstrom Vortex and then
        // its cooldown refusal, slot 7 launches Depth Charge and swap gives Guardian's Blessing;
        // the stone at 3 0 3 lands at (3, 64, 3).
        out = run("tick 10", "sneak", "slot 0", "tick 30", "setblock STONE 3 0 3", "status", "mobs", "slot 6", "slot 6", "slot 7", "swap", "tick 20");
        assertTrue(out.contains("[Steve actionbar] Ult Ready (Shift+1)"));
        assertTrue(out.contains("[Steve] [Tide] ** LEVIATHAN'S DOMINION **"));
        // During the form max health reads 30 and scale 1.15; both return to 20 and 1.0 when it
        // fades.
        assertTrue(has(out, "\\[status\\] attributes GENERIC_MAX_HEALTH=30.0, .*GENERIC_SCALE=1.15"));
        // Four guardians are listed while the form is up, and none after it fades.
        assertEquals(4, out.stream().filter(line -> line.contains(" GUARDIAN ")).count());
        assertEquals(Material.WATER, block(6, 64, 0));
        assertTrue(out.containsAll(List.of("[Steve] [Tide] Maelstrom Vortex!", "[Steve] Error: Maelstrom Vortex on cooldown!",
                "[Steve] [Tide] Depth Charge launched!", "[Steve] [Tide] Guardian's Blessing!")));
        assertTrue(has(out, "\\[Steve actionbar\\] Leviathan: ACTIVE \\| A1: [\\d.]+s \\| A2: [\\d.]+s \\| A3: [\\d.]+s"));

        // 400 ticks outlast the form, but its water at (6, 64, 0) goes only after 850 more ticks.
        out = run("tick 400", "status", "mobs");
        assertTrue(out.contains("[Steve] [Tide] Leviathan's dominion faded."));
        assertTrue(has(out, "\\[status\\] attributes GENERIC_MAX_HEALTH=20.0, .*GENERIC_SCALE=1.0"));
        assertFalse(has(out, ".* GUARDIAN .*"));
        run("tick 850");
        assertEquals(Material.AIR, block(6, 64, 0));
        // A block placed in the scanned area during the ultimate stays.
        assertEquals(Material.STONE, block(3, 64, 3));
    }

    @Test
    void depthChargeBlastsWhereTheWaterWallStopsIt() {
        wear("tide", true);
        // Depth Charge stops at the form's water wall, and the zombie 12 blocks out behind it
        // still ends at 11 of 20 health.
        int behindTheWall = zombie(12);
        charge(behindTheWall);
        List<String> out = run("tick 10", "sneak", "slot 0", "tick 30", "slot 7", "tick 40", "mobs");
        assertTrue(out.contains("[Steve] [Tide] Depth Charge launched!"));
        assertTrue(has(out, "\\[mobs\\] #" + behindTheWall + " ZOMBIE .* health 11.0/20.0 .*"));
    }

    @Test
    void coastDeityFormChannelsStrikesDashesAndEndsOnDeath() {
        wear("coast", true);
        int first = zombie(4);
        charge(first);
        // Deity form raises max health to 40 and scale to 1.2. Slot 7 starts a channel that kills
        // the first zombie, and unsneaking stops it.
        List<String> out = run("sneak", "slot 0", "tick 25", "status", "slot 7", "tick 25", "unsneak", "tick 1");
        assertTrue(out.contains("[Steve] [Coast] ** TIDAL DEITY FORM **"));
        assertTrue(out.contains("[Steve actionbar] Deity Form: ACTIVE | A1: READY | A2: READY | A3: READY"));
        assertTrue(has(out, "\\[status\\] attributes GENERIC_MAX_HEALTH=40.0, .*GENERIC_SCALE=1.2"));
        assertTrue(has(out, "\\[death\\] #" + first + " ZOMBIE .*"));
        assertTrue(out.contains("[Steve] [Coast] Channeling stopped."));

        int zombie = zombie(4);
        // Slot 6 puts slowness x11 and jump boost x251 on Steve and leaves the new zombie at 8 of
        // 20 health. Of slot 8 and swap, the second is refused as Dash on cooldown, and status
        // shows Steve off the ground.
        out = run("sneak", "slot 6", "tick 1", "status", "tick 50", "mobs", "slot 8", "swap", "status");
        assertTrue(has(out, "\\[status\\] effects .*SLOWNESS:\\d+t\\*x11, JUMP_BOOST:\\d+t\\*x251"));
        assertTrue(has(out, "\\[mobs\\] #" + zombie + " ZOMBIE .* health 8.0/20.0 .*"));
        assertTrue(out.contains("[Steve] Error: Dash on cooldown!"));
        assertTrue(has(out, "\\[status\\] location .* on ground false"));

        // Dying ends the form and puts max health and scale back.
        out = run("die", "status");
        assertTrue(out.contains("[Steve] [Coast] Tidal form dissipated."));
        assertTrue(has(out, "\\[status\\] attributes GENERIC_MAX_HEALTH=20.0, .*GENERIC_SCALE=1.0"));
    }

    @Test
    void coastBeamBreaksOffWhenTheTargetStaysBehindAWall() {
        wear("coast", true);
        charge(zombie(30));
        int behindTheWall = zombie(8);
        // The stone at 0 1 3 stands between Steve and the zombie 8 out, so the beam breaks off and
        // that zombie is still listed.
        List<String> out = run("setblock STONE 0 1 3", "sneak", "slot 0", "tick 25", "slot 7", "tick 30", "mobs");
        assertTrue(out.contains("[Steve] [Coast] Line of sight broken!"));
        assertTrue(has(out, "\\[mobs\\] #" + behindTheWall + " ZOMBIE .*"));
    }

    @Test
    void wildFormTethersSlamsTrapsPoisonsAndQuitRestoresStatsAndCage() {
        // Alex joins first and Steve is selected again, so Alex is the player the Wild abilities
        // hit.
        run("player Alex", "player Steve");
        wear("wild", true);
        // Wild is charged at once here: the bar reads ready without hits, and the 3 damage taken
        // during activation is not applied.
        List<String> out = run("tick 10", "sneak", "slot 0", "hurt 3", "tick 25", "status");
        assertTrue(out.contains("[Steve actionbar] Ult Ready (Shift+1)"));
        assertTrue(out.contains("[hurt] Steve: damage 3.0 (not applied), health 20.0"));
        assertTrue(out.contains("[Steve] The jungle flows through you!"));
        assertTrue(has(out, "\\[status\\] attributes GENERIC_MAX_HEALTH=40.0, .*GENERIC_SCALE=1.2"));

        // Slots 6, 7 and 8 give Slam, Trap and Toxin. The trap leaves moss at (1, 64, 0), and
        // Alex's effects show slowness, jump boost, wither and weakness.
        out = run("slot 6", "tick 40", "slot 7", "tick 5", "slot 8", "tick 30", "player Alex", "status", "player Steve");
        assertTrue(out.containsAll(List.of("[Steve] Slam!", "[Steve] Trap! (-20 hunger)", "[Steve] Toxin!")));
        assertTrue(has(out, "\\[status\\] Alex health .* food 1\\d .*"));
        assertTrue(has(out, "\\[status\\] effects SLOWNESS:\\d+t\\*x256, JUMP_BOOST:\\d+t\\*x251, WITHER:\\d+t\\*x3, WEAKNESS:\\d+t\\*x2"));
        assertTrue(has(out, "\\[Steve actionbar\\] Wild: \\d+s \\| A1:[\\d.]+ \\| A2:[\\d.]+ \\| A3:[\\d.]+"));
        assertEquals(Material.MOSS_BLOCK, block(1, 64, 0));

        StandInPlayer steve = server.currentPlayer();
        // Quitting mid-form restores Steve's max health and scale and clears the moss cage.
        run("quit");
        assertEquals(20.0, steve.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        assertEquals(1.0, steve.getAttribute(Attribute.GENERIC_SCALE).getBaseValue());
        assertEquals(Material.AIR, block(1, 64, 0));
    }

    @Test
    void wildActivationStopsWhenArmorComesOff() {
        wear("wild", true);
        // Shift-clicking slot 5 during activation takes armor off, so the transformation is
        // cancelled.
        List<String> out = run("sneak", "slot 0", "click 5 SHIFT_LEFT", "tick 25");
        assertTrue(out.contains("[Steve] Transformation cancelled - armor removed!"));
        assertFalse(out.contains("[Steve] The jungle flows through you!"));
    }

    /** A listener of another plug-in that cancels every ultimate activation. */
    public static final class Canceller implements Listener {
        /**
         * Matches the activation event by simple class name and casts it to Cancellable; any other
         * player event is left alone.
         */
        @EventHandler
        public void on(PlayerEvent event) {
            if (event.getClass().getSimpleName().equals("TrimUltimateActivateEvent")) {
                ((Cancellable) event).setCancelled(true);
            }
        }
    }

    @Test
    void kickAndQuitDropTheSilenceUltimateAndEyesTrueSight() {
        StandInPlayer alex = server.join("Alex");
        run(RitualTest.upgraded("silence"));
        // The Silence ultimate turns the block under Steve to sculk; kicking puts the stone back.
        run("sneak", "slot 0", "tick 20");
        assertEquals(Material.SCULK, block(0, 63, 0));
        run("kick");
        assertEquals(Material.STONE, block(0, 63, 0));

        run("player Steve");
        run(RitualTest.wear("eye").toArray(new String[0]));
        // Sneak plus swap casts Eye's true sight, which makes Alex glow until Steve quits.
        run("sneak", "swap");
        assertTrue(alex.isGlowing());
        run("quit");
        assertFalse(alex.isGlowing());
    }

    @Test
    void aCancelledActivateEventStopsEachUltimate() {
        server.getPluginManager().registerEvents(new Canceller(), server.getPluginManager().getPlugin("PowerTrims"));
        List<String> out = new ArrayList<>();
        for (String trim : List.of("wild", "tide", "coast")) {
            wear(trim, true);
            charge(zombie(2));
            out.addAll(run("sneak", "slot 0", "tick 30", "unsneak"));
        }
        assertFalse(has(out, ".*(jungle flows|LEVIATHAN|TIDAL DEITY).*"));
        // Each pass still leaves Steve holding slot 0, so cancelling stops only the ultimate, not
        // the slot change.
        assertEquals(3, out.stream().filter(line -> line.startsWith("[slot] Steve holds slot 0")).count());
    }

    @Test
    void ultimatesRefuseWithoutAnUpgradedSetOrWhenTheAbilityIsOff() throws IOException {
        // The non-upgraded set must fail to transform, and so must the upgraded one once wild is
        // switched off in trims.yml.
        wear("wild", false);
        List<String> out = run("sneak", "slot 0", "tick 25", "unsneak", "slot 1");
        wear("wild", true);
        editConfig("trims.yml", "abilities:\n  sentry: true\n  silence: true\n  vex: true\n  ward: true\n  wild: true",
                "abilities:\n  sentry: true\n  silence: true\n  vex: true\n  ward: true\n  wild: false");
        out.addAll(run("sneak", "slot 0", "tick 25", "unsneak", "slot 1"));
        assertFalse(out.contains("[Steve] The jungle flows through you!"));
        // The search text is what the earlier edit wrote, so this switches wild back on without a
        // restart.
        editConfig("trims.yml", "ward: true\n  wild: false", "ward: true\n  wild: true");
        assertTrue(run("sneak", "slot 0", "tick 25").contains("[Steve] The jungle flows through you!"));
    }

    @Test
    void theStatusLineStaysOffWhenTheCooldownDisplayIsSwitchedOff() throws IOException {
        // The server is stopped before general.yml is rewritten and started again, so the display
        // is off from the start.
        server.shutdown();
        Path general = dataFolder().toPath().resolve("config/general.yml");
        Files.writeString(general, Files.readString(general).replace("cooldown-display:\n  enabled: true", "cooldown-display:\n  enabled: false"));
        start();
        wear("wild", true);
        assertFalse(has(run("tick 40"), "\\[Steve actionbar\\].*"));
    }

    @Test
    void disablingThePlugInEndsTheTideUltimateAndPutsTheWaterBackAtOnce() {
        wear("tide", true);
        charge(zombie(2));
        run("sneak", "slot 0", "tick 30", "setblock STONE 3 0 3");
        assertEquals(Material.WATER, block(6, 64, 0));
        server.shutdown();
        // Shutdown removes the water at once instead of after the long wait, keeps the stone
        // placed during the form and restores max health.
        assertEquals(Material.AIR, block(6, 64, 0));
        assertEquals(Material.STONE, block(3, 64, 3));
        assertEquals(20.0, server.currentPlayer().getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
    }
}
