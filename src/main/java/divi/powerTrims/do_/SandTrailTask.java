/*
 * Each run shows falling sand at an anchor point, then slows and damages every living entity
 * within 2 blocks horizontally and 1.6 vertically of it, and finally moves the anchor to the
 * caster. The hit set is keyed by unique ID and kept across runs, so each entity is struck at most
 * once per task. The caster and entities the owner trusts are skipped.
 */
package divi.powerTrims.do_;

import divi.powerTrims.long_.TrimResult;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

final class SandTrailTask extends BukkitRunnable {
            SandTrailTask(DuneAbility owner, Player caster, int durationTicks, Set hit, int slowTicks, TrimResult damageInfo) {
                super();
                this.owner = owner;
                this.caster = caster;
                this.durationTicks = durationTicks;
                this.hit = hit;
                this.slowTicks = slowTicks;
                this.damageInfo = damageInfo;
                // The anchor is a clone, so the set call at the end of run changes only this copy
                // and not the caster's location.
                this.origin = caster.getLocation().clone();
            }

            private int  ticks = 0;
            private Location origin;
    private DuneAbility owner;
    private final int durationTicks;
    private final Player caster;
    private final Set hit;
    private final int slowTicks;
    private final TrimResult damageInfo;

    @Override
            public void run() {
                // The post-increment compares the old value, so a durationTicks of 20 allows 21
                // runs (ticks 0 to 20), and the 22nd run cancels.
                if (ticks++ > durationTicks || !caster.isOnline()) {
                    cancel();
                    return;
                }

                // Ground sand contact VFX
                origin.getWorld().spawnParticle(Particle.FALLING_DUST,
                        origin.clone().add(0, 0.1, 0), 8,
                        0.5, 0.1, 0.5, Material.SAND.createBlockData());

                for (Entity nearby : origin.getWorld()
                        .getNearbyEntities(origin, 2.0, 1.6, 2.0)) {
                    if (!(nearby instanceof LivingEntity le)
                            || le.equals(caster)
                            || hit.contains(le.getUniqueId())
                            || owner.isTrusted(caster, le)) {
                        continue;
                    }
                    hit.add(le.getUniqueId());
                    // Amplifier 1 applies Slowness II.
                    le.addPotionEffect(new PotionEffect(
                            PotionEffectType.SLOWNESS, slowTicks, 1));
                    // With damageInfo.empowered on, 2.2 is multiplied by damageMultiplier; a multiplier of 1.5
                    // gives 3.3.
                    le.damage(damageInfo.empowered ? 2.2 * damageInfo.damageMultiplier : 2.2, caster);
                }

                // Anchor follows the player
                Location loc = caster.getLocation();
                // The anchor moves after the scan, so each run checks where the caster stood at
                // the end of the previous run.
                origin.set(loc.getX(), loc.getY(), loc.getZ());
            }
        }
