/*
 * Checks the powertrims-abilities region flag with WorldGuard loaded before PowerTrims. A region
 * denying it stops abilities and ultimates inside but not 20 blocks away. A flag of that name
 * registered earlier elsewhere is reused when it is a StateFlag; any other kind disables the check
 * with a warning.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The WorldGuard region flag powertrims-abilities, with the stand-in WorldGuard started first. */
class WorldGuardTest extends PluginTest {
    private static final String DENIED = "[Steve] Error: You cannot use this ability in the current region.";

    @Override
    String[] builtIns() {
        return new String[] {"WorldGuard"};
    }

    private void wearDune() {
        for (String piece : new String[] {"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"}) {
            // Each piece is given with the dune trim in gold and put on at once.
            run("give DIAMOND_" + piece + " dune gold", "equip");
        }
    }

    /** Steps 20 blocks east, out of a region around the spawn point. */
    private void leaveRegion() {
        // The .5 places Steve in the middle of the block.
        server.currentPlayer().teleport(new Location(server.world(), 20.5, 64, 0.5));
    }

    @Test
    void regionDenyingTheFlagStopsAbilitiesOnlyInside() {
        wearDune();
        List<String> out = run("region spawn 5 deny powertrims-abilities", "sneak", "swap", "tick 1");
        assertTrue(out.contains(DENIED), out.toString());
        leaveRegion();
        // Waiting 21 ticks lets the passive strength appear once outside.
        out = run("swap", "tick 21", "status");
        assertFalse(out.contains(DENIED), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[status\\] effects .*STRENGTH:\\d+t\\*x1.*")), out.toString());
    }

    @Test
    void regionDenyingTheFlagRefusesUltimatesOnlyInside() {
        run(RitualTest.upgraded("silence"));
        List<String> out = run("region spawn 5 deny powertrims-abilities", "sneak", "slot 0", "tick 20");
        assertTrue(out.contains("[Steve] Error: Cannot use ultimate in this region."), out.toString());
        assertFalse(SilenceUltimateTest.started(out));
        leaveRegion();
        // Slot 0 is already held, so slot 1 then slot 0 selects it again to retry.
        assertTrue(SilenceUltimateTest.started(run("slot 1", "slot 0", "tick 20")));
    }

    /**
     * Restarts with a flag of that name registered by another plug-in before PowerTrims loads: a
     * StateFlag is taken over, anything else leaves regions unchecked.
     */
    private List<String> startAfterConflict(Flag<?> taken) {
        server.shutdown();
        server = new StandInServer(new File(dir, "second"));
        server.load(WorldGuardPlugin.class, "name: WorldGuard\nversion: '7'\nmain: com.sk89q.worldguard.bukkit.WorldGuardPlugin\n");
        // This runs after WorldGuard loads, because its onLoad replaces the registry through
        // setPlatform. It runs before enabling, because onEnable marks the registry initialized
        // and register would then throw.
        WorldGuard.getInstance().getFlagRegistry().register(taken);
        server.load(new File("target/classes"));
        server.enablePlugins();
        server.join("Steve");
        wearDune();
        return run("region spawn 5 deny powertrims-abilities", "sneak", "swap", "tick 1");
    }

    @Test
    void aConflictingStateFlagIsTakenOverAndAnyOtherFlagDisablesTheCheck() {
        // A StateFlag defaulting to true is reused, so the region deny still applies.
        assertTrue(startAfterConflict(new StateFlag("powertrims-abilities", true)).contains(DENIED));
        // A String flag cannot be used, so a warning is logged and abilities run even in the
        // denying region.
        List<String> out = startAfterConflict(new Flag<String>("powertrims-abilities") { });
        assertTrue(server.output().stream().anyMatch(l -> l.contains("already exists but is not a StateFlag")));
        assertFalse(out.contains(DENIED), out.toString());
    }
}
