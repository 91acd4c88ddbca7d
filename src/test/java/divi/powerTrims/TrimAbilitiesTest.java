/*
 * Tests the armor ability that a number of trims cast on sneak plus swap-hands. Each is judged by
 * effects on a second player, minion and mob listings, health, positions and sounds. The last test
 * covers the gates: a swap without sneaking, the cooldown, the offhand toggle and two toggles in
 * trims.yml.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInLivingEntity;
import standin.StandInPlayer;

/** Job 1 of the abilities issue: sneak + swap-hands casts the worn trim's ability. */
class TrimAbilitiesTest extends AbilityTest {

    @Test
    void silenceRoarBlindsSlowsAndLocksPearls() {
        StandInPlayer alex = server.join("Alex");
        run(wear("silence"));
        cast();
        List<String> alexStatus = status("Alex");
        assertTrue(has(alexStatus, "BLINDNESS:") && has(alexStatus, "SLOWNESS:"));
        // The other player's ender pearls are put on cooldown.
        assertTrue(alex.getCooldown(Material.ENDER_PEARL) > 0);
    }

    @Test
    void vexAuraWeakensAndSlowsNearbyPlayers() {
        server.join("Alex");
        run(wear("vex"));
        cast();
        List<String> alexStatus = status("Alex");
        assertTrue(has(alexStatus, "WEAKNESS:") && has(alexStatus, "SLOWNESS:"));
    }

    @Test
    void snoutMinionsFightWhomTheCasterAttacksAndLeave() {
        run(wear("snout"));
        StandInEntity zombie = spawn("ZOMBIE", 4);
        cast();
        // Two named minions spawn at full 20 health; both target the zombie once the owner attacks
        // it, and after 600 ticks they are gone.
        assertEquals(2, run("mobs").stream().filter(l -> l.contains("WITHER_SKELETON 'Steve's Minion'") && l.contains("health 20.0/20.0")).count());
        run("attack " + zombie.getEntityId());
        assertEquals(2, run("mobs").stream().filter(l -> l.contains("targeting ZOMBIE")).count());
        run("tick 600");
        assertFalse(has(run("mobs"), "WITHER_SKELETON"));
    }

    @Test
    void coastPullsInThenBurstHurts() {
        run(wear("coast"));
        StandInLivingEntity zombie = (StandInLivingEntity) spawn("ZOMBIE", 5);
        cast();
        run("tick 12");
        // Twelve ticks after the cast, the zombie has taken 6 damage and been pulled within 5
        // blocks.
        assertEquals(14.0, zombie.getHealth());
        assertTrue(zombie.getLocation().distance(server.currentPlayer().getLocation()) < 5);
    }

    @Test
    void wildGrapplesToAnEnemyAndPoisonsIt() {
        run(wear("wild"));
        // With no mob in range the grapple reports failure; a zombie spawned at 8 is then reached
        // and poisoned.
        assertTrue(has(cast(), "Nothing to grapple within range."));
        StandInLivingEntity zombie = (StandInLivingEntity) spawn("ZOMBIE", 8);
        assertTrue(has(cast(), "BLOCK_AZALEA_LEAVES_HIT"));
        run("tick 60");
        assertTrue(server.currentPlayer().getLocation().getZ() > 4);
        assertTrue(zombie.getHealth() < 20);
    }

    @Test
    void tideWavePushesEnemiesAway() {
        run(wear("tide"));
        StandInEntity zombie = spawn("ZOMBIE", 3);
        cast();
        run("tick 20");
        assertTrue(zombie.getLocation().distance(server.currentPlayer().getLocation()) > 6);
    }

    @Test
    void eyeTrueSightRevealsSlowsAndWeakensUntilItEnds() {
        StandInPlayer alex = server.join("Alex");
        run(wear("eye"));
        cast();
        List<String> alexStatus = status("Alex");
        assertTrue(alex.isGlowing() && has(alexStatus, "SLOWNESS:") && has(alexStatus, "WEAKNESS:"));
        run("tick 200");
        // The glow is gone after 200 ticks.
        assertFalse(alex.isGlowing());
    }

    @Test
    void castNeedsSneakCooldownOffhandToggleAndConfigToggles() throws Exception {
        run(wear("eye"));
        run("give STONE 1");
        // Without sneaking, swap just exchanges hands, leaving the stone in the offhand.
        assertTrue(has(run("swap"), "[swap] main empty, off STONE"));
        assertTrue(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
        // The second cast is blocked by the cooldown the first one started.
        assertFalse(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
        run("op", "/pt resetcooldowns", "/pt toggleoffhand");
        // Even with cooldowns reset, the offhand toggle stops the cast.
        assertFalse(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
        run("/pt toggleoffhand");
        // This edit changes the first eye entry in trims.yml, while the one below, anchored after
        // abilities:, changes the entry in that section; either one set false stops the cast.
        editConfig("trims.yml", "eye: true", "eye: false");
        assertFalse(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
        editConfig("trims.yml", "eye: false", "eye: true");
        editConfig("trims.yml", "(abilities:[\\s\\S]*?)eye: true", "$1eye: false");
        assertFalse(has(cast(), "ENTITY_ELDER_GUARDIAN_CURSE"));
    }
}
