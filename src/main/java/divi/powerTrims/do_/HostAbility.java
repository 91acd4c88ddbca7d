/*
 * Knocks back every living entity around the caster, then drains each enemy among them. The caster
 * regains the health that target lost and takes its beneficial effects one amplifier higher. It
 * always returns true, so the cooldown starts even when no one is near.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.AttributeAccess;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Host: Steal knocks back every living entity within host.primary.effect_steal_radius; from each
 * enemy among them the caster takes host.primary.health_steal_amount health and its beneficial
 * effects, one level higher.
 */
public class HostAbility extends PowerBase {

    private static final double KNOCKBACK = 1.0;

    public HostAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Host");
    }

    @Override
    protected boolean activate(Player player) {
        double radius = config.getDouble("host.primary.effect_steal_radius");
        double steal = config.getDouble("host.primary.health_steal_amount");
        double max = AttributeAccess.maxHealthOf(player);
        for (Entity e : player.getNearbyEntities(radius, radius, radius)) {
            if (!(e instanceof LivingEntity target)) continue;
            // The push comes before the enemy check, so trusted players are knocked back too; only
            // the drain is limited to enemies.
            e.setVelocity(push(player.getLocation(), e, KNOCKBACK, 0.4));
            if (!isEnemy(player, e)) continue;
            double before = target.getHealth();
            target.damage(Math.min(steal, before), player);
            // Heals by the target's actual loss after damage reductions, capped at the caster's
            // maximum health; with steal 4, a target at 3 health is dealt only 3.
            player.setHealth(Math.min(max, player.getHealth() + before - target.getHealth()));
            for (PotionEffect effect : target.getActivePotionEffects()) {
                if (effect.getType().getEffectCategory() != PotionEffectType.Category.BENEFICIAL) continue;
                target.removePotionEffect(effect.getType());
                // An effect at amplifier 0 on the target becomes amplifier 1 on the caster, with
                // the same remaining duration.
                player.addPotionEffect(new PotionEffect(effect.getType(), effect.getDuration(), effect.getAmplifier() + 1));
            }
        }
        return true;
    }
}
