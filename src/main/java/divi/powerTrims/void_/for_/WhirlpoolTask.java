/*
 * Draws a particle whirlpool at center, one frame per run, for vortexDurationTicks runs. Each
 * frame has an outer ring of 24 bubble points, with falling water at every third point. It also
 * has an inner ring of 8 dust points at half the radius, turning twice as fast. Duration and
 * radius are read from owner.state on every run.
 */
package divi.powerTrims.void_.for_;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.scheduler.BukkitRunnable;

// ── Whirlpool ─────────────────────────────────────────────────────────────

final class WhirlpoolTask extends BukkitRunnable {
    /**
     * Particle whirlpool that lasts vortexDurationTicks ticks and then cancels itself.
     */
    private TideEffects owner;
    private final Location center;
    private int tick = 0;

    WhirlpoolTask(TideEffects owner, Location center) {
        this.owner = owner;
        this.center = center;
    }

    public void run() {
        // The limit is read fresh each run, so a change to vortexDurationTicks shortens or extends
        // a running whirlpool. A value of zero or less cancels on the first run before anything is
        // drawn.
        if (this.tick >= this.owner.state.vortexDurationTicks) {
            this.cancel();
        } else {
            double progress = (double)this.tick / (double)this.owner.state.vortexDurationTicks;
            // The radius shrinks linearly toward 70% of vortexRadius; with vortexRadius at 4, it is
            // 3.4 halfway through.
            double radius = this.owner.state.vortexRadius * (1.0 - progress * 0.3);
            // The ring turns 0.3 radians per tick, about 17 degrees, so 21 ticks make roughly one
            // full turn.
            double rotation = (double)this.tick * 0.3;

            for(int i = 0; i < 24; ++i) {
                double angle = 2 * Math.PI * (double)i / 24.0 + rotation;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                Location pos = this.center.clone().add(x, 0.2, z);
                this.center.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, pos, 1, 0.1, 0.0, 0.1, 0.0);
                if (i % 3 == 0) {
                    this.center.getWorld().spawnParticle(Particle.FALLING_WATER, pos, 1, 0.1, 0.2, 0.1, 0.0);
                }
            }

            for(int i = 0; i < 8; ++i) {
                // The doubled rotation turns the inner ring in the same direction at twice the
                // speed.
                double angle = 2 * Math.PI * (double)i / 8.0 + rotation * 2.0;
                double r = radius * 0.5;
                double x = Math.cos(angle) * r;
                double z = Math.sin(angle) * r;
                this.center.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION, this.center.clone().add(x, 0.3, z), 1, 0.0, 0.0, 0.0, 0.0, new Particle.DustTransition(Color.AQUA, Color.fromRGB(0, 100, 100), 1.5F));
            }

            // The sound plays on ticks 0, 5, 10 and so on.
            if (this.tick % 5 == 0) {
                this.center.getWorld().playSound(this.center, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_AMBIENT, 0.8F, 1.2F);
            }

            ++this.tick;
        }
    }
}
