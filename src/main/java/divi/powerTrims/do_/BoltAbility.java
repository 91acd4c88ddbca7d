/*
 * Traces a ray from the caster's eyes to find the first enemy, strikes it, then keeps jumping to
 * the enemy closest to the last target that has not been struck yet. It stops when the jump budget
 * runs out or no candidate is near.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;

/**
 * Bolt: Chain Lightning strikes the enemy the caster looks at for bolt.primary.initial_damage,
 * then jumps to the nearest enemy not yet struck, up to bolt.primary.max_chains times, for
 * bolt.primary.subsequent_damage each.
 */
public class BoltAbility extends PowerBase {

    /**
     * Ray length in blocks for finding the first target.
     */
    private static final double RANGE = 30;
    /**
     * Half-size of the box searched around each target, so a jump reaches up to 6 blocks on each
     * axis, corners included.
     */
    private static final double CHAIN_RADIUS = 6;

    public BoltAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Bolt");
    }

    @Override
    protected boolean activate(Player player) {
        Location eye = player.getEyeLocation();
        // The 0.5 ray size widens the hit test; the filter passes over any entity isEnemy rejects
        // for this caster.
        RayTraceResult hit = player.getWorld().rayTraceEntities(eye, eye.getDirection(), RANGE, 0.5, e -> isEnemy(player, e));
        if (hit == null) {
            Messages.sendError(player, "No target in sight.");
            // Returning false reports that nothing was cast.
            return false;
        }
        LivingEntity target = (LivingEntity) hit.getHitEntity();
        Set<Entity> struck = new HashSet<>();
        double damage = config.getDouble("bolt.primary.initial_damage");
        int chains = config.getInt("bolt.primary.max_chains");
        while (target != null) {
            // Marking each target struck keeps the chain from returning to it, which lets the loop
            // end.
            struck.add(target);
            target.getWorld().strikeLightningEffect(target.getLocation());
            // Post-decrement: max_chains 2 allows jumps after the first and second targets, so up
            // to 3 are struck; 0 or less strikes only the first. The next target is chosen from
            // the current one before it takes damage.
            LivingEntity next = chains-- > 0 ? nearestEnemy(player, target, struck) : null;
            target.damage(damage, player);
            // Only the first target takes initial_damage; every later one takes subsequent_damage.
            damage = config.getDouble("bolt.primary.subsequent_damage");
            target = next;
        }
        return true;
    }

    private LivingEntity nearestEnemy(Player player, LivingEntity from, Set<Entity> struck) {
        LivingEntity nearest = null;
        for (Entity e : from.getNearbyEntities(CHAIN_RADIUS, CHAIN_RADIUS, CHAIN_RADIUS)) {
            if (struck.contains(e) || !isEnemy(player, e)) continue;
            // Squared distances order the same as real distances without a square root; on a tie
            // the earlier entity stays.
            if (nearest == null || e.getLocation().distanceSquared(from.getLocation())
                    < nearest.getLocation().distanceSquared(from.getLocation())) {
                nearest = (LivingEntity) e;
            }
        }
        return nearest;
    }
}
