/*
 * Gives two powers. The active roar blinds and slows enemies in a radius and puts players' ender
 * pearls on cooldown for the same ticks. The passive echo fires through onLowHealth when damage
 * drops the wearer below the trigger health. The roar always returns true, so its cooldown starts
 * even if no enemy was near.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Silence: Warden's Roar blinds and slows the enemies around the caster and locks their ender
 * pearls; Warden's Echo, at low health, knocks enemies back and weakens them while the wearer
 * gets Resistance II and Regeneration II.
 */
public class SilenceAbility extends PowerBase {

    public SilenceAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Silence");
    }

    @Override
    protected boolean activate(Player player) {
        int ticks = config.getInt("silence.primary.potion_duration_ticks");
        for (LivingEntity e : enemiesNear(player, config.getDouble("silence.primary.radius"))) {
            e.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, ticks, 0));
            e.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, 1));
            // Using the potion duration for the pearl cooldown keeps the pearl lock exactly as
            // long as the blindness.
            if (e instanceof Player p) p.setCooldown(Material.ENDER_PEARL, ticks);
        }
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1f, 0.8f);
        player.getWorld().spawnParticle(Particle.SCULK_SOUL, player.getLocation(), 40, 2, 1, 2);
        return true;
    }

    /** Warden's Echo. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHurt(EntityDamageEvent event) {
        // MONITOR priority with ignoreCancelled means only damage that stands after every other
        // handler is seen; silence.passive.cooldown is taken in milliseconds.
        onLowHealth(event, config.getLong("silence.passive.cooldown"), player -> {
            int ticks = config.getInt("silence.passive.effect_duration_ticks");
            for (LivingEntity e : enemiesNear(player, config.getDouble("silence.passive.echo_radius"))) {
                // Knocked 1.5 blocks per tick away with 0.5 lift; an enemy standing exactly at the
                // wearer's position gets only the lift.
                e.setVelocity(push(player.getLocation(), e, 1.5, 0.5));
                e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, ticks, 0));
            }
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, ticks, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, ticks, 1));
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1f, 1f);
        });
    }
}
