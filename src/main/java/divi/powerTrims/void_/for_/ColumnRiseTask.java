/*
 * Raises a ring of water columns around origin one growth step per run, passing the shared blocks
 * map to each owner.replaceWater call, with bubble particles and sounds along the way. On the run
 * where step equals guardianTick it has the owner spawn guardians. On the run where step equals
 * finishTick it stores a copy of the map in owner.state.changedBlocks, runs onFinish and cancels.
 * If the player becomes invalid or leaves state.activating first, the blocks gathered so far go to
 * owner.restoreGradually and the task cancels.
 */
package divi.powerTrims.void_.for_;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class ColumnRiseTask extends BukkitRunnable {
    private TideEffects owner;
    private final Player player;
    private final UUID playerId;
    private final Map blocks;
    private final int growSteps;
    private final double height;
    private final int segments;
    private final double radius;
    private final Location origin;
    private final BlockData waterData;
    private final int guardianTick;
    private final int finishTick;
    private final Runnable onFinish;
    private int step = 0;

    ColumnRiseTask(TideEffects owner, Player player, UUID playerId, Map blocks, int growSteps, double height, int segments, double radius, Location origin, BlockData waterData, int guardianTick, int finishTick, Runnable onFinish) {
        this.owner = owner;
        this.player = player;
        this.playerId = playerId;
        this.blocks = blocks;
        this.growSteps = growSteps;
        this.height = height;
        this.segments = segments;
        this.radius = radius;
        this.origin = origin;
        this.waterData = waterData;
        this.guardianTick = guardianTick;
        this.finishTick = finishTick;
        this.onFinish = onFinish;
    }

    public void run() {
        // This check comes before any growth on each run, so an activation that is cancelled
        // mid-rise stops at once and hands back only the blocks gathered so far.
        if (!this.player.isValid() || !this.owner.state.activating.contains(this.playerId)) {
            this.owner.restoreGradually(this.blocks);
            this.cancel();
        } else {
            // Runs with step at or beyond growSteps add no blocks; they only wait for the guardian
            // and finish events.
            if (this.step < this.growSteps) {
                // Height grows linearly and is never less than 1. Height 6 over 15 growth steps gives
                // 1 block at step 0 (ceil 0.4) and 6 at step 14.
                double progress = (double)(this.step + 1) / (double)this.growSteps;
                int currentHeight = Math.max(1, (int)Math.ceil(this.height * progress));

                // The points are spaced evenly around the circle, 45 degrees apart with 8
                // segments. Each column is rebuilt from y 0 on every step, so replaceWater is
                // called again for heights already placed.
                for(int i = 0; i < this.segments; ++i) {
                    double angle = 2 * Math.PI * (double)i / (double)this.segments;
                    double x = Math.cos(angle) * this.radius;
                    double z = Math.sin(angle) * this.radius;

                    for(int y = 0; y < currentHeight; ++y) {
                        Location loc = this.origin.clone().add(x, (double)y, z);
                        this.owner.replaceWater(loc, this.waterData, this.blocks);
                    }
                }

                this.player.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, this.origin, 15, this.radius * 0.5, 1.0, this.radius * 0.5, 0.1);
                if (this.step % 3 == 0) {
                    // This runs on steps 0, 3, 6 and so on. The pitch climbs from 0.8 toward 1.4
                    // as step nears growSteps, reaching 1.1 halfway.
                    this.player.getWorld().playSound(this.origin, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.0F, 0.8F + (float)this.step / (float)this.growSteps * 0.6F);
                }
            }

            // step is compared by equality, so a guardianTick or finishTick that step never
            // reaches never fires.
            if (this.step == this.guardianTick) {
                this.owner.spawnGuardians(this.player);
                this.player.getWorld().playSound(this.origin, Sound.BLOCK_CONDUIT_ACTIVATE, 1.5F, 1.0F);
                this.player.getWorld().playSound(this.origin, Sound.ENTITY_ELDER_GUARDIAN_AMBIENT, 0.8F, 1.2F);
            }

            if (this.step == this.finishTick) {
                // A HashMap copy is stored, so later changes to blocks do not reach the stored
                // entry.
                this.owner.state.changedBlocks.put(this.playerId, new HashMap(this.blocks));
                this.player.getWorld().spawnParticle(Particle.END_ROD, this.origin.clone().add(0.0, 1.0, 0.0), 30, 2.0, 2.0, 2.0, 0.05);
                this.player.getWorld().playSound(this.origin, Sound.BLOCK_BEACON_ACTIVATE, 1.0F, 1.2F);
                if (this.onFinish != null) {
                    this.onFinish.run();
                }

                // step is not incremented on the finishing run, and cancel stops any further runs.
                this.cancel();
            } else {
                ++this.step;
            }
        }
    }
}
