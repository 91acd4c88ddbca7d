/*
 * Keeps one magma block at a location for a random lifetime, then puts the previous block type
 * back if the block is still magma. Every 5 ticks it emits lava and smoke particles and a lava pop
 * sound.
 */
package divi.powerTrims.void_.do_;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.scheduler.BukkitRunnable;

final class TemporaryMagmaTask extends BukkitRunnable {
    private final Location location;
    private final Material originalType;
    private int lifetime;
    private int age;

    private SilenceEffects owner;

    TemporaryMagmaTask(SilenceEffects owner, Location location, Material originalType) {
        this.owner = owner;
        this.location = location;
        this.originalType = originalType;
        // Lifetime is 40 to 79. Because the check compares age before incrementing it, the task
        // ends on run lifetime + 2, which is 42 to 81 runs.
        this.lifetime = 40 + owner.random.nextInt(40);
        this.age = 0;
    }

    @Override
    public final void run() {
        if (age++ > lifetime) {
            // Only the material is restored, not its block data, and a block changed to something
            // else meanwhile is left alone.
            if (location.getBlock().getType() == Material.MAGMA_BLOCK) {
                location.getBlock().setType(originalType);
            }
            this.cancel();
            return;
        }
        if(age % 5 == 0) {
            location.getWorld().spawnParticle(Particle.LAVA, location, 10, 0.5, 0.5, 0.5);
            location.getWorld().spawnParticle(Particle.SMOKE, location, 5, 0.5, 0.5, 0.5, 0.05);
            location.getWorld().playSound(location, Sound.BLOCK_LAVA_POP, 1.0f, 1.0f);
        }
    }
}
