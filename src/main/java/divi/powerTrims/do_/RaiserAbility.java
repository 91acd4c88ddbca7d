/*
 * Launches the caster straight up, then a task checks every tick for the landing and releases a
 * shockwave there. The shockwave pulls in, slows and weakens nearby enemies and locks players'
 * ender pearls. The cooldown starts at the leap, because activate returns true before any landing.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Raiser: Shockwave. The caster leaps up; on landing, enemies within
 * raiser.primary.entity_pull_radius are pulled in, slowed and weakened, and players among them
 * cannot throw ender pearls for raiser.primary.pearl_cooldown_ticks.
 */
public class RaiserAbility extends PowerBase {

    private static final double LEAP = 1.0;
    private static final double PULL = 0.15;
    private static final int EFFECT_TICKS = 100;
    private static final int MAX_AIR_TICKS = 100;

    public RaiserAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Raiser");
    }

    /** Leaps; the shockwave follows on landing. */
    @Override
    protected boolean activate(Player player) {
        player.setVelocity(new Vector(0, LEAP, 0));
        new BukkitRunnable() {
            int ticks;

            @Override
            public void run() {
                // Runs with old ticks 0 through 99 proceed; a caster still airborne after 100
                // runs, or no longer valid, gets no shockwave.
                if (!player.isValid() || ticks++ >= MAX_AIR_TICKS) {
                    cancel();
                    return;
                }
                // Cleared on every run so the fall after the leap deals no fall damage.
                player.setFallDistance(0);
                // The first two runs are skipped so the caster is not caught on the ground right
                // after leaping.
                if (ticks > 2 && player.isOnGround()) {
                    cancel();
                    shockwave(player);
                }
            }
        }.runTaskTimer(plugin, 1, 1);
        return true;
    }

    private void shockwave(Player player) {
        int pearlTicks = config.getInt("raiser.primary.pearl_cooldown_ticks");
        for (LivingEntity e : enemiesNear(player, config.getDouble("raiser.primary.entity_pull_radius"))) {
            // The vector is not normalized, so the pull grows with distance: an enemy 6 blocks
            // away moves 0.9 blocks per tick toward the caster.
            e.setVelocity(player.getLocation().toVector().subtract(e.getLocation().toVector()).multiply(PULL).setY(0.25));
            e.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, EFFECT_TICKS, 1));
            e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, EFFECT_TICKS, 0));
            if (e instanceof Player p) p.setCooldown(Material.ENDER_PEARL, pearlTicks);
        }
    }
}
