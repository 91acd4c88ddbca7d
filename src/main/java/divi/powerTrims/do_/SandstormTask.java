package divi.powerTrims.do_;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

/**
 * Moves a wind center along the caster's horizontal facing, pulls nearby living entities toward it
 * and orbits display segments around it.
 */
final class SandstormTask extends BukkitRunnable {
            SandstormTask(DuneAbility owner, Location start, Player caster, World world, List segments) {
                super();
                this.owner = owner;
                this.caster = caster;
                this.world = world;
                this.segments = segments;
                // Cloned because center is moved on every run.
                this.center = start.clone();
                // Pre-compute travel direction vector once
                this.offset = caster.getEyeLocation().getDirection()
                        .setY(0).normalize().multiply(0.5);
            }

            private int ticks = 0;
            private final Location center;
            private final Vector offset;
    private DuneAbility owner;
    private final Player caster;
    private final World world;
    private final List segments;

    @Override
            public void run() {
                // ticks grows by 4 per run, so owner.stormDuration is measured in those units; a budget
                // of 40 gives 10 runs. The task also stops once the caster is no longer valid.
                if (ticks >= owner.stormDuration || !caster.isValid()) {
                    cancel();
                    return;
                }

                ThreadLocalRandom rng = ThreadLocalRandom.current();

                // Subtle wobble on top of the pre-computed direction
                Vector wobble = new Vector(rng.nextDouble() - 0.5, 0, rng.nextDouble() - 0.5)
                        .multiply(0.4);
                // Each wobble component lies in [-0.2, 0.2).
                center.add(offset.clone().add(wobble));
                // The center is snapped to one block above the highest block at its x and z, so it
                // follows terrain.
                center.setY(world.getHighestBlockYAt(center) + 1.0);

                // Pull and damage entities in range
                if (ticks % 4 == 0) {
                    for (var nearby : world.getNearbyEntities(center,
                            8.0, owner.pullHeight, 8.0)) {
                        if (!(nearby instanceof LivingEntity le)
                                || nearby.equals(caster)) {
                            continue;
                        }
                        // Faction allies are left untouched
                        if (nearby instanceof Player np
                                && owner.relations.isTrusted(caster.getUniqueId(), np.getUniqueId())) {
                            continue;
                        }
                        // Points toward the center, scaled by pullStrength, with pullLift added upward.
                        // setVelocity replaces the entity's motion rather than adding to it.
                        Vector blow = center.toVector()
                                .subtract(le.getLocation().toVector())
                                .normalize()
                                .multiply(owner.pullStrength)
                                .add(new Vector(0, owner.pullLift, 0));
                        le.setVelocity(blow);
                        // Damage applies only on runs where ticks is a multiple of 20, which is
                        // every fifth run: 0, 20, 40 and so on.
                        if (ticks % 20 == 0) {
                            le.damage(owner.stormDamage, caster);
                        }
                    }
                }

                // Spin ring segments around wind center
                for (DuneAbility.StormSegment seg : (List<DuneAbility.StormSegment>) segments) {
                    if (!seg.display.isValid()) continue;
                    // The angle is in degrees. A base of 90 and a speed of 5 at ticks 8 gives
                    // 130°.
                    double angle = Math.toRadians(seg.startAngle
                            + ticks * seg.degreesPerTick);
                    Location segLoc = center.clone().add(
                            Math.cos(angle) * seg.radius,
                            seg.height,
                            Math.sin(angle) * seg.radius);

                    Transformation t = seg.display.getTransformation();
                    // The scale is reset to a random value in [0.2, 1.0) on every run.
                    t.getScale().set((float) 0.2 + rng.nextFloat() * 0.8f);
                    seg.display.teleport(segLoc);
                    seg.display.setTransformation(t);
                }

                world.playSound(center, Sound.ENTITY_BREEZE_IDLE_AIR, 0.8f,
                        (float)(1.5 + rng.nextDouble() * 0.2));
                ticks += 4;
            }

            /**
             * Every stop path goes through here, so the boom plays, the segments are removed and
             * the task leaves owner.activeStorms.
             */
            @Override
            public synchronized void cancel() throws IllegalStateException {
                super.cancel();
                world.playSound(center, Sound.ENTITY_WARDEN_SONIC_BOOM, 1.5f, 1.0f);
                for (DuneAbility.StormSegment seg : (List<DuneAbility.StormSegment>) segments) {
                    if (seg.display.isValid())
                        seg.display.remove();
                }
                owner.activeStorms.remove(this);
            }
        }
