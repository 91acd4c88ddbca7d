/*
 * Holds two abilities. The cast gives Weakness and Slowness at amplifier 0 to the enemy players
 * within vex.primary.radius. The damage listener hands onLowHealth a callback that makes the
 * wearer invisible and hides them from every other online player; a delayed task then shows them
 * again after the same number of ticks.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Vex: Intimidating Aura weakens and slows the players around the caster; True Invisibility, at
 * low health, hides the wearer, armor and held item included, from every other player for a
 * while.
 */
public class VexAbility extends PowerBase {

    public VexAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Vex");
    }

    @Override
    protected boolean activate(Player player) {
        int ticks = config.getInt("vex.primary.debuff_duration_ticks");
        for (LivingEntity e : enemiesNear(player, config.getDouble("vex.primary.radius"))) {
            // Enemies that are not players are skipped.
            if (!(e instanceof Player)) continue;
            e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, ticks, 0));
            e.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, 0));
        }
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
        player.getWorld().spawnParticle(Particle.WITCH, player.getLocation(), 40, 2, 1, 2);
        return true;
    }

    /** True Invisibility. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHurt(EntityDamageEvent event) {
        // Unlike Wild, which multiplies its seconds by 1000, this cooldown value is passed as
        // read.
        onLowHealth(event, config.getLong("vex.passive.cooldown"), player -> {
            int ticks = config.getInt("vex.passive.hide_duration_ticks");
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, ticks, 0));
            // hidePlayer removes the wearer from other clients entirely, armor and held item too,
            // which Invisibility alone leaves on view.
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.equals(player)) other.hidePlayer(plugin, player);
            }
            // The reveal is scheduled for the same tick count as the Invisibility effect.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                for (Player other : Bukkit.getOnlinePlayers()) {
                    // Shows the wearer to every player online when the task runs, not only to
                    // those hidden earlier.
                    other.showPlayer(plugin, player);
                }
            }, ticks);
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1.5f);
        });
    }
}
