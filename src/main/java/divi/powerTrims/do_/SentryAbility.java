/*
 * Fires spectral arrows spread over the enemies near the caster and, separately, cuts each of
 * those enemies' health by a fixed amount whether or not an arrow lands. With no enemies in range
 * it sends an error and returns false, so no cooldown starts.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.util.Vector;

/**
 * Sentry fires sentry.primary.arrow_count spectral arrows, shared out among the enemies within
 * RADIUS blocks, and takes sentry.primary.true_damage health from each of them past armor and
 * effects.
 */
public class SentryAbility extends PowerBase {

    private static final double RADIUS = 10;
    private static final double ARROW_SPEED = 2.0;

    public SentryAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Sentry");
    }

    @Override
    protected boolean activate(Player player) {
        List<LivingEntity> targets = enemiesNear(player, RADIUS);
        if (targets.isEmpty()) {
            Messages.sendError(player, "No enemies nearby.");
            return false;
        }
        Location eye = player.getEyeLocation();
        int arrows = config.getInt("sentry.primary.arrow_count");
        for (int i = 0; i < arrows; i++) {
            // Arrows are dealt round-robin: 5 arrows on 2 targets send 3 to the first and 2 to the
            // second.
            Vector aim = targets.get(i % targets.size()).getEyeLocation().toVector().subtract(eye.toVector()).normalize();
            // Spawned one block out along the aim, ahead of the caster's eye.
            SpectralArrow arrow = player.getWorld().spawn(eye.clone().add(aim), SpectralArrow.class);
            arrow.setShooter(player);
            arrow.setVelocity(aim.multiply(ARROW_SPEED));
        }
        double trueDamage = config.getDouble("sentry.primary.true_damage");
        for (LivingEntity target : targets) {
            // setHealth skips armor and effects; clamping at 0 keeps the value in setHealth's
            // accepted range, so 6 health less 8 gives 0.
            target.setHealth(Math.max(0, target.getHealth() - trueDamage));
        }
        return true;
    }
}
