/*
 * Each run zeroes the velocity of every listed entity whose UUID is still in the owner's stunned
 * set, so once StunReleaseTask removes an entity it can move again.
 */
package divi.powerTrims.do_;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

// Periodic velocity zeroing for stunned entities
final class StunHoldTask extends BukkitRunnable {
    private PowerEffects owner;
private final List entities;
    
    StunHoldTask(PowerEffects owner, List entities) {
        this.owner = owner;
this.entities = entities;
    }
    
public final void run() {
for (LivingEntity e : (List<LivingEntity>) entities) {
if (owner.stunnedIds.contains(e.getUniqueId())) {
e.setVelocity(new Vector(0, 0, 0));
}
}
}
}
