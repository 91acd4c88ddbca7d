/*
 * Keeps each of a player's guardians from owner.state.guardians circling the player while the
 * player is in state.activeUlts and valid. It teleports each guardian to an evenly spaced point on
 * a ring of guardianRadius, raised by guardianHeightOffset, turned to face the player's eye. It
 * then draws a particle beam from the guardian's eye toward that eye. When the player leaves
 * activeUlts or becomes invalid, the task cancels and removes its own entry from
 * guardianFollowTasks.
 */
package divi.powerTrims.void_.for_;

import java.util.List;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

// ── Guardian Follow ───────────────────────────────────────────────────────

final class GuardianFollowTask extends BukkitRunnable {
    private TideEffects owner;
    private final UUID playerId;
    private final Player player;

    GuardianFollowTask(TideEffects owner, UUID playerId, Player player) {
        this.owner = owner;
        this.playerId = playerId;
        this.player = player;
    }

    public void run() {
        if (this.owner.state.activeUlts.contains(this.playerId) && this.player.isValid()) {
            List<Guardian> list = this.owner.state.guardians.get(this.playerId);
            // With no list there is nothing to move on this run, but the task stays scheduled.
            if (list == null) {
                return;
            }

            Location center = this.player.getLocation();
            Location eyeLoc = this.player.getEyeLocation();

            for(int i = 0; i < list.size(); ++i) {
                Guardian g = list.get(i);
                if (g.isValid()) {
                    // Spacing uses the full list size, invalid guardians included, so a dead
                    // guardian leaves a gap in the ring instead of the others closing up.
                    double angle = 2 * Math.PI * (double)i / (double)list.size();
                    double x = Math.cos(angle) * this.owner.state.guardianRadius;
                    double z = Math.sin(angle) * this.owner.state.guardianRadius;
                    Location pos = center.clone().add(x, this.owner.state.guardianHeightOffset, z);
                    // Setting the direction from the ring point to the eye sets yaw and pitch, so
                    // the teleport leaves the guardian facing the player.
                    Vector dir = eyeLoc.toVector().subtract(pos.toVector());
                    pos.setDirection(dir);
                    g.teleport(pos);
                    Location f1 = g.getEyeLocation();
                    Vector v1 = eyeLoc.toVector().subtract(f1.toVector());
                    double d1 = v1.length();
                    // Past 1.6 blocks, the beam stops 1.5 blocks short of the player's eye: at a
                    // distance of 4.0 it ends 2.5 blocks from the guardian's eye. Closer than
                    // that, it ends at the eye itself.
                    Location f2 = d1 > 1.6 ? f1.clone().add(v1.normalize().multiply(d1 - 1.5)) : eyeLoc.clone();

                    // Partikelstrahl vom Guardian-Auge zum Spieler
                    Vector beam = f2.toVector().subtract(f1.toVector());
                    double beamLength = beam.length();
                    // Skips a zero-length beam, which normalize cannot turn into a direction.
                    if (beamLength > 0.01) {
                        Vector beamDir = beam.normalize();
                        World world = f1.getWorld();
                        // Points are 0.45 blocks apart, so a 2.5-block beam gets 6 points.
                        for (double d = 0.0; d < beamLength; d += 0.45) {
                            Location point = f1.clone().add(beamDir.clone().multiply(d));
                            world.spawnParticle(Particle.DUST_COLOR_TRANSITION, point, 1, 0.03, 0.03, 0.03, 0.0,
                                    new Particle.DustTransition(Color.AQUA, Color.TEAL, 1.1F));
                            // The first point (d 0) always gets a bubble. After that, d is
                            // truncated to whole tenths, and only multiples of 6 qualify.
                            if ((int)(d * 10.0) % 6 == 0) {
                                world.spawnParticle(Particle.BUBBLE_POP, point, 1, 0.05, 0.05, 0.05, 0.01);
                            }
                        }
                    }
                }
            }

        } else {
            this.cancel();
            // Runs when the player leaves activeUlts or becomes invalid.
            this.owner.state.guardianFollowTasks.remove(this.playerId);
        }
    }
}
