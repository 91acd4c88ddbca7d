/*
 * Drives one primary cast per trim through the test server's console and checks the outcome in
 * status lines, mob listings, entity health and positions. Each test puts on a full set with wear
 * and casts with cast. Where the effect plays out over time, tick commands then advance the clock.
 * Health is read against a 20-point maximum, so each health assertion encodes the damage or
 * healing dealt.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInLivingEntity;
import standin.StandInPlayer;

/** Sneak + swap-hands with a full set casts the primary ability of ward to bolt, as its lore says. */
class PrimaryAbilityTest extends AbilityTest {

    @Test
    void wardRaisesTheBarrier() {
        run(wear("ward"));
        cast();
        // Effect lines read TYPE:duration t*level, so ward gives 200 ticks of absorption and
        // resistance at x2 and fire resistance at x1.
        assertTrue(has(run("status"), "effects ABSORPTION:200t*x2, RESISTANCE:200t*x2, FIRE_RESISTANCE:200t*x1"));
    }

    @Test
    void wayfinderMarksThenReturns() {
        run(wear("wayfinder"));
        assertTrue(has(cast(), "[Steve] [PowerTrims] Location marked. Cast again to return to it."));
        StandInPlayer steve = server.currentPlayer();
        // Moving the caster to 200.5, 64, -300.5 means the second cast must teleport back to 0.5,
        // 64, 0.5, the spot held when the first cast marked it.
        steve.teleport(new Location(steve.getWorld(), 200.5, 64, -300.5));
        assertTrue(has(cast(), "[Steve] [PowerTrims] Returned to your marked location."));
        assertEquals(new Location(steve.getWorld(), 0.5, 64, 0.5), steve.getLocation());
    }

    @Test
    void raiserLeapsAndLandsAShockwave() {
        StandInPlayer alex = server.join("Alex");
        run(wear("raiser"));
        StandInEntity zombie = spawn("ZOMBIE", 5);
        cast();
        run("tick 5");
        // Five ticks in, the caster is above y 66, more than two blocks over the starting height
        // of 64.
        assertTrue(server.currentPlayer().getLocation().getY() > 66);
        run("tick 40");
        assertTrue(zombie.getLocation().distance(server.currentPlayer().getLocation()) < 3);
        // The landing costs the caster no health, while the other player nearby is slowed,
        // weakened and has ender pearls on cooldown.
        assertTrue(has(run("status"), "health 20.0/20.0"));
        assertTrue(has(status("Alex"), "effects SLOWNESS:") && has(status("Alex"), "WEAKNESS:"));
        assertTrue(alex.getCooldown(Material.ENDER_PEARL) > 0);
    }

    @Test
    void hostStealsHealthAndEffectsAndKnocksBack() {
        run(wear("host"));
        StandInLivingEntity zombie = (StandInLivingEntity) spawn("ZOMBIE", 4);
        zombie.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 200, 0));
        // hurt 6 drops the caster to 14, so the 4 health drained shows as 18/20, matching the
        // zombie's fall from 20 to 16.
        run("hurt 6");
        cast();
        List<String> status = run("status");
        // The zombie's jump boost shows up on the caster at x2, and the zombie is left with no
        // effects.
        assertTrue(has(status, "health 18.0/20.0") && has(status, "effects JUMP_BOOST:200t*x2"));
        assertEquals(16.0, zombie.getHealth());
        assertTrue(zombie.getActivePotionEffects().isEmpty());
        run("tick 5");
        assertTrue(zombie.getLocation().distance(server.currentPlayer().getLocation()) > 5);
    }

    @Test
    void sentryShootsAndDealsTrueDamage() {
        run(wear("sentry"));
        StandInLivingEntity zombie = (StandInLivingEntity) spawn("ZOMBIE", 4);
        cast();
        // Five spectral arrows are listed, and the zombie loses 4 health in total.
        assertEquals(5, count(run("mobs"), "SPECTRAL_ARROW"));
        assertEquals(16.0, zombie.getHealth());
    }

    @Test
    void spireDashesThroughAnEnemy() {
        run(wear("spire"));
        StandInLivingEntity zombie = (StandInLivingEntity) spawn("ZOMBIE", 4);
        cast();
        run("tick 10");
        // The dash carries the caster past z 8.5, beyond the zombie spawned at 4, and the zombie
        // takes 6 damage and ends up past z 5.
        assertTrue(server.currentPlayer().getLocation().getZ() > 8.5);
        assertEquals(14.0, zombie.getHealth());
        assertTrue(zombie.getLocation().getZ() > 5);
    }

    @Test
    void ribWarriorsFightForTheOwnerAndLeave() {
        run(wear("rib"));
        StandInEntity zombie = spawn("ZOMBIE", 4);
        cast();
        assertEquals(3, count(run("mobs"), "SKELETON 'Steve's Warrior'"));
        run("attack " + zombie.getEntityId());
        List<String> mobs = run("mobs");
        // Once the owner attacks the zombie, all three warriors, still at 30/30 health, target it.
        assertEquals(3, count(mobs, "health 30.0/30.0 targeting ZOMBIE"));
        // The first warrior (spawned right after the zombie) may not take its owner as target.
        EntityTargetEvent atOwner = new EntityTargetEvent(server.world().entityById(zombie.getEntityId() + 1), server.currentPlayer());
        // Firing the target event by hand shows the plugin's listener cancels a warrior targeting
        // its owner.
        server.getPluginManager().callEvent(atOwner);
        assertTrue(atOwner.isCancelled());
        // After 600 ticks no warrior is left.
        run("tick 600");
        assertFalse(has(run("mobs"), "SKELETON"));
    }

    @Test
    void flowFliesAndCostsHealthEachSecond() {
        run(wear("flow"));
        cast();
        run("tick 30");
        // Thirty ticks in, the caster has lost 2 health and is past z 25; 100 ticks later the
        // total loss is 5.
        assertTrue(has(run("status"), "health 18.0/20.0"));
        assertTrue(server.currentPlayer().getLocation().getZ() > 25);
        run("tick 100");
        assertTrue(has(run("status"), "health 15.0/20.0"));
    }

    @Test
    void boltStrikesAndChains() {
        run(wear("bolt"));
        StandInLivingEntity first = (StandInLivingEntity) spawn("ZOMBIE", 3);
        StandInLivingEntity second = (StandInLivingEntity) spawn("ZOMBIE", 6);
        StandInLivingEntity far = (StandInLivingEntity) spawn("COW", 20);
        // Two lightning effects hit the zombies at 3 and 6, taking 8 and 5 health, while the cow
        // at 20 keeps its full 10 health.
        assertEquals(2, count(cast(), "[effect] lightning"));
        assertEquals(12.0, first.getHealth());
        assertEquals(15.0, second.getHealth());
        assertEquals(10.0, far.getHealth());
    }

    @Test
    void aCastThatFindsNoTargetSaysSoAndStartsNoCooldown() {
        run(wear("bolt"));
        // With nothing in range the cast reports an error, and the very next cast succeeds once a
        // zombie exists, so the failed cast started no cooldown.
        assertTrue(has(cast(), "Error: No target in sight."));
        spawn("ZOMBIE", 3);
        assertTrue(has(cast(), "[effect] lightning"));
    }
}
