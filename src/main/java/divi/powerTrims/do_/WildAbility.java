/*
 * Holds two abilities. The cast traces along the look direction for an enemy, then for a block,
 * launches the caster toward the point hit, and adds a poison trail when that point is an enemy.
 * The damage listener, through onLowHealth, gathers the enemies near the wearer and passes them to
 * stun for a configured number of ticks.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Wild: Vine Grapple pulls the caster to the block or enemy it looks at, leaving a poison trail
 * when it is an enemy; Root Trap, at low health, holds the enemies around the wearer still.
 */
public class WildAbility extends PowerEffects {

    public WildAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Wild");
    }

    @Override
    protected boolean activate(Player player) {
        double range = config.getDouble("wild.primary.grapple_range");
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection();
        // Enemies take priority: blocks are traced only when no enemy lies within range on a ray
        // widened by 0.5, and fluids are ignored.
        RayTraceResult hit = player.getWorld().rayTraceEntities(eye, direction, range, 0.5, e -> isEnemy(player, e));
        if (hit == null) {
            hit = player.getWorld().rayTraceBlocks(eye, direction, range, FluidCollisionMode.NEVER);
        }
        if (hit == null) {
            Messages.sendError(player, "Nothing to grapple within range.");
            return false;
        }
        if (hit.getHitEntity() != null) {
            poisonTrail(player, config.getInt("wild.primary.poison_duration_ticks"), 0);
        }
        Vector pull = hit.getHitPosition().subtract(player.getLocation().toVector());
        // The velocity is 0.12 of the offset from the caster's feet to the point hit, with Y at
        // least 0.4: a point 10 blocks ahead and 2 up gives 1.2 forward and Y = max(0.4, 0.24 +
        // 0.3) = 0.54.
        player.setVelocity(pull.multiply(0.12).setY(Math.max(0.4, pull.getY() * 0.12 + 0.3)));
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_AZALEA_LEAVES_HIT, 1f, 1f);
        return true;
    }

    /** Root Trap. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHurt(EntityDamageEvent event) {
        // The config holds seconds, so 30 becomes 30000 here.
        onLowHealth(event, config.getLong("wild.passive.cooldown_seconds") * 1000L, player -> {
            double radius = config.getDouble("wild.passive.root_trap_radius_xz");
            List<LivingEntity> rooted = new ArrayList<>();
            // The box reaches radius blocks horizontally but only 2 blocks up and down.
            for (Entity e : player.getNearbyEntities(radius, 2, radius)) {
                if (isEnemy(player, e)) rooted.add((LivingEntity) e);
            }
            // All enemies found are passed together with one duration; the list is empty when none
            // are near.
            stun(rooted, config.getInt("wild.passive.root_trap_duration_ticks"));
            player.getWorld().playSound(player.getLocation(), Sound.BLOCK_MOSS_BREAK, 1f, 0.8f);
            player.getWorld().spawnParticle(Particle.COMPOSTER, player.getLocation(), 40, radius / 2, 0.5, radius / 2);
        });
    }
}
