/*
 * Channels the coast beam for one caster, running once per tick while they keep sneaking. Each run
 * slows the caster, asks owner.findTarget for the current target, draws the beam and, once ticks
 * reach state.beamChargeUpTicks, deals rising damage. Releasing sneak, an invalid caster, more
 * than 8 missed ticks or passing 100 ticks all end it through endBeam.
 */
package divi.powerTrims.void_.if_;

import divi.powerTrims.if_.Messages;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

final class ChannelBeamTask extends BukkitRunnable {

    /**
     * Counts completed runs and rises at the end of each run, so the run that pushes it past 100
     * is the 101st and ends the channel.
     */
    private int ticks = 0;
    /**
     * Rises on every run without a target, but with a target only on every third run; the beam
     * ends as soon as it exceeds 8.
     */
    private int missedTicks = 0;
    private LivingEntity target;
    private final Player caster;
    private final UUID casterId;

    ChannelBeamTask(CoastListener owner, LivingEntity target, Player caster, UUID casterId) {
        this.owner = owner;
        this.caster = caster;
        this.casterId = casterId;
        this.target = target;
    }

    private CoastListener owner;

    @Override
    public final void run() {
        if (!this.caster.isValid() || !this.caster.isSneaking()) {
            endBeam("Channeling stopped.");
            return;
        }

        // Five ticks of slowness, renewed every run, so it lasts only while the channel does; its
        // particles and icon are hidden.
        caster.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 5, 2, false, false, false));
        // The target may switch to whatever is now on the aim line, or become null, which counts
        // as a miss below.
        target = this.owner.findTarget(caster, target);

        Location eye = caster.getEyeLocation().add(0, -0.2, 0);
        // Charge ramps over state.beamRampUpTicks ticks, clamped to 0.15 to 1. Math.max(1, ...)
        // avoids dividing by zero. Example: beamRampUpTicks 40 at tick 10 gives 0.25, and tick 2
        // gives the 0.15 floor.
        double charge = Math.min(1.0, Math.max(0.15, this.ticks / (double) Math.max(1, this.owner.state.beamRampUpTicks)));

        if (target == null || !target.isValid() || target.isDead()) {
            this.missedTicks++;
            // With no target the beam is drawn the full state.beamRange along the aim, at 0.6 of
            // the charge strength.
            Location beamEnd = eye.clone().add(caster.getEyeLocation().getDirection().normalize()
                    .multiply(this.owner.state.beamRange));
            this.owner.fx.drawBeam(eye, beamEnd, charge * 0.6);
            if (this.missedTicks > 8) {
                endBeam("Target lost! Keep aim steady!");
                return;
            }
        } else {
            // Sight is checked every third tick, and only a check that sees the target resets the
            // count.
            if (this.ticks % 3 == 0 && !caster.hasLineOfSight(target)) {
                this.missedTicks++;
            } else if (this.ticks % 3 == 0) {
                this.missedTicks = 0;
            }

            Location mid = target.getLocation().add(0, target.getHeight() * 0.6, 0);
            this.owner.fx.drawBeam(eye, mid, charge);

            if (this.ticks % 6 == 0) {
                caster.getWorld().playSound(
                        caster.getLocation(),
                        Sound.BLOCK_CONDUIT_AMBIENT_SHORT,
                        0.45f + (float) (charge * 0.35),
                        1.0f + (float) (charge * 0.7));
            }
            // Damage starts at 2 once ticks reach state.beamChargeUpTicks, rises 0.5 per tick and
            // is capped at state.beamMaxDamage. Example: beamChargeUpTicks 20 at tick 26 gives 5.
            if (this.ticks >= this.owner.state.beamChargeUpTicks) {
                double tickDmg = Math.min(this.owner.state.beamMaxDamage, 2.0 + ((this.ticks - this.owner.state.beamChargeUpTicks)
                        * 0.5));
                target.damage(tickDmg, caster);
            } else if (this.ticks % 5 == 0) {
                caster.getWorld().playSound(caster.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 0.5f, 2.0f);
            }
            if (this.missedTicks > 8) {
                endBeam("Line of sight broken!");
                return;
            }
        }
        this.ticks++;
        if (this.ticks > 100) {
            endBeam("Channeling finished.");
        }
    }

    /**
     * Every ending, even a normal finish, comes through here, so the beam cooldown counts from
     * when the channel stops, not from the cast. It also removes the state.beamTasks entry and
     * cancels the task.
     */
    private void endBeam(String msg) {
        Messages.sendTagged(this.caster, "Coast", ChatColor.RED, msg);
        this.owner.state.beamTasks.remove(this.casterId);
        CoastListener.setCooldown(this.owner.state.beamReady, this.casterId, this.owner.state.beamCooldownTicks);
        cancel();
    }
}
