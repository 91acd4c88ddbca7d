package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Sneak + swap-hands with a full set casts the set's primary ability (ward to bolt), as its lore says. */
class PrimaryAbilityTest extends PluginTest {

    /** Wears a full set of the pattern, runs the setup lines, then sneaks and presses swap-hands. */
    private List<String> cast(String pattern, String... setup) {
        for (String piece : new String[] {"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"}) {
            run("give NETHERITE_" + piece + " 1 " + pattern + " diamond", "equip");
        }
        run(setup);
        return run("sneak", "swap");
    }

    private String line(List<String> out, String part) {
        return out.stream().filter(l -> l.contains(part)).findFirst().orElse("");
    }

    private long count(List<String> out, String part) {
        return out.stream().filter(l -> l.contains(part)).count();
    }

    private Player steve() {
        return server.getPlayer("Steve");
    }

    @Test
    void wardRaisesTheBarrier() {
        cast("ward");
        String effects = line(run("status"), "[status] effects");
        assertTrue(effects.matches(".*ABSORPTION:\\d+t\\*x2, RESISTANCE:\\d+t\\*x2, FIRE_RESISTANCE:\\d+t\\*x1"), effects);
    }

    @Test
    void wayfinderMarksThenReturns() {
        assertTrue(cast("wayfinder").contains("[Steve] [PowerTrims] Location marked. Cast again to return to it."));
        steve().teleport(new Location(steve().getWorld(), 200.5, 64, -300.5));
        assertTrue(run("swap").contains("[Steve] [PowerTrims] Returned to your marked location."));
        assertEquals(new Location(steve().getWorld(), 0.5, 64, 0.5), steve().getLocation());
    }

    @Test
    void raiserLeapsAndLandsAShockwave() {
        run("spawn ZOMBIE 5", "player Alex", "player Steve");
        cast("raiser");
        run("tick 5");
        assertTrue(steve().getLocation().getY() > 66);
        run("tick 40");
        List<String> mobs = run("mobs");
        assertTrue(line(mobs, "ZOMBIE").matches(".*distance [0-2]\\.\\d"), mobs.toString());
        assertTrue(line(run("status"), "[status] Steve").contains("health 20.0/20.0"));
        Player alex = server.getPlayer("Alex");
        assertTrue(alex.getCooldown(Material.ENDER_PEARL) > 0);
        assertTrue(line(run("player Alex", "status"), "[status] effects").matches(".*SLOWNESS:\\d+t\\*x2, WEAKNESS.*"));
    }

    @Test
    void hostStealsHealthAndEffects() {
        run("spawn ZOMBIE 4", "hurt 6");
        ((LivingEntity) steve().getNearbyEntities(5, 5, 5).get(0)).addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 200, 0));
        cast("host");
        List<String> status = run("status");
        assertTrue(line(status, "[status] Steve").contains("health 18.0/20.0"), status.toString());
        assertTrue(line(status, "[status] effects").contains("JUMP_BOOST:200t*x2"), status.toString());
        String zombie = line(run("tick 5", "mobs"), "ZOMBIE");
        assertTrue(zombie.contains("health 16.0/20.0") && !zombie.endsWith("distance 4.0"), zombie);
    }

    @Test
    void sentryShootsAndDealsTrueDamage() {
        run("spawn ZOMBIE 4");
        cast("sentry");
        List<String> mobs = run("mobs");
        assertEquals(5, count(mobs, "SPECTRAL_ARROW"));
        assertTrue(line(mobs, "ZOMBIE").contains("health 16.0/20.0"), mobs.toString());
    }

    @Test
    void spireDashesThroughAnEnemy() {
        run("spawn ZOMBIE 4");
        cast("spire");
        run("tick 10");
        assertTrue(steve().getLocation().getZ() > 8.5);
        String zombie = line(run("mobs"), "ZOMBIE");
        assertTrue(zombie.contains("health 14.0/20.0") && !zombie.contains("0.50,64.00,4.50"), zombie);
    }

    @Test
    void ribSummonsWarriorsThatFightForTheOwner() {
        run("spawn ZOMBIE 4");
        cast("rib");
        List<String> mobs = run("mobs");
        assertEquals(3, count(mobs, "SKELETON 'Steve's Warrior'"));
        assertEquals(3, count(mobs, "health 30.0/30.0"));
        run("attack 2");
        for (var e : steve().getNearbyEntities(5, 5, 5)) {
            if (e instanceof Mob minion) assertEquals("ZOMBIE", minion.getTarget().getType().name());
        }
        run("tick 600");
        assertEquals(0, count(run("mobs"), "SKELETON"));
    }

    @Test
    void flowFliesAndCostsHealthEachSecond() {
        cast("flow");
        run("tick 30");
        assertTrue(line(run("status"), "[status] Steve").contains("health 18.0/20.0"));
        assertTrue(steve().getLocation().getZ() > 25);
        run("tick 100");
        assertTrue(line(run("status"), "[status] Steve").contains("health 15.0/20.0"));
    }

    @Test
    void boltStrikesAndChains() {
        run("spawn ZOMBIE 3", "spawn ZOMBIE 6", "spawn COW 20");
        assertEquals(2, count(cast("bolt"), "[effect] lightning"));
        List<String> mobs = run("mobs");
        assertTrue(line(mobs, "#2 ZOMBIE").contains("health 12.0/20.0"), mobs.toString());
        assertTrue(line(mobs, "#3 ZOMBIE").contains("health 15.0/20.0"), mobs.toString());
        assertTrue(line(mobs, "COW").contains("health 10.0/10.0"), mobs.toString());
    }
}
