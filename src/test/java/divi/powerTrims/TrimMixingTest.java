/*
 * Checks trim mixing: sets of three pieces of one trim and one of another, or two of each, what
 * the cast and swap keys then fire, what a dual-core cast costs and which mixing lists refuse a
 * mix, all through console commands and printed output.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 5 of the abilities issue: trim mixing (experimental/mixing.yml). */
class TrimMixingTest extends AbilityTest {

    @BeforeEach
    void enableMixing() throws Exception {
        // The mixing config starts disabled, so each test first switches it on.
        editConfig("experimental/mixing.yml", "enabled: false", "enabled: true");
    }

    @Test
    void utilityMixCastsItsPrimaryOnly() {
        // Three eye pieces make eye the primary, and silence gets no cast. Swap falls through to a
        // plain hand swap that moves the stone to the off hand.
        run(wear("eye", "eye", "eye", "silence"));
        assertTrue(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
        assertFalse(has(run("/pt ability silence"), "ENTITY_WARDEN_SONIC_BOOM"));
        run("give STONE 1");
        assertTrue(has(run("swap"), "[swap] main empty, off STONE"));
    }

    @Test
    void dualCoreCastsBothPaysHungerAndSetsCrossCooldowns() {
        run(wear("eye", "eye", "silence", "silence"));
        assertTrue(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
        assertTrue(has(status("Steve"), "food 20 saturation 0.0"));
        assertFalse(has(run("swap"), "ENTITY_WARDEN_SONIC_BOOM"));
        // The eye cast put silence on cooldown, which is why the swap above failed; cooldowns are
        // reset as op.
        run("op", "/pt resetcooldowns");
        assertTrue(has(run("swap"), "ENTITY_WARDEN_SONIC_BOOM"));
        assertTrue(has(status("Steve"), "food 15 saturation 0.0"));
        // At 3 food, below the 4 the message names, the cast is refused.
        server.currentPlayer().setFoodLevel(3);
        run("/pt resetcooldowns");
        assertTrue(has(cast(), "Not enough hunger to cast! (Need 4 food)"));
    }

    @Test
    void blacklistedSecondaryAndBlockedPairAreRefused() throws Exception {
        editConfig("experimental/mixing.yml", "secondary_blacklist: \\[\\]", "secondary_blacklist: [silence]");
        run(wear("eye", "eye", "silence", "silence"));
        assertFalse(has(run("swap"), "ENTITY_WARDEN_SONIC_BOOM"));
        // Blocking the pair makes the two-and-two set read as no full set.
        editConfig("experimental/mixing.yml", "blocked_dual_core_combos: \\[\\]", "blocked_dual_core_combos: [silence+eye]");
        assertTrue(has(run("/pt ability"), "You do not have a full set of trimmed armor."));
        assertFalse(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
    }

    @Test
    void dualCorePassivesAreCappedAndPauseBelowTheHealthGate() throws Exception {
        editConfig("trims.yml", "STRENGTH:0", "STRENGTH:2");
        run(wear("eye", "eye", "silence", "silence"));
        run("tick 20");
        // Strength was raised to 2, yet only x1 is accepted: the dual-core cap.
        assertTrue(status("Steve").stream().anyMatch(line -> line.matches(".*STRENGTH:\\d+t\\*x1.*") && line.contains("NIGHT_VISION:")));
        run("hurt 11", "tick 2");
        assertFalse(has(status("Steve"), "STRENGTH:") || has(status("Steve"), "NIGHT_VISION:"));
    }
}
