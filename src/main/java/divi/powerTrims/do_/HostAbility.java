package divi.powerTrims.do_;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Host: Steal. Every living entity within host.primary.effect_steal_radius is knocked back; from
 * each enemy among them the caster takes host.primary.health_steal_amount health and its
 * beneficial effects, one level higher.
 */
public class HostAbility extends if_ {

    private static final double KNOCKBACK = 1.0;

    /** Builds the ability on the plug-in's shared services; relations spares trusted players. */
    public HostAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.if_.this_ relations,
                       divi.powerTrims.case_.if_ config, divi.powerTrims.if_.if_ castHandler,
                       divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, relations, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.HOST;
    }

    @Override
    public String do__4() {
        return "Host";
    }

    /** Steals and pushes when canCast allows, then starts the cooldown. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        double radius = config.try__2("host.primary.effect_steal_radius");
        double steal = config.try__2("host.primary.health_steal_amount");
        for (Entity e : player.getNearbyEntities(radius, radius, radius)) {
            if (!(e instanceof LivingEntity target)) continue;
            Vector away = e.getLocation().toVector().subtract(player.getLocation().toVector()).setY(0);
            if (away.lengthSquared() > 1e-6) away.normalize().multiply(KNOCKBACK);
            e.setVelocity(away.setY(0.4));
            if (relations.if__6(player.getUniqueId(), e.getUniqueId())) continue;
            double before = target.getHealth();
            target.damage(Math.min(steal, before), player);
            double max = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            player.setHealth(Math.min(max, player.getHealth() + before - target.getHealth()));
            for (PotionEffect effect : target.getActivePotionEffects()) {
                if (effect.getType().getEffectCategory() != PotionEffectType.Category.BENEFICIAL) continue;
                target.removePotionEffect(effect.getType());
                player.addPotionEffect(new PotionEffect(effect.getType(), effect.getDuration(), effect.getAmplifier() + 1));
            }
        }
        checker.if__5(player, if__4(), config.byte__2("host.primary.cooldown"), true);
    }
}
