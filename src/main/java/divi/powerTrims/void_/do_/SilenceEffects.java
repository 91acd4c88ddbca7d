/*
 * Runs the timed effects of the ultimate for one caster. castingPhase starts a CastingPhaseTask,
 * and when that task ends it calls playAnimation. spreadSculk starts a SculkSpreadTask, and
 * restoreBlocks undoes the blocks that task changed. The effects share state through data: the
 * casting set gates both tasks, changedBlocks links the spread to restoreBlocks, and tornadoTasks
 * holds the running tornado timer. When the tornado finishes, it hands control back through
 * listener.endUltimate.
 */
package divi.powerTrims.void_.do_;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

/**
 * Plays the sculk tornado around one player and puts back blocks saved in data.changedBlocks. All
 * timers run on the main server thread at one run per tick.
 */
public final class SilenceEffects {
    final JavaPlugin plugin;
    final SilenceListener listener;
    final SilenceUltState data;
    /**
     * Shared by this class and the task classes for lightning offsets, magma chance, magma
     * lifetime and trail jitter.
     */
    final Random random = new Random();

    public SilenceEffects(PowerTrimss plugin, SilenceListener listener, SilenceUltState data) {
        this.plugin = plugin;
        this.listener = listener;
        this.data = data;
    }

    /**
     * Starts the casting phase (lightning and pull, then the tornado); it runs while the player
     * is in data.casting, at most 100 ticks.
     */
    public final void castingPhase(Player player) {
        new CastingPhaseTask(this, player, player.getWorld()).runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Builds a fixed set of sculk display blocks shaped as head, skirt and body, then starts one
     * timer, kept in data.tornadoTasks under the player's id. Each tick the timer eases the shape
     * toward the player while growing it, spawns a shrinking ring of sculk-vein blocks that fly
     * into the player's eyes, and shows a percent title. After durationTicks runs it removes every
     * display it spawned.
     */
    public final void playAnimation(Player player) {
        // --- НАСТРОЙКИ (можно менять) ---
        int swirlThickness = 14; // Плотность "нити торнадо" (больше - плотнее)
        // --- Конец настроек ---

        final UUID playerId = player.getUniqueId();
        // Ticks at 20 per second, so data.durationSeconds = 5 gives 100 ticks of animation.
        final int durationTicks = data.durationSeconds * 20;
        // Grows as trail blocks spawn and shrinks in the removeIf pass when they become invalid or
        // reach the player.
        final List<BlockDisplay> trailDisplays = new ArrayList<>();

        // --- ЭТАП 1: Генерируем "Нить Торнадо" ---
        final List<BlockDisplay> ringDisplays = new ArrayList<>();
        // Index i here matches index i in ringDisplays; the animation loop reads both lists by the
        // same index.
        final List<Vector> offsets = new ArrayList<>();
        final float startHeight = 0.2f;
        final float endHeight = 1.4f;
        final float bottomBandHeight = 0.3f;
        final float topBandHeight = 0.4f;
        final float bodyEndHeight = 1.2f;
        final float bottomRadius = 0.6f;
        final float topRadius = 0.85f;
        final float headHeight = 2.1f;
        final float headRadius = 0.7f;

        // 1. Голова
        for (int i = 0; i < swirlThickness; i++) {
            // The head is a sphere of 14 angles by 7 latitudes, which gives 98 points. The
            // latitude phi runs from -π/2 upward in steps of π/7 and stops short of the top pole.
            double angle = (2 * Math.PI * i) / swirlThickness;
            for (int j = 0; j < swirlThickness / 2; j++) {
                double phi = (Math.PI * j) / (swirlThickness / 2.0) - Math.PI / 2;
                double x = headRadius * Math.cos(phi) * Math.cos(angle);
                double z = headRadius * Math.cos(phi) * Math.sin(angle);
                double ySphere = headRadius * Math.sin(phi);
                offsets.add(new Vector(x, ySphere + headHeight, z));
            }
        }

        // 2. Нижняя юбка
        for (float y = startHeight; y < endHeight; y += bottomBandHeight) {
            for (int i = 0; i < swirlThickness; i++) {
                double angle = (2 * Math.PI * i) / swirlThickness;
                double x = bottomRadius * Math.cos(angle);
                double z = bottomRadius * Math.sin(angle);
                offsets.add(new Vector(x, y, z));
            }
        }

        // 3. Основное тело
        for (float y = topBandHeight; y < bodyEndHeight; y += topBandHeight) {
            // Each height gets 7 angles, and each angle adds a point on two small loops centred at
            // x = +0.85 and x = -0.85. That gives 14 points per height in a figure shaped like two
            // side lobes.
            for (int i = 0; i < swirlThickness / 2; i++) {
                double angle = (2 * Math.PI * i) / (swirlThickness / 2.0);
                double modulatedRadius = topRadius + 0.25f * Math.cos(angle);
                offsets.add(new Vector(modulatedRadius, y, 0.25f * Math.sin(angle)));
                offsets.add(new Vector(-modulatedRadius, y, 0.25f * Math.sin(angle)));
            }
        }

        // Блоки нити появляются на утроенном расстоянии и почти невидимыми
        for (Vector offset : offsets) {
            // Spawned at three times the final offset so that, with swirlScale starting at 0, the
            // blocks visibly fly inward.
            Location spawnLoc = player.getLocation().clone().add(offset.clone().multiply(3.0));
            ringDisplays.add(player.getWorld().spawn(spawnLoc, BlockDisplay.class, d -> {
                d.setBlock(Material.SCULK.createBlockData());
                Transformation t = d.getTransformation();
                t.getScale().set(0.01f);
                d.setTransformation(t);
            }));
        }

        // --- ЭТАП 2: ЕДИНЫЙ ТАЙМЕР АНИМАЦИИ ---
        data.tornadoTasks.put(playerId, new BukkitRunnable() {
            private int ticks = 0;
            private double phase = 0;
            // Starting distance of the trail ring from the player; it shrinks linearly toward 0 as
            // progress rises.
            private double radius = 12.0;

            @Override
            public void run() {
                // On logout all displays are still removed, but listener.endUltimate runs only for
                // a player who is online.
                if (!player.isOnline() || ticks >= durationTicks) {
                    if (player.isOnline()) {
                        listener.endUltimate(player);
                    }
                    trailDisplays.forEach(BlockDisplay::remove);
                    ringDisplays.forEach(BlockDisplay::remove);
                    data.tornadoTasks.remove(playerId);
                    this.cancel();
                    return;
                }

                Location playerLoc = player.getLocation();
                World world = playerLoc.getWorld();
                // Runs from 0 on the first tick to just under 1 on the last, for example 99/100
                // when durationTicks is 100.
                double progress = (double) ticks / durationTicks;

                if (ticks % 4 == 0) {
                    pullNearbyPlayers(player);
                }

                // sin(progress·π/2) rises from 0, to about 0.71 at halfway, to nearly 1 at the
                // end. The shape therefore grows from a point to full size while the block scale
                // rises to 0.4.
                double swirlScale = Math.sin(progress * Math.PI / 2);
                for (int i = 0; i < ringDisplays.size(); i++) {
                    BlockDisplay bd = ringDisplays.get(i);
                    if (!bd.isValid()) continue;
                    Vector offset = offsets.get(i).clone().multiply(swirlScale);
                    Location targetLocation = player.getLocation().clone().add(offset);
                    Vector direction = targetLocation.toVector().subtract(bd.getLocation().toVector());
                    // Each tick covers 15% of the remaining gap, so the blocks ease in and trail
                    // behind a moving player instead of snapping to place.
                    direction.multiply(0.15);
                    bd.teleport(bd.getLocation().add(direction));
                    Transformation t = bd.getTransformation();
                    t.getScale().set((float)(0.4f * swirlScale));
                    bd.setTransformation(t);
                }
                // Rotates the trail spawn ring by π/12 per tick, one full turn every 24 ticks.
                phase += Math.PI / 12;

                double unifiedRadius = radius * (1.0 - progress);
                // Spawns 10 blocks every second tick, and stops 10 ticks before the end so the
                // last blocks can reach the player before cleanup.
                if (ticks % 2 == 0 && ticks < durationTicks - 10) {
                    for (int i = 0; i < 10; i++) {
                        // Ten evenly spaced angles plus the phase, each shifted by up to ±0.5
                        // radian of jitter.
                        double angle = (i * (2 * Math.PI / 10)) + phase + (random.nextDouble() - 0.5);
                        double x = Math.cos(angle) * unifiedRadius;
                        double z = Math.sin(angle) * unifiedRadius;
                        double y = (random.nextDouble() - 0.5) * 4.0;

                        Location spawnLoc = playerLoc.clone().add(x, y, z);

                        BlockDisplay trailBd = world.spawn(spawnLoc, BlockDisplay.class, d -> {
                            d.setBlock(Material.SCULK_VEIN.createBlockData());
                            Transformation t = d.getTransformation();
                            t.getScale().set(0.1f + (float) random.nextDouble() * 0.2f);
                            d.setTransformation(t);
                        });
                        trailDisplays.add(trailBd);
                    }
                }

                trailDisplays.removeIf(bd -> {
                    if (!bd.isValid()) return true;
                    Vector toPlayer = player.getEyeLocation().toVector().subtract(bd.getLocation().toVector());
                    // Speed rises from 0.4 blocks per tick at the start to almost 1.6 at the end,
                    // matching the shrinking spawn radius.
                    Vector newVel = toPlayer.normalize().multiply(0.4 + progress * 1.2);
                    bd.teleport(bd.getLocation().add(newVel));
                    // A squared distance of 1.5 means within about 1.22 blocks of the eyes. The
                    // block is then removed and dropped from the list.
                    if (bd.getLocation().distanceSquared(player.getEyeLocation()) < 1.5) {
                        world.spawnParticle(Particle.SCULK_SOUL, bd.getLocation(), 1, 0, 0, 0, 0);
                        bd.remove();
                        return true;
                    }
                    return false;
                });

                if (ticks % 12 == 0) {
                    // Every 12 ticks, the heartbeat pitch climbs from 0.5 toward 2.0 as progress
                    // rises.
                    world.playSound(playerLoc, Sound.ENTITY_WARDEN_HEARTBEAT, 2.0f, 0.5f + (float) progress * 1.5f);
                }
                // A 2-tick title with no fade, resent every tick so the percentage stays on screen
                // and updates.
                player.sendTitle("", ChatColor.DARK_AQUA + "" + (int) (progress * 100) + "%", 0, 2, 0);
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L));
    }
    /**
     * Turns every non-spectator player in a 30-block box around the participant to face the
     * participant's eyes, keeping their position, and gives them 40 ticks of Darkness. Callers run
     * it every 4 ticks, so the Darkness is refreshed before it runs out.
     */
    static void pullNearbyPlayers(Player participant) {
        Location center = participant.getEyeLocation();
        for (Entity e : participant.getWorld().getNearbyEntities(center, 30, 30, 30)) {
            if (!(e instanceof Player p) || p.equals(participant) || p.getGameMode() == GameMode.SPECTATOR) continue;
            Vector dir = center.toVector().subtract(p.getEyeLocation().toVector()).normalize();
            p.teleport(p.getLocation().setDirection(dir));
            p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 40, 0, true, false));
        }
    }



    /**
     * Starts the sculk spread around the player, saving the blocks it changes in
     * data.changedBlocks.
     */
    public final void spreadSculk(Player player) {
        new SculkSpreadTask(this, player.getUniqueId(), player).runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Puts back the blocks the caster's spread changed. Blocks in unloaded worlds are dropped
     * without being restored.
     */
    public final void restoreBlocks(UUID caster) {
        // Removing the map before restoring means a repeated call finds nothing, and later spread
        // runs for this caster no longer record changes.
        Map<Location, BlockData> blocks = data.changedBlocks.remove(caster);
        if (blocks == null) return;
        for (var entry : blocks.entrySet()) {
            if (entry.getKey().isWorldLoaded()) {
                entry.getKey().getBlock().setBlockData(entry.getValue());
                // The particle is placed at the block's top-centre, offset 0.5 and 1.1 from its
                // corner.
                entry.getKey().getWorld().spawnParticle(Particle.SCULK_SOUL, entry.getKey().clone().add(0.5, 1.1, 0.5), 1);
            }
        }
    }
}
