/*
 * Animates the trident strike of the coast ultimate and provides a particle-beam helper.
 * dropTrident spawns a glowing item display 44 blocks above the target and hovers it for 8 ticks.
 * It then drops it with an accelerating fall timed by animationTicks, removes it, and plays an
 * impact burst followed by a ten-tick expanding ring that slows what it reaches. Callers can
 * follow the trident through tipConsumer, which receives a point 4.2 blocks above it on each hover
 * and fall tick, and can react to the landing through onImpact. Timing reads tridentDelayTicks
 * from the shared CoastUltState on each call, so reloaded values apply to the next drop.
 */
package divi.powerTrims.void_.if_;

import java.util.Iterator;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CoastEffects {
    /**
     * Owner of every task scheduled from this class.
     */
    final JavaPlugin plugin;
    /**
     * Shared settings; this class reads only tridentDelayTicks and activationAnimationRadius from
     * it.
     */
    final CoastUltState state;

    public CoastEffects(JavaPlugin plugin, CoastUltState state) {
        this.plugin = plugin;
        this.state = state;
    }

    /**
     * Total drop length in ticks, never below 45: the default delay of 30 gives 45 and a delay of
     * 60 gives 60. dropTrident spends 8 of these ticks hovering and the rest falling.
     */
    public final int animationTicks() {
        return Math.max(45, this.state.tridentDelayTicks);
    }

    /**
     * Plays the water ring around the player (WaterRingTask, 20 ticks) at
     * state.activationAnimationRadius, then runs onFinish.
     */
    public final void activate(Player player, Runnable onFinish) {
        // Scheduled every tick with no initial delay, and centred on where the player stood at the
        // moment of the call.
        new WaterRingTask(this, 20, onFinish, player.getLocation().clone(), state.activationAnimationRadius, player).runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Returns a copy 4.2 blocks higher and leaves the given location unchanged; this is the point
     * handed to tipConsumer.
     */
    static Location raiseLocation(Location location) {
        return location.clone().add(0.0, 4.2D, 0.0);
    }

    /**
     * Builds a fresh half-turn about the Z axis on each call, which shows the trident display
     * upside down; each caller gets its own instance for a Transformation.
     */
    static Quaternionf flipRotation() {
        return (new Quaternionf()).rotateZ((float)Math.toRadians(180.0D));
    }

    // Drops a giant trident from the sky onto the origin, then plays the impact and a spreading water ring.
    public final void dropTrident(Location origin, Consumer<Location> tipConsumer, Runnable onImpact) {
        World world = origin.getWorld();
        Location ground = origin;
        Location impactBase;
        // impactBase is 14 blocks above origin and the spawn point is 30 above that, so the
        // trident starts 44 blocks up and ends its fall at impactBase. The impact effects still
        // play at origin itself.
        Location start = (impactBase = origin.clone().add(0.0D, 14.0D, 0.0D)).clone().add(0.0D, 30.0D, 0.0D);
        // The fall takes the animation length minus the 8 hover ticks, with a floor of 1 so the
        // progress division below never divides by zero; with defaults this is 45 - 8 = 37.
        int fallTicks = Math.max(1, this.animationTicks() - 8);
        Quaternionf rotation = flipRotation();
        ItemDisplay trident = world.spawn(start, ItemDisplay.class, display -> {
            display.setItemStack(new ItemStack(Material.TRIDENT));
            display.setBillboard(Display.Billboard.FIXED);
            display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);
            display.setBrightness(new Display.Brightness(15, 15));
            display.setGlowing(true);
            display.setViewRange(128.0F);
            display.setDisplayWidth(25.199999F);
            display.setDisplayHeight(61.600002F);
            display.setTeleportDuration(1);
            display.setInterpolationDelay(-1);
            display.setInterpolationDuration(8);
            // The display spawns at zero scale; the task one tick later sets the 28x scale, so it
            // grows in over the 8-tick interpolation instead of appearing at full size.
            display.setTransformation(new Transformation(new Vector3f(0.0F, 0.0F, 0.0F), rotation, new Vector3f(0.0F, 0.0F, 0.0F), new Quaternionf()));
        });
        if (tipConsumer != null) {
            tipConsumer.accept(raiseLocation(start));
        }

        world.playSound(start, Sound.ITEM_TRIDENT_THUNDER, 1.0F, 1.8F);
        world.playSound(start, Sound.BLOCK_CONDUIT_ACTIVATE, 1.5F, 0.5F);
        // Delayed one tick so the scale change arrives after the spawn, and skipped if the display
        // has already been removed.
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            if (trident.isValid()) {
                trident.setTransformation(new Transformation(new Vector3f(0.0F, 0.0F, 0.0F), rotation, new Vector3f(28.0F, 28.0F, 28.0F), new Quaternionf()));
            }

        }, 1L);
        (new BukkitRunnable() {
            private int tick = 0;

            public final void run() {
                // If the display is gone, the task stops without impact effects or onImpact, so
                // onImpact is not guaranteed to run.
                if (!trident.isValid()) {
                    this.cancel();
                } else {
                    // Hover phase: the first 8 runs keep the trident at the start point and emit
                    // enchant and end-rod particles there.
                    if (this.tick < 8) {
                        if (tipConsumer != null) {
                            tipConsumer.accept(raiseLocation(start));
                        }

                        world.spawnParticle(Particle.ENCHANT, start, 15, 1.5D, 2.0D, 1.5D, 0.5D);
                        world.spawnParticle(Particle.END_ROD, start, 5, 1.0D, 1.0D, 1.0D, 0.02D);
                        ++this.tick;
                    } else {
                        int fallTick;
                        // fallTick counts the runs after the hover. With 37 fall ticks, the impact
                        // branch runs at tick 45, one run after the last fall step placed the
                        // trident at impactBase.
                        if ((fallTick = this.tick - 8) >= fallTicks) {
                            Location landing = impactBase.clone().add(0.0D, -1.0D, 0.0D);
                            // The final pose is set just before remove(), one block below
                            // impactBase.
                            trident.teleport(landing);
                            trident.setInterpolationDuration(0);
                            Vector3f translation = new Vector3f(0.0F, 0.0F, 0.0F);
                            Transformation finalTransformation = new Transformation(translation, CoastEffects.flipRotation(), new Vector3f(28.0F, 28.0F, 28.0F), new Quaternionf());
                            trident.setTransformation(finalTransformation);
                            trident.remove();
                            // The burst, ring and sounds are centred on the original origin
                            // (ground), 14 blocks below where the trident stopped.
                            Location impact;
                            World impactWorld;
                            (impactWorld = (impact = ground).getWorld()).spawnParticle(Particle.EXPLOSION_EMITTER, impact, 1);
                            impactWorld.spawnParticle(Particle.SPLASH, impact, 200, 3.0D, 1.0D, 3.0D, 0.3D);
                            impactWorld.spawnParticle(Particle.BUBBLE_POP, impact, 50, 2.0D, 1.0D, 2.0D, 0.1D);
                            impactWorld.spawnParticle(Particle.END_ROD, impact, 30, 2.0D, 2.0D, 2.0D, 0.05D);

                            int step;
                            double angle;
                            double offsetX;
                            double offsetZ;
                            // 36 points spaced ten degrees apart form a dust circle of radius 3
                            // around the impact.
                            for(step = 0; step < 36; ++step) {
                                offsetX = Math.cos(angle = Math.toRadians((double)(step * 10))) * 3.0D;
                                offsetZ = Math.sin(angle) * 3.0D;
                                impactWorld.spawnParticle(Particle.DUST_COLOR_TRANSITION, impact.clone().add(offsetX, 0.2D, offsetZ), 2, 0.1D, 0.1D, 0.1D, 0.0D, new Particle.DustTransition(Color.AQUA, Color.fromRGB(0, 100, 100), 2.0F));
                            }

                            impactWorld.playSound(impact, Sound.ITEM_TRIDENT_THUNDER, 2.0F, 0.6F);
                            impactWorld.playSound(impact, Sound.ENTITY_GENERIC_EXPLODE, 1.5F, 0.8F);
                            impactWorld.playSound(impact, Sound.BLOCK_CONDUIT_ACTIVATE, 1.0F, 1.2F);
                            impactWorld.playSound(impact, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0F, 0.5F);
                            // The search box reaches 8 blocks each way from the impact, so every
                            // player inside that box, not just inside a sphere, gets 0.15 added to
                            // their current upward velocity.
                            Iterator<Entity> nearby = impactWorld.getNearbyEntities(impact, 8.0D, 8.0D, 8.0D).iterator();

                            while(nearby.hasNext()) {
                                Entity entity;
                                if ((entity = nearby.next()) instanceof Player) {
                                    Player player;
                                    (player = (Player)entity).setVelocity(player.getVelocity().add(new Vector(0.0D, 0.15D, 0.0D)));
                                }
                            }

                            // Runs after the burst and the knockback but before the ring task
                            // starts, all within the same tick.
                            if (onImpact != null) {
                                onImpact.run();
                            }

                            // The ring task runs for 10 ticks starting this tick and does not
                            // depend on the trident task, which cancels itself right after
                            // scheduling it.
                            Location ringCenter = ground;
                            World ringWorld = ringCenter.getWorld();
                            (new BukkitRunnable() {
                                private int tick = 0;
                                private int limit = 10;

                                public final void run() {
                                    if (this.tick >= this.limit) {
                                        this.cancel();
                                    } else {
                                        // The radius grows by 0.8 per tick from 1.5 and reaches
                                        // 8.7 on tick 9. The point count grows with it: tick 0
                                        // draws 18 points and tick 9 draws 104.
                                        double radius = 1.5D + (double)this.tick * 0.8D;
                                        int points = (int)(radius * 12.0D);

                                        for(int index = 0; index < points; ++index) {
                                            double x = Math.cos(2 * Math.PI * (double)index / (double)points) * radius;
                                            double z = Math.sin(2 * Math.PI * (double)index / (double)points) * radius;
                                            Location point = ringCenter.clone().add(x, 0.15D, z);
                                            ringWorld.spawnParticle(Particle.FALLING_WATER, point, 1, 0.1D, 0.0D, 0.1D, 0.0D);
                                            // Every third point also gets a dust particle.
                                            if (index % 3 == 0) {
                                                ringWorld.spawnParticle(Particle.DUST_COLOR_TRANSITION, point, 1, 0.0D, 0.0D, 0.0D, 0.0D, new Particle.DustTransition(Color.AQUA, Color.fromRGB(0, 50, 80), 1.5F));
                                            }
                                        }

                                        // Non-player living entities anywhere in the box, up to 2
                                        // blocks above or below, are slowed, including those in
                                        // corners beyond the radius. Players must also be within
                                        // radius + 0.5 by straight-line distance. Slowness lasts
                                        // 40 ticks at amplifier 0 and is reapplied on each tick
                                        // the target stays inside.
                                        Iterator<Entity> entities = ringWorld.getNearbyEntities(ringCenter, radius, 2.0D, radius).iterator();

                                        while(entities.hasNext()) {
                                            Entity entity;
                                            LivingEntity living;
                                            if ((entity = entities.next()) instanceof LivingEntity && !((living = (LivingEntity)entity) instanceof Player)) {
                                                living.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, false, false, true));
                                            } else {
                                                Player player;
                                                if (entity instanceof Player && (player = (Player)entity).getLocation().distance(ringCenter) <= radius + 0.5D) {
                                                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, false, false, true));
                                                }
                                            }
                                        }

                                        // The sound plays on ticks 0, 3, 6 and 9, with pitch
                                        // rising 0.1 per tick from 1.5 to 2.4.
                                        if (this.tick % 3 == 0) {
                                            ringWorld.playSound(ringCenter, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 0.8F, 1.5F + (float)this.tick * 0.1F);
                                        }

                                        ++this.tick;
                                    }
                                }
                            }).runTaskTimer(CoastEffects.this.plugin, 0L, 1L);
                            // This cancels the outer falling task, not the ring task scheduled
                            // just above.
                            this.cancel();
                        } else {
                            // The fall eases in: height above impactBase is 30 * (1 - progress^2).
                            // With 37 fall ticks, step 0 sits about 29.98 up, step 18 (progress
                            // 19/37) about 22.1 up, and the last step reaches 0.
                            double progress = (double)(fallTick + 1) / (double)fallTicks;
                            Location current = impactBase.clone().add(0.0D, 30.0D * (1.0D - progress * progress), 0.0D);
                            Quaternionf fallRotation = CoastEffects.flipRotation();
                            trident.teleport(current);
                            // A one-tick interpolation smooths each per-tick teleport.
                            trident.setInterpolationDuration(1);
                            Transformation fallTransformation = new Transformation(new Vector3f(0.0F, 0.0F, 0.0F), fallRotation, new Vector3f(28.0F, 28.0F, 28.0F), new Quaternionf());
                            trident.setTransformation(fallTransformation);
                            if (tipConsumer != null) {
                                tipConsumer.accept(raiseLocation(current));
                            }

                            world.spawnParticle(Particle.DRIPPING_WATER, current, 8, 0.5D, 1.0D, 0.5D, 0.0D);
                            world.spawnParticle(Particle.BUBBLE_POP, current, 4, 0.3D, 0.5D, 0.3D, 0.02D);
                            world.spawnParticle(Particle.END_ROD, current, 2, 0.2D, 0.2D, 0.2D, 0.01D);
                            // The riptide sound plays every fourth fall tick, with pitch rising
                            // from 0.5 toward 2.0 as progress approaches 1.
                            if (fallTick % 4 == 0) {
                                world.playSound(current, Sound.ITEM_TRIDENT_RIPTIDE_1, 0.6F, 0.5F + (float)progress * 1.5F);
                            }

                            ++this.tick;
                        }
                    }
                }
            }
        }).runTaskTimer(this.plugin, 0L, 1L);
    }

    // Draws a particle line between two points; a higher intensity (0 to 1) makes it denser.
    public static void drawBeam(Location from, Location to, double intensity) {
        // Intensity is clamped to 0..1. Particles spawn in the world of 'from', and both points
        // must share a world because Location.distance rejects points in different worlds.
        double clamped = Math.max(0.0D, Math.min(1.0D, intensity));
        double distance;
        // Points closer together than 0.01 draw nothing.
        if ((distance = from.distance(to)) <= 0.01D) {
            return;
        }

        Vector direction = to.toVector().subtract(from.toVector()).normalize();
        // Higher intensity gives shorter steps, more particles per step and a tighter spread. At 0
        // the step is 0.45 with 1 particle and spread 0.025; at 0.5 it is 0.3 with 3 particles and
        // spread 0.0125; at 1 it is 0.15 with 6 particles and spread held at the 0.005 floor.
        double stepSize = 0.45D - clamped * 0.3D;
        int count = 1 + (int)Math.floor(clamped * 5.0D);
        double spread = Math.max(0.005D, 0.025D * (1.0D - clamped));

        // Sampling stops before 'to', so the last sample lies less than one step short of it.
        for(double travelled = 0.0D; travelled < distance; travelled += stepSize) {
            Location point;
            (point = from.clone().add(direction.clone().multiply(travelled))).getWorld().spawnParticle(Particle.END_ROD, point, count, spread, spread, spread, 0.0D);
            // Above intensity 0.35, a sample whose distance in tenths of a block is a multiple of
            // 6 gets one extra motionless particle; the sample at distance 0 always qualifies.
            if (clamped > 0.35D && (int)(travelled * 10.0D) % 6 == 0) {
                point.getWorld().spawnParticle(Particle.END_ROD, point, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

    }
}
