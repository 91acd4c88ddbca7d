package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The armor upgrade ritual at crying obsidian, and its refusals. */
class RitualTest extends PluginTest {

    /** Console lines that put on a full set of the trim (the armor lookups see it a tick later). */
    static List<String> wear(String trim) {
        List<String> lines = new ArrayList<>(List.of(AbilityTest.wear(trim)));
        lines.add("tick 1");
        return lines;
    }

    /** Console lines that bring the offerings and hold the ritual, upgrading the worn set. */
    static final String[] RITUAL = {"slot 1", "give NETHERITE_INGOT 1", "slot 2", "give DIAMOND 4", "slot 3",
            "rightclick CRYING_OBSIDIAN", "tick 201"};

    /** Console lines that put on a full set of the trim and upgrade it through the ritual. */
    static String[] upgraded(String trim) {
        List<String> lines = wear(trim);
        lines.addAll(List.of(RITUAL));
        return lines.toArray(new String[0]);
    }

    @Test
    void ritualCountsDownTakesOfferingsAndUpgradesTheSet() {
        run(wear("silence").toArray(new String[0]));
        run("slot 1", "give NETHERITE_INGOT 1", "slot 2", "give DIAMOND 5", "slot 3", "rightclick CRYING_OBSIDIAN");
        assertTrue(run("tick 60", "mobs").stream().anyMatch(l -> l.contains("RITUAL IN PROGRESS") && l.contains("8s'")));
        List<String> out = run("tick 141", "status", "mobs");
        assertTrue(out.contains("[Steve] [PowerTrims] Your silence armor is upgraded: its ultimate is unlocked."));
        assertEquals(4, out.stream().filter(l -> l.startsWith("[status] raw slot") && l.contains("powertrims:powertrim_upgraded=1")).count());
        assertTrue(out.contains("[status] raw slot 38: DIAMOND x1"));
        assertTrue(out.stream().noneMatch(l -> l.contains("NETHERITE_INGOT")));
        assertTrue(out.contains("[mobs] none"));
    }

    @Test
    void ritualRefusesWithoutSetOfferingsOrWhenUpgradedOrDisabled() throws IOException {
        assertTrue(run("rightclick CRYING_OBSIDIAN").contains("[Steve] Error: You must wear a full set of one trim."));
        run(wear("silence").toArray(new String[0]));
        assertTrue(run("slot 1", "give DIAMOND 3", "rightclick CRYING_OBSIDIAN").contains("[Steve] Error: The ritual needs 1 NETHERITE_INGOT, 4 DIAMOND."));
        run("slot 2", "give NETHERITE_INGOT 1", "slot 3", "give DIAMOND 1", "rightclick CRYING_OBSIDIAN", "tick 201");
        assertTrue(run("rightclick CRYING_OBSIDIAN").contains("[Steve] Error: Your armor is already upgraded."));
        editConfig("general.yml", "enabled: true\n  seconds", "enabled: false\n  seconds");
        assertTrue(run("rightclick CRYING_OBSIDIAN").contains("[Steve] Error: The upgrade ritual is disabled."));
    }
}
