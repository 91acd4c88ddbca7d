/*
 * Plays a leaf-gathering animation and then hands the player to the handler. Leaf block displays
 * spawn at random points on a sphere around the player, and a repeating task pulls them inward in
 * a fading spiral for twenty ticks. The player's UUID sits in the shared activating set during the
 * animation. The handler is called only if that UUID is still there when the animation ends, so
 * removing it elsewhere stops the handoff.
 */
package divi.powerTrims.void_.int_;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

/**
 * Plays the activation animation and then passes the player to the handler. All sizes and counts
 * come from the WildUltState holder.
 */
public final class WildActivation {
    private final JavaPlugin plugin;
    final WildListener handler;
    private final NamespacedKey key;
    final WildUltState config;
    private final Random random = new Random();

    public WildActivation(JavaPlugin plugin, WildListener handler, WildUltState config, NamespacedKey key) {
        this.plugin = plugin;
        this.handler = handler;
        this.config = config;
        this.key = key;
    }


    public final void activate(Player player) {
        UUID uuid = player.getUniqueId();

        // The finishing step checks this membership and removes the UUID only just before calling
        // startForm.
        config.activating.add(uuid);


        World world = player.getWorld();
        // This point is one block above the feet. The sphere and the final particle bursts centre
        // on it, and it stays fixed even if the player moves.
        Location playerLoc = player.getLocation().add(0, 1, 0);


        List<BlockDisplay> activationBlocks = new ArrayList<>();
        double radius = config.activationAnimationRadius;

        for (int i = 0; i < config.activationBlockCount; i++) {
            // Random point on a sphere around the player
            double theta = random.nextDouble() * 2 * Math.PI;
            // Theta turns around the vertical axis and phi runs from top to bottom. For example,
            // radius 3, theta 0 and phi π/2 give (3, 0, 0), a block level with the centre and
            // three blocks along x.
            double phi = random.nextDouble() * Math.PI;

            double x = radius * Math.sin(phi) * Math.cos(theta);
            double y = radius * Math.cos(phi);
            double z = radius * Math.sin(phi) * Math.sin(theta);

            Location blockLoc = playerLoc.clone().add(x, y, z);
            // The consumer sets the block and scale before the entity is added to the world.
            BlockDisplay blockDisplay = world.spawn(blockLoc, BlockDisplay.class, display -> {
                display.setBlock(Material.JUNGLE_LEAVES.createBlockData());

                Transformation transformation = display.getTransformation();
                transformation.getScale().set((float) config.activationBlockScale);
                display.setTransformation(transformation);
            });

            activationBlocks.add(blockDisplay);
        }

        world.playSound(playerLoc, Sound.BLOCK_AZALEA_LEAVES_BREAK, 2.0f, 0.8f);
        world.playSound(playerLoc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.5f, 1.2f);


        // A delay of 0 and a period of 1 make this run every tick, starting now. That gives twenty
        // animation runs plus the finishing one.
        new BukkitRunnable() {
            int ticks = 0;
            // Steps by π/4 each tick, so the spiral makes a full turn every eight ticks.
            double angle = 0;

            @Override
            public void run() {
                // Ticks 0 to 19 animate, and the call that sees 20 finishes. Going offline also
                // ends the run and removes the blocks, but only an online player still activating
                // (not dead, armor still on) reaches the handler.
                if (!player.isOnline() || ticks >= 20) {

                    for (BlockDisplay block : activationBlocks) {
                        // Blocks already removed are skipped, so each valid block gets exactly one
                        // burst.
                        if (block.isValid()) {
                            world.spawnParticle(Particle.COMPOSTER, block.getLocation(), 8, 0.1, 0.1, 0.1, 0.05);
                            block.remove();
                        }
                    }


                    if (player.isOnline() && config.activating.contains(uuid)) {
                        Location loc = player.getLocation();
                        world.playSound(loc, Sound.ENTITY_WARDEN_HEARTBEAT, 2.0f, 0.8f);
                        world.playSound(loc, Sound.BLOCK_MOSS_BREAK, 2.0f, 0.6f);
                        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1.0f);


                        world.spawnParticle(Particle.HAPPY_VILLAGER, playerLoc, 100, 2, 2, 2, 0.2);
                        world.spawnParticle(Particle.COMPOSTER, playerLoc, 80, 1.5, 1.5, 1.5, 0.15);
                        world.spawnParticle(Particle.ENCHANT, playerLoc, 50, 1, 1, 1, 0.5);

                        // The UUID is removed before startForm, so the handler no longer sees the
                        // player as activating.
                        config.activating.remove(uuid);

                        handler.startForm(player);
                    }


                    cancel();
                    return;
                }

                // Progress runs from 0.0 at tick 0 to 0.95 at tick 19.
                double progress = ticks / 20.0;

                Location targetLoc = player.getLocation().add(0, 1, 0);
                angle += Math.PI / 4;

                for (int i = 0; i < activationBlocks.size(); i++) {
                    BlockDisplay block = activationBlocks.get(i);
                    if (!block.isValid()) continue;

                    Location currentLoc = block.getLocation();
                    Vector toPlayer = targetLoc.toVector().subtract(currentLoc.toVector());
                    double distToPlayer = toPlayer.length();

                    // A block within 0.3 of the target stops moving and shrinking and only
                    // sparkles.
                    if (distToPlayer < 0.3) {

                        world.spawnParticle(Particle.COMPOSTER, currentLoc, 3, 0.1, 0.1, 0.1, 0.02);
                    } else {

                        // Pull toward the player, speeding up while the spiral offset shrinks
                        Vector movement = toPlayer.normalize().multiply(0.15 + progress * 0.25);


                        // At tick 10 (progress 0.5), the pull is 0.15 + 0.125 = 0.275 blocks per
                        // tick and the spiral offset is 0.05.
                        double spiralIntensity = 0.1 * (1.0 - progress);
                        // Each block's phase is shifted by an equal share of a circle. With four
                        // blocks the offsets are 0, π/2, π and 3π/2.
                        double spiralAngle = angle + (i * Math.PI * 2 / activationBlocks.size());

                        // The vertical part uses half the angle at half strength, so blocks bob
                        // gently instead of circling vertically.
                        movement.add(new Vector(
                                Math.cos(spiralAngle) * spiralIntensity,
                                Math.sin(spiralAngle * 0.5) * spiralIntensity * 0.5,
                                Math.sin(spiralAngle) * spiralIntensity
                        ));

                        currentLoc.add(movement);
                        block.teleport(currentLoc);


                        Transformation transformation = block.getTransformation();
                        // Scale falls linearly toward half. At tick 10 it is 0.75 times the
                        // configured scale.
                        float scale = (float) (config.activationBlockScale * (1.0 - progress * 0.5));
                        transformation.getScale().set(scale);
                        block.setTransformation(transformation);
                    }
                }


                if (ticks % 4 == 0) {
                    world.spawnParticle(Particle.COMPOSTER, targetLoc, 3, 0.5, 0.5, 0.5, 0.02);
                }

                if (ticks % 5 == 0) {
                    // Plays on ticks 0, 5, 10 and 15, with pitch rising from 1.0 to 1.375 as
                    // progress grows.
                    world.playSound(targetLoc, Sound.BLOCK_AZALEA_LEAVES_HIT, 1.0f, 1.0f + (float) progress * 0.5f);
                }

                // The counter is incremented last, so the first run animates with tick 0 and the
                // run that sees 20 finishes.
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
}
