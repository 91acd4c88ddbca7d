/*
 * Casts a two-step area spell: an immediate pull of every enemy within water-burst-radius toward
 * the caster, then, ten ticks later, damage, Weakness and Slowness on whoever is in that radius at
 * that moment.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Coast: Tidal Pull draws the players and mobs around the caster in, then a burst of water hurts,
 * weakens and slows them.
 */
public class CoastAbility extends PowerBase {

    public CoastAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Coast");
    }

    @Override
    public String cooldownPath() {
        // The cooldown for this ability is read from this key.
        return "coast.primary.water-burst-cooldown";
    }

    @Override
    protected boolean activate(Player player) {
        double radius = config.getDouble("coast.primary.water-burst-radius");
        for (LivingEntity e : enemiesNear(player, radius)) {
            // A negative strength pulls toward the caster, with 0.2 upward lift.
            e.setVelocity(push(player.getLocation(), e, -0.8, 0.2));
        }
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1f, 1f);
        // The burst follows once the pull has brought them in.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Duration and damage are read when the burst fires, not at cast time.
            int ticks = config.getInt("coast.primary.debuff-duration-ticks");
            // A new search: enemies that left the radius are spared, and ones that walked in are
            // hit.
            for (LivingEntity e : enemiesNear(player, radius)) {
                e.damage(config.getDouble("coast.primary.water-burst-damage"), player);
                e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, ticks, 0));
                e.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, 0));
            }
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_SPLASH, 1f, 1f);
            // Particles spread radius/2 horizontally and one block vertically; radius 6 gives 3.
            player.getWorld().spawnParticle(Particle.SPLASH, player.getLocation(), 80, radius / 2, 1, radius / 2);
        }, 10L);
        return true;
    }
}
