/*
 * Runs every tick during a trident strike, holding each locked, valid online player in place and
 * turning them to face owner.strikeTarget. Freeze ticks, slowness and jump boost are renewed on
 * each run and outlast the one-tick gap, so they do not lapse between runs; endStrike removes
 * them.
 */
package divi.powerTrims.void_.if_;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class TridentCinematicTask extends BukkitRunnable {

    private int remainingTicks;
    private CoastListener owner;

    TridentCinematicTask(CoastListener owner, int duration) {
        this.owner = owner;
        this.remainingTicks = duration + 2;
    }

    @Override
    public final void run() {
        // Post-decrement: a start of 22 allows 22 runs, and the 23rd ends the strike.
        if (this.remainingTicks-- <= 0 || this.owner.strikeTarget == null) {
            this.owner.endStrike();
            return;
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!this.owner.cinematicPlayers.contains(online.getUniqueId()) || !online.isValid()) {
                continue;
            }
            online.setFreezeTicks(40);
            online.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 10, 10, false, false, false));
            online.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 10, 250, false, false, false));
            // Players in other worlds are held but not turned.
            if (online.getWorld().equals(this.owner.strikeTarget.getWorld())) {
                Vector look = this.owner.strikeTarget.toVector().subtract(online.getEyeLocation().toVector());
                if (look.lengthSquared() >= 0.0001) {
                    Location rotated = online.getLocation().clone();
                    rotated.setDirection(look.normalize());
                    online.setRotation(rotated.getYaw(), rotated.getPitch());
                }
            }
        }
    }
}
