package divi.powerTrims.do_;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Spire: Spire Dash. Carries the caster spire.primary.dash_distance blocks along the look
 * direction over DASH_TICKS ticks; each enemy touched on the way is hit once, knocked back and
 * damaged.
 */
public class SpireAbility extends if_ {

    private static final int DASH_TICKS = 5;
    private static final double HIT_RADIUS = 1.5;
    private static final double DAMAGE = 6;
    private static final double KNOCKBACK = 1.2;

    /** Builds the ability on the plug-in's shared services; relations spares trusted players. */
    public SpireAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.if_.this_ relations,
                        divi.powerTrims.case_.if_ config, divi.powerTrims.if_.if_ castHandler,
                        divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, relations, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.SPIRE;
    }

    @Override
    public String do__4() {
        return "Spire";
    }

    /** Starts the dash when canCast allows, then starts the cooldown. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        Vector step = player.getLocation().getDirection().multiply(config.try__2("spire.primary.dash_distance") / DASH_TICKS);
        Set<Entity> hit = new HashSet<>();
        new BukkitRunnable() {
            int ticks;

            @Override
            public void run() {
                if (!player.isValid() || ticks++ >= DASH_TICKS) {
                    cancel();
                    return;
                }
                player.setVelocity(step);
                player.setFallDistance(0);
                for (Entity e : player.getNearbyEntities(HIT_RADIUS, HIT_RADIUS, HIT_RADIUS)) {
                    if (e instanceof LivingEntity target && !relations.if__6(player.getUniqueId(), e.getUniqueId())
                            && hit.add(e)) {
                        target.damage(DAMAGE, player);
                        e.setVelocity(step.clone().normalize().multiply(KNOCKBACK).setY(0.4));
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 1);
        checker.if__5(player, if__4(), config.byte__2("spire.primary.cooldown"), true);
    }
}
