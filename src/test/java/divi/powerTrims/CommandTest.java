/*
 * Checks each /pt subcommand by running it as Steve or as the console and looking for exact lines
 * in what run returns. The reload, permission and migration tests edit files in the data folder,
 * then reload or restart so the plug-in reads them again. The cooldown and snapshot tests put on
 * armour with AbilityTest.wear before casting with /pt ability.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The /pt command's own jobs: help, completion, reload, trust, off-hand toggle, config files. */
class CommandTest extends PluginTest {

    @Test
    void helpAndUnknownSubcommand() {
        // A bare /pt prints the same help as /pt help.
        assertEquals(run("/pt"), run("/pt help"));
        assertTrue(run("/pt help").contains("[Steve]   /pt trust <player> — Trust a player"));
        assertTrue(run("/pt dance").contains("[Steve] Unknown subcommand: dance"));
    }

    @Test
    void tabCompletesSubcommandsTrimsAndPlayers() {
        server.join("Alex");
        // Only subcommands starting with the typed prefix are offered.
        assertEquals(List.of("Completions: trust, trustlist, toggleoffhand"), run("tab /pt t"));
        assertEquals(List.of("Completions: help, host"), run("tab /pt config h"));
        assertEquals(List.of("Completions: silence, snout, spire, sentry"), run("tab /pt recipe s"));
        assertEquals(List.of("Completions: ward, wild, wayfinder"), run("tab /pt ability w"));
        // Player names match whatever the case, so "a" completes to Alex.
        assertEquals(List.of("Completions: Alex"), run("tab /pt untrust a"));
        assertEquals(List.of("Completions: Alex"), run("tab /pt trust A"));
    }

    @Test
    void reloadPutsEditedFileInForceAndNeedsPermission() throws IOException {
        assertTrue(run("/pt reload").contains("[Steve] You don't have permission to do that."));
        File general = new File(dataFolder(), "config/general.yml");
        // The permission node for the config menu is read from general.yml; the console reload
        // makes the edited node take effect.
        Files.writeString(general.toPath(), Files.readString(general.toPath())
                .replace("permission: powertrims.admin", "permission: test.node"));
        assertTrue(run("console /pt reload").contains("[Console] PowerTrims has been reloaded."));
        assertTrue(run("/pt config").contains("[Steve] Required: test.node"));
    }

    @Test
    void trustUntrustAndList() {
        assertTrue(run("/pt trust").contains("[Steve] Usage: /pt trust <player>"));
        assertTrue(run("/pt trust Alex").contains("[Steve] Player not found."));
        server.join("Alex");
        // Puts the console back on Steve before he trusts Alex.
        run("player Steve");
        assertTrue(run("/pt trust Alex").contains("[Steve] You now trust Alex."));
        assertTrue(run("/pt trustlist").contains("[Steve] Trusted players: Alex"));
        assertTrue(run("/pt untrust Alex").contains("[Steve] You no longer trust Alex."));
        assertTrue(run("/pt trustlist").contains("[Steve] You do not trust anyone."));
    }

    @Test
    void resetCooldownsEndsARunningCooldownAndNeedsPermission() {
        // A single pattern covers all four pieces, since wear repeats the last one.
        run(AbilityTest.wear("dune"));
        // 200 ticks is 10 s, well short of Dune's 40000 ms cooldown, so the second cast is refused
        // and the first cast's Strength is gone by the status check.
        run("/pt ability", "tick 200", "/pt ability");
        assertTrue(run("status").stream().noneMatch(l -> l.startsWith("[status] effects") && l.contains("STRENGTH")));
        assertTrue(run("/pt resetcooldowns").contains("[Steve] You do not have permission to use this command."));
        run("op");
        // Only an operator may reset, after which the next cast grants Strength again.
        assertTrue(run("/pt resetcooldowns").contains("[Steve] All your trim cooldowns have been reset."));
        run("/pt ability");
        assertTrue(run("status").stream().anyMatch(l -> l.startsWith("[status] effects") && l.contains("STRENGTH")));
    }

    @Test
    void toggleOffhandFlipsAndReports() {
        // Off-hand activation starts enabled, so the first toggle turns it off.
        assertTrue(run("/pt toggleoffhand").contains("[Steve] [PowerTrims] Off-hand ability activation has been DISABLED."));
        assertTrue(run("/pt toggleoffhand").contains("[Steve] [PowerTrims] Off-hand ability activation has been ENABLED."));
    }

    @Test
    void firstStartWritesConfigFilesAndMigratesOldConfig() throws IOException {
        // A first start writes all seven split config files.
        for (String name : List.of("general", "trims", "recipes", "armor-trims", "experimental/mixing",
                "experimental/progression", "experimental/tool-trims")) {
            assertTrue(new File(dataFolder(), "config/" + name + ".yml").isFile(), name);
        }
        server.shutdown();
        deleteTree(new File(dataFolder(), "config"));
        // With no split files, the old single config.yml is migrated.
        Files.writeString(new File(dataFolder(), "config.yml").toPath(), "config-gui:\n  permission: old.node\n");
        start();
        // The old file is kept as config-legacy.yml and its node moves into general.yml.
        assertTrue(new File(dataFolder(), "config-legacy.yml").isFile());
        assertTrue(Files.readString(new File(dataFolder(), "config/general.yml").toPath()).contains("old.node"));
        assertTrue(run("/pt config").contains("[Steve] Required: old.node"));
        // An upgrade: config.yml edited after the split files, one of which is not there yet.
        server.shutdown();
        new File(dataFolder(), "config/experimental/tool-trims.yml").delete();
        for (File file : List.of(new File(dataFolder(), "config"), new File(dataFolder(), "config/experimental"))) {
            // Backdating the split files by 60 s makes config.yml the newer file, so its new.node
            // wins even though one split file must be written again.
            for (File yml : file.listFiles(File::isFile)) yml.setLastModified(System.currentTimeMillis() - 60000);
        }
        Files.writeString(new File(dataFolder(), "config.yml").toPath(), "config-gui:\n  permission: new.node\n");
        start();
        assertTrue(run("/pt config").contains("[Steve] Required: new.node"));
    }

    @Test
    void snapshotFollowsArmorChanges() {
        run(AbilityTest.wear("silence"));
        assertTrue(run("/pt ability").stream().noneMatch(l -> l.contains("full set")));
        // Raw slot 5 is the helmet slot of the player's own inventory view; moving it out breaks
        // the full set, as the next cast shows.
        run("click 5", "click 20", "tick 1");
        assertTrue(run("/pt ability").contains("[Steve] Error: You do not have a full set of trimmed armor."));
    }

    /**
     * Deletes children first, because a directory can only be deleted once empty; listFiles gives
     * null for a plain file, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
