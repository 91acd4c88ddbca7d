/*
 * Dashes the caster along the look direction, pitch included, by setting the same velocity once a
 * tick for five ticks and striking enemies near the player on each tick. activate works out one
 * fixed step vector and a hit set, and a repeating task shares both across its ticks, so an enemy
 * is damaged only once per dash.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Spire Dash carries the caster spire.primary.dash_distance blocks along the look direction over
 * DASH_TICKS ticks; each enemy touched on the way is hit once, knocked back and damaged.
 */
public class SpireAbility extends PowerBase {

    private static final int DASH_TICKS = 5;
    private static final double HIT_RADIUS = 1.5;
    private static final double DAMAGE = 6;
    private static final double KNOCKBACK = 1.2;

    public SpireAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Spire");
    }

    @Override
    protected boolean activate(Player player) {
        // The step is the velocity set on each tick: with dash_distance 10 and DASH_TICKS 5, the
        // unit look vector is scaled to length 2.
        Vector step = player.getLocation().getDirection().multiply(config.getDouble("spire.primary.dash_distance") / DASH_TICKS);
        Set<Entity> hit = new HashSet<>();
        new BukkitRunnable() {
            int ticks;

            @Override
            public void run() {
                // The check runs before the increment, so ticks 0 through 4 apply the step and the
                // sixth run, seeing 5, cancels.
                if (!player.isValid() || ticks++ >= DASH_TICKS) {
                    cancel();
                    return;
                }
                player.setVelocity(step);
                // Resetting this each tick means distance fallen during the dash does not count
                // toward fall damage.
                player.setFallDistance(0);
                for (Entity e : player.getNearbyEntities(HIT_RADIUS, HIT_RADIUS, HIT_RADIUS)) {
                    // hit.add returns false for an entity already struck, which keeps damage to
                    // once per enemy per dash.
                    if (isEnemy(player, e) && hit.add(e)) {
                        ((LivingEntity) e).damage(DAMAGE, player);
                        // The knockback follows the dash heading at length 1.2, then its Y is
                        // replaced with 0.4 so targets are lifted.
                        e.setVelocity(step.clone().normalize().multiply(KNOCKBACK).setY(0.4));
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 1);
        return true;
    }
}
