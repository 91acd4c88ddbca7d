/*
 * Checks the effects a full trimmed set keeps on its wearer and the abilities that fire once the
 * wearer's health drops low. Each test wears a set, advances the clock with tick, deals damage
 * with hurt and reads the players' effects from status; clicking slot 5 takes off a piece and
 * breaks the set.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInPlayer;
import standin.StandInScheduler;

/** Jobs 3 and 4 of the abilities issue: passives and the low-health abilities. */
class TrimPassivesTest extends AbilityTest {

    @Test
    void passiveComesWithTheFullSetAndGoesWithAPiece() {
        run(wear("silence"));
        run("tick 20");
        assertTrue(has(status("Steve"), "STRENGTH:"));
        run("click 5", "tick 20");
        assertFalse(has(status("Steve"), "STRENGTH:"));
    }

    @Test
    void aBrokenSetTakesAwayOnlyThePassivesOwnEffect() {
        // A stronger effect of the passive's type, as Ward's Barrier gives, stays,
        run(wear("ward"));
        run("tick 20");
        cast();
        run("click 5", "tick 20");
        assertTrue(has(run("status"), "RESISTANCE:180t*x2"));
        // and so does a longer one of its level, as a potion gives.
        run("player Alex");
        run(wear("silence"));
        run("tick 20");
        // 1200 ticks of strength at amplifier 0 is the longer effect of the passive's level that
        // has to survive the broken set.
        server.currentPlayer().addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 1200, 0));
        run("click 5", "tick 20");
        assertTrue(has(run("status"), "effects STRENGTH:"));
    }

    @Test
    void wardensEchoFiresOnceBelowLowHealthThenWaitsOutItsCooldown() {
        // Alex joins as the nearby player the echo weakens, and Steve stays the current player.
        server.join("Alex");
        run(wear("silence"));
        // Ten damage keeps Steve above the threshold, so nothing fires; the next five take him
        // below it.
        run("hurt 10", "tick 1");
        assertFalse(has(status("Alex"), "WEAKNESS:"));
        run("hurt 5", "tick 1");
        assertTrue(has(status("Steve"), "RESISTANCE:99t*x2") && has(status("Steve"), "REGENERATION:"));
        assertTrue(has(status("Alex"), "WEAKNESS:"));
        // Regeneration lifts Steve back above the threshold; falling below again within the cooldown does nothing.
        run("tick 120", "hurt 5", "tick 1");
        // Steve is under 6 health again and Alex's first Weakness ran out during the 120 ticks, so
        // no Weakness now shows the cooldown held.
        assertTrue(server.currentPlayer().getHealth() < 6);
        assertFalse(has(status("Alex"), "WEAKNESS:"));
    }

    @Test
    void trueInvisibilityHidesTheWearerForItsDuration() {
        StandInPlayer alex = server.join("Alex");
        run(wear("vex"));
        run("hurt 15", "tick 1");
        assertTrue(has(status("Steve"), "INVISIBILITY:") && !alex.canSee(server.currentPlayer()));
        // After 100 ticks the invisibility is over and Alex sees Steve again.
        run("tick 100");
        assertTrue(alex.canSee(server.currentPlayer()));
    }

    @Test
    void rootTrapHoldsNearbyEnemiesStillForItsDuration() {
        run(wear("wild"));
        StandInEntity zombie = spawn("ZOMBIE", 3);
        run("tick 1");
        // Pending tasks are counted after the zombie spawns. The equal count later shows the root
        // left no task behind once it ended.
        int tasks = ((StandInScheduler) server.getScheduler()).pendingTasks().size();
        run("hurt 15", "tick 1");
        Location rooted = zombie.getLocation();
        // A push along +x during the root leaves the zombie where it was.
        zombie.setVelocity(new Vector(1, 0, 0));
        run("tick 5");
        assertEquals(rooted, zombie.getLocation());
        run("tick 60");
        assertEquals(tasks, ((StandInScheduler) server.getScheduler()).pendingTasks().size());
        // Sixty ticks later the root is over, and the same push moves it.
        zombie.setVelocity(new Vector(1, 0, 0));
        run("tick 5");
        assertTrue(zombie.getLocation().getX() > rooted.getX());
    }
}
