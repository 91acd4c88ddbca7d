/*
 * Plays a short rising water ring around a center point, advancing one frame per run call. Each
 * frame spawns three block displays evenly spaced on a circle and slightly higher than the last
 * frame, grows them from zero scale, and emits bubbles and a periodic sound. Once durationTicks
 * frames have run, every display spawned so far shrinks away and is removed. After that, onFinish
 * runs and the task cancels itself.
 */
package divi.powerTrims.void_.if_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;

final class WaterRingTask extends BukkitRunnable {
    WaterRingTask(CoastEffects effects, int ticks, Runnable onFinish, Location center, double radius, Player player) {
        this.effects = effects;
        // The ring always runs for 20 ticks.
        this.durationTicks = 20;
        this.onFinish = onFinish;
        this.center = center;
        this.radius = radius;
        this.player = player;
    }

    private int tick = 0;
    /**
     * Holds every display spawned by this ring, three per frame, so 60 over the 20 frames; all are
     * cleaned up at the end.
     */
    private List<BlockDisplay> displays = new ArrayList<>();
    /**
     * Supplies the plugin used to schedule the delayed grow and remove steps.
     */
    private CoastEffects effects;
    private final int durationTicks;
    private final Runnable onFinish;
    private final Location center;
    private final double radius;
    private final Player player;

    public final void run() {
        if (this.tick >= this.durationTicks) {
            for (BlockDisplay display : this.displays) {
                try {
                    if (display.isValid()) {
                        // Shrinks over 10 ticks; removal is scheduled 11 ticks later so the shrink
                        // finishes first.
                        display.setInterpolationDuration(10);
                        Transformation shrunk = display.getTransformation();
                        shrunk.getScale().set(0.0F, 0.0F, 0.0F);
                        display.setTransformation(shrunk);
                        (new BukkitRunnable() {
                            public final void run() {
                                display.remove();
                            }
                        }).runTaskLater(this.effects.plugin, 11L);
                    }
                } catch (Exception ignored) {
                }
            }

            if (this.onFinish != null) {
                this.onFinish.run();
            }

            this.cancel();
        } else {
            // The ring turns 0.5 radians per frame, wrapped to one turn: frame 13 gives 6.5 mod
            // 2π, about 0.22.
            double baseAngle = ((double) this.tick * 0.5D) % (2 * Math.PI);
            // Height climbs linearly to 3 blocks: frame 10 of 20 sits at 1.5, and the last frame,
            // 19, at 2.85.
            double height = (double) this.tick / (double) this.durationTicks * 3.0D;

            for (int index = 0; index < 3; ++index) {
                // Offsets of 2π/3 place the three displays 120 degrees apart.
                double angle = baseAngle + (double) index * (2 * Math.PI / 3);
                Location spot = this.center.clone().add(Math.cos(angle) * this.radius, height, Math.sin(angle) * this.radius);
                // The spawn callback sets up the display before it is added, so it starts at zero
                // scale.
                BlockDisplay display = this.center.getWorld().spawn(spot, BlockDisplay.class, (spawned) -> {
                    spawned.setBlock(Material.WATER.createBlockData());
                    // Half of the displays are switched from water to blue stained glass.
                    if (ThreadLocalRandom.current().nextBoolean()) {
                        spawned.setBlock(Material.BLUE_STAINED_GLASS.createBlockData());
                    }

                    spawned.setInterpolationDuration(10);
                    spawned.setInterpolationDelay(-1);
                    Transformation initial = spawned.getTransformation();
                    initial.getScale().set(0.0F, 0.0F, 0.0F);
                    spawned.setTransformation(initial);
                });
                // A tick later the scale is set to 0.6 with a 5-tick interpolation, so the display
                // visibly grows from zero.
                Bukkit.getScheduler().runTaskLater(this.effects.plugin, () -> {
                    if (display.isValid()) {
                        display.setInterpolationDuration(5);
                        Transformation grown = display.getTransformation();
                        grown.getScale().set(0.6F, 0.6F, 0.6F);
                        display.setTransformation(grown);
                    }

                }, 1L);
                this.displays.add(display);
            }

            this.player.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, this.center, 10, 1.0D, 1.0D, 1.0D, 0.1D);
            // Sound plays on frames 0, 5, 10 and 15 with pitch 1 + tick/20, that is 1.0, 1.25, 1.5
            // and 1.75.
            if (this.tick % 5 == 0) {
                this.player.getWorld().playSound(this.center, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.0F, 1.0F + (float) this.tick / 20.0F);
            }

            ++this.tick;
        }
    }
}
