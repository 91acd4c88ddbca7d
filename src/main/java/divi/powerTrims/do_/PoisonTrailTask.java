package divi.powerTrims.do_;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

// Poison trail: for up to 121 runs, record trail points behind the caster and poison and slow entities near the trail head once each
final class PoisonTrailTask extends BukkitRunnable {
    PoisonTrailTask(PowerEffects owner, Player caster, Set hit, int duration, int amplifier) {
        this.owner = owner;
        this.caster = caster;
        this.hit = hit;
        this.poisonDuration = duration;
        this.poisonAmplifier = amplifier;
        this.lastLocation = caster.getLocation().clone();
    }
    
    private int ticks = 0;
private Location lastLocation;
private PowerEffects owner;
private final Player caster;
private final Set hit;
private final int poisonDuration;
private final int poisonAmplifier;

    public final void run() {
            // Post-increment lets runs with ticks 0 through 120 proceed, 121 in total. The trail
            // also ends early if the caster logs off.
            if (ticks++ > 120 || !caster.isOnline()) {
                cancel();
                return;
            }
            
            // Record a trail point once the caster has moved far enough
            Location curr = caster.getLocation();
            // A caster who changed worlds starts the trail again where they now stand.
            if (!curr.getWorld().equals(lastLocation.getWorld())) lastLocation = curr.clone();
            // A squared distance above 0.25 means the caster moved more than 0.5 blocks.
            if (curr.distanceSquared(lastLocation) > 0.25) {
                // The point is cloned because lastLocation is changed in place on the next line.
                owner.addTrailPoint(lastLocation.clone());
                lastLocation.set(curr.getX(), curr.getY(), curr.getZ());
            }
            
            // Affect living entities near the last trail point
            for (Entity e : lastLocation.getWorld().getNearbyEntities(lastLocation, 2, 2, 2)) {
                // The hit set stops one entity from being poisoned twice in a single cast.
                if (e instanceof LivingEntity le && !e.equals(caster) && !hit.contains(le.getUniqueId())) {
                    // Skip players the guard protects from the caster
                    if (le instanceof Player p) {
                        // If there is no guard, players are not spared.
                        if (owner.guard != null && owner.guard.isProtectedFrom(caster.getUniqueId(), p.getUniqueId())) {
                            continue;
                        }
                    }
                    le.addPotionEffect(new PotionEffect(PotionEffectType.POISON, poisonDuration, poisonAmplifier));
                    le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1)); // Slow 3s
                    hit.add(le.getUniqueId());
                }
            }
        }
    
}
