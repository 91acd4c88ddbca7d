package divi.powerTrims.do_;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * Sentry: fires sentry.primary.arrow_count spectral arrows, shared out among the enemies within
 * RADIUS blocks, and takes sentry.primary.true_damage health from each of them past armor and
 * effects.
 */
public class SentryAbility extends if_ {

    private static final double RADIUS = 10;
    private static final double ARROW_SPEED = 2.0;

    /** Builds the ability on the plug-in's shared services; relations spares trusted players. */
    public SentryAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.if_.this_ relations,
                         divi.powerTrims.case_.if_ config, divi.powerTrims.if_.if_ castHandler,
                         divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, relations, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.SENTRY;
    }

    @Override
    public String do__4() {
        return "Sentry";
    }

    /** Shoots and deals the true damage when canCast allows and enemies are near, then starts the cooldown. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        List<LivingEntity> targets = new ArrayList<>();
        for (Entity e : player.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
            if (e instanceof LivingEntity living && !relations.if__6(player.getUniqueId(), e.getUniqueId())) {
                targets.add(living);
            }
        }
        if (targets.isEmpty()) {
            divi.powerTrims.if_.goto_.do__3(player, "No enemies nearby.");
            return;
        }
        Location eye = player.getEyeLocation();
        int arrows = config.new__2("sentry.primary.arrow_count");
        for (int i = 0; i < arrows; i++) {
            Vector aim = targets.get(i % targets.size()).getEyeLocation().toVector().subtract(eye.toVector()).normalize();
            SpectralArrow arrow = player.getWorld().spawn(eye.clone().add(aim), SpectralArrow.class);
            arrow.setShooter(player);
            arrow.setVelocity(aim.multiply(ARROW_SPEED));
        }
        double trueDamage = config.try__2("sentry.primary.true_damage");
        for (LivingEntity target : targets) {
            target.setHealth(Math.max(0, target.getHealth() - trueDamage));
        }
        checker.if__5(player, if__4(), config.byte__2("sentry.primary.cooldown"), true);
    }
}
