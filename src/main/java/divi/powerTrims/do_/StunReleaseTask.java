package divi.powerTrims.do_;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

// Releases the entities from the stunned set when the stun ends
final class StunReleaseTask extends BukkitRunnable {
    private PowerEffects owner;
private final List entities;
    
    StunReleaseTask(PowerEffects owner, List entities) {
        this.owner = owner;
this.entities = entities;
    }
    
public final void run() {
for (LivingEntity e : (List<LivingEntity>) entities) {
// After removal, the velocity task stops freezing this entity.
owner.stunnedIds.remove(e.getUniqueId());
}
}
}
