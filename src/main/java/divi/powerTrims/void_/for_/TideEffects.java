/*
 * Plays the Tide trim's water and guardian effects and puts back the blocks they changed. activate
 * snapshots every air or water block around the player before anything is placed, then hands that
 * map to a ColumnRiseTask that runs each tick. spawnGuardians, healPulse and shootBubble are
 * visual effects that read and fill the guardian lists in the shared TideUltState. restore takes
 * the player's changed blocks out of that state, restoreGradually writes them back 40 per tick,
 * and scheduleRestore then makes three sweeps that turn leftover water into air.
 */
package divi.powerTrims.void_.for_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;

public final class TideEffects {

    /**
     * Package-private so the task classes in this package that get this instance can reach the
     * plug-in and the shared state.
     */
    final JavaPlugin plugin;
    final TideUltState state;

    public TideEffects(JavaPlugin plugin, TideUltState state) {
        this.plugin = plugin;
        this.state  = state;
    }

    public final void activate(Player player, Runnable onFinish) {
        final Location centerBase = player.getLocation().clone();
        final UUID              uuid         = player.getUniqueId();

        // waterWallWidth is the wall's width (a diameter), so the ring's radius is half of it.
        final double radius = state.waterWallWidth / 2.0D;
        final int segments = state.waterWallColumns;
        final double height = state.waterWallHeight;

        // Level 0 is a full water source block.
        final BlockData waterColumn = Bukkit.createBlockData(Material.WATER, d -> {
            if(d instanceof Levelled lvl) lvl.setLevel(0);
        });

        // Snapshot nur in SÄULENZONE + Rand, nicht gesamte Spielerumgebung
        final Map<Location, BlockData> snapshot = new HashMap<>();

        // The scan covers a box around the wall. With radius 3 and height 6, checkR is 11 and
        // checkH is 9, so 23 × 23 columns from 24 below to 9 above are checked, which is 17,986
        // blocks. Only air and water are recorded, and putIfAbsent keeps the first reading of each
        // block.
        final int checkR = (int) Math.ceil(radius) + 8;
        final int checkH = (int) Math.ceil(height) + 3;
        for (int x = -checkR; x <= checkR; x++)
            for (int z = -checkR; z <= checkR; z++)
                for (int y = -24; y <= checkH; y++) {
                    Block block = centerBase.clone().add(x, y, z).getBlock();
                    if (isReplaceable(block.getType()))
                        snapshot.putIfAbsent(block.getLocation(), block.getBlockData().clone());
                }

        // The same 15 is passed for two arguments, and growTime + 10 gives 25.
        // runTaskTimer(plugin, 0, 1) starts the task at once and repeats it every tick.
        final int growTime   = 15;
        final int guardTick  = 15;
        new ColumnRiseTask(this, player, uuid, snapshot, growTime, height, segments, radius, centerBase, waterColumn, guardTick, growTime + 10, onFinish).runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Starts the task that keeps the player's guardians circling and beaming at the player, kept
     * in state.guardianFollowTasks until it ends.
     */
    public final void startGuardianFollow(Player player) {
        UUID uuid = player.getUniqueId();
        state.guardianFollowTasks.put(uuid, new GuardianFollowTask(this, uuid, player).runTaskTimer(plugin, 0L, 1L));
    }

    /**
     * Shows the Maelstrom whirlpool where the player stands; it ends by itself.
     */
    public final void showWhirlpool(Player player) {
        new WhirlpoolTask(this, player.getLocation().clone()).runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Air, cave air, void air and water are the only blocks the effects may overwrite or restore.
     * activate, replaceWater and restoreGradually all use this check.
     */
    static boolean isReplaceable(Material m) {
        return m == Material.AIR || m == Material.CAVE_AIR
                || m == Material.VOID_AIR || m == Material.WATER;
    }

    // ── Tide Healing Guardians ────────────────────────────────────────────────

    void spawnGuardians(Player player) {
        // guardianCount guardians sit evenly on a circle of radius guardianRadius at height offset
        // guardianHeightOffset; four guardians end up 90 degrees apart. If guardianCount is zero,
        // an empty list is stored.
        UUID uuid = player.getUniqueId();
        List<Guardian> list = new ArrayList<>();
        Location center = player.getLocation();
        World world = center.getWorld();

        for (int i = 0; i < state.guardianCount; i++) {
            double angle = 2 * Math.PI * i / state.guardianCount;
            double x = Math.cos(angle) * state.guardianRadius;
            double z = Math.sin(angle) * state.guardianRadius;
            Location pos = center.clone().add(x, state.guardianHeightOffset, z);

            // The consumer sets up the guardian before it joins the world, so it never appears
            // with AI, gravity or collision turned on.
            Guardian g = world.spawn(pos, Guardian.class, e -> {
                e.setAI(false);
                e.setInvulnerable(true);
                e.setCollidable(false);
                e.setGravity(false);
                e.setSilent(true);
                e.setRemoveWhenFarAway(false);
                e.setCustomNameVisible(false);
            });
            // Each guardian is tagged with this metadata key, owned by this plug-in.
            g.setMetadata("tideHealingGuardian", new FixedMetadataValue(plugin, true));

            // Spawn-VFX
            world.spawnParticle(Particle.DUST_COLOR_TRANSITION, pos, 10, 0.3, 0.3, 0.3, 0,
                    new Particle.DustTransition(Color.AQUA, Color.TEAL, 1.5f));

            list.add(g);
        }
        // Stores the guardians under the player's UUID. healPulse reads this same list.
        state.guardians.put(uuid, list);
    }

    /**
     * Moves a spinning glass block from `from` toward `to` and then plays a splash burst at `to`.
     * onArrive may be null, and it still runs if the display disappears before it arrives.
     */
    public final void shootBubble(Location from, Location to, Runnable onArrive) {
        World world = from.getWorld();
        final BlockDisplay display = world.spawn(from, BlockDisplay.class, d -> {
            d.setBlock(Material.LIGHT_BLUE_STAINED_GLASS.createBlockData());
            d.setInterpolationDuration(0);
            Transformation t = d.getTransformation();
            t.getScale().set(0.85f);
            d.setTransformation(t);
        });

        // dist is read before normalize(), which changes dir in place and would make the length 1.
        final Vector dir   = to.toVector().subtract(from.toVector());
        final double dist  = dir.length();
        dir.normalize();
        // This sets one step per 1.5 blocks, with at least 5 steps. A distance of 12 gives 8
        // steps, and a distance of 3 gives 2, which rounds up to 5.
        final int bubbleSteps = Math.max(5, (int)(dist / 1.5));

        new BukkitRunnable() {
            private int step = 0;
            @Override
            public void run() {
                // The burst always happens at `to`, not at the last position. The last position is
                // at (steps−1)/steps of the way, so it never quite reaches `to`.
                if (step >= bubbleSteps || !display.isValid()) {
                    if (display.isValid()) display.remove();
                    Location arrive = to;
                    arrive.getWorld().spawnParticle(Particle.SPLASH, arrive, 100, 2.0, 1.0, 2.0, 0.3);
                    arrive.getWorld().spawnParticle(Particle.BUBBLE_POP, arrive, 40, 1.5, 1.0, 1.5, 0.1);
                    // 24 dust points spaced 15 degrees apart form a ring of radius 2, drawn 0.2
                    // above the arrival point.
                    for (int i = 0; i < 24; i++) {
                        double a = Math.toRadians(i * 15);
                        double rx = Math.cos(a) * 2.0, rz = Math.sin(a) * 2.0;
                        arrive.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION,
                                arrive.clone().add(rx, 0.2, rz), 2, 0.1, 0.1, 0.1, 0,
                                new Particle.DustTransition(Color.fromRGB(0, 80, 120), Color.AQUA, 2f));
                    }
                    arrive.getWorld().playSound(arrive, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.6f);
                    arrive.getWorld().playSound(arrive, Sound.BLOCK_CONDUIT_DEACTIVATE, 1.0f, 1.2f);
                    arrive.getWorld().playSound(arrive, Sound.ENTITY_GENERIC_SPLASH, 1.5f, 0.8f);
                    if (onArrive != null) onArrive.run();
                    cancel();
                    return;
                }

                double t = (double) step / bubbleSteps;
                // dir is cloned because multiply changes the vector it is called on, which would
                // move every later step.
                Location pos = from.clone().add(dir.clone().multiply(dist * t));
                display.teleport(pos);

                Transformation tr = display.getTransformation();
                float spin = (float)(step * 0.35);
                Quaternionf spinQ = new Quaternionf()
                        .rotateY(spin)
                        .rotateZ((float)(step * 0.2));
                // The translation and scale are kept. Only the left rotation changes each tick,
                // about Y by 0.35 and about Z by 0.2 rad per step.
                Transformation newTr = new Transformation(
                        tr.getTranslation(), spinQ,
                        tr.getScale(), new Quaternionf()
                );
                display.setTransformation(newTr);

                world.spawnParticle(Particle.SPLASH, pos, 8, 0.18, 0.18, 0.18, 0.08);
                world.spawnParticle(Particle.FALLING_WATER,  pos, 6, 0.16, 0.16, 0.16, 0);
                world.spawnParticle(Particle.BUBBLE_POP,    pos, 4, 0.12, 0.12, 0.12, 0.02);
                world.spawnParticle(Particle.DUST_COLOR_TRANSITION, pos, 2, 0.05, 0.05, 0.05, 0,
                        new Particle.DustTransition(Color.fromRGB(40, 140, 210), Color.AQUA, 1.25f));

                step++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    // ── Heal-Pulse ────────────────────────────────────────────────────────────

    public final void healPulse(Player player) {
        // Only visuals and sounds happen here. The guardian list is read once, so guardians
        // spawned after this call get no hearts.
        Location pos = player.getLocation().clone().add(0, 1.0, 0);
        World world = pos.getWorld();
        List<Guardian> list = state.guardians.get(player.getUniqueId());
        if (list != null) {
            for (Guardian g : list) {
                if (g.isValid()) {
                    g.setGlowing(true);
                    // 1 Sekunde Glow (20 Ticks)
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (g.isValid()) g.setGlowing(false);
                    }, 20L);
                }
            }
        }
        new BukkitRunnable() {
            private int tick = 0;
            @Override
            public void run() {
                // 12 ticks of hearts. They follow the player's current position each tick, while
                // the sounds play once at the starting position.
                if (tick >= 12) { cancel(); return; }
                // Herz-Partikel am Spieler
                Location heart = player.getLocation().add(0, 1.2, 0);
                world.spawnParticle(Particle.HEART, heart, 10, 0.8, 0.5, 0.8, 0);

                // Herz-Partikel an den Guardians
                if(list != null) {
                    for (Guardian g : list) {
                        if (!g.isValid()) continue;
                        Location l = g.getLocation().add(0, 0.5, 0);
                        world.spawnParticle(Particle.HEART, l, 6, 0.4, 0.4, 0.4, 0);
                    }
                }
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        world.playSound(pos, Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.2f);
        world.playSound(pos, Sound.ENTITY_GENERIC_SPLASH, 0.8f, 1.5f);
    }

    // ── Revert ───────────────────────────────────────────────────────────────

    public final void restore(UUID uuid) {
        // Removing the entry first means a second call finds nothing and returns without restoring
        // again.
        Map<Location, BlockData> stored = state.changedBlocks.remove(uuid);
        if (stored == null || stored.isEmpty()) return;

        restoreGradually(stored);
    }

    /**
     * Writes waterData only over air or water. computeIfAbsent keeps the block's first original,
     * so writing the same block again cannot replace that original with water. The false turns off
     * physics, so the placed water does not flow.
     */
    void replaceWater(Location loc, BlockData waterData, Map<Location, BlockData> snapshot) {
        Block block = loc.getBlock();
        if (!isReplaceable(block.getType())) return;
        snapshot.computeIfAbsent(block.getLocation(), l -> block.getBlockData().clone());
        block.setBlockData(waterData, false);
    }

    void restoreGradually(Map<Location, BlockData> data) {
        // Both the map and the entry list are copied, so changes to the caller's map after this
        // call do not affect the restore or the later sweeps.
        final Map<Location, BlockData> finalData = new HashMap<>(data);
        final Iterator<Map.Entry<Location, BlockData>> it = new ArrayList<>(data.entrySet()).iterator();

        new BukkitRunnable() {
            @Override
            public void run() {
                int count = 0;
                // At most 40 entries are handled per tick. For example, 1,000 entries take 25
                // ticks.
                while (count < 40 && it.hasNext()) {
                    var entry = it.next();
                    Location loc = entry.getKey();
                    // Entries without a world, and blocks no longer air or water (placed since the
                    // scan), are skipped but still count toward the per-tick limit.
                    if (loc.getWorld() == null || !isReplaceable(loc.getBlock().getType())) { count++; continue; }

                    Block block = loc.getBlock();
                    // Physics is off here as well, so restored water does not spread while other
                    // entries are still being processed.
                    block.setBlockData(entry.getValue(), false);
                    loc.getWorld().spawnParticle(Particle.SPLASH,
                            loc.clone().add(0.5, 0.5, 0.5), 2, 0.1, 0.1, 0.1, 0.01);
                    count++;
                }
                if (!it.hasNext()) {
                    cancel();
                    // The sweeps start only after every entry has been visited.
                    scheduleRestore(finalData, 3);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Each attempt waits 4 ticks and then schedules the next one with one fewer attempt. Starting
     * from 3, the sweeps run 4, 8 and 12 ticks after the restore; at 0 it stops.
     */
    void scheduleRestore(Map<Location, BlockData> data, int attempts) {
        if (attempts <= 0) return;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!data.isEmpty()) {
                Integer minX = null, maxX = null, minY = null, maxY = null, minZ = null, maxZ = null;
                World world = null;
                // The world comes from whichever key is seen first, and the box is the smallest
                // one that holds all the keys.
                for (Location loc : data.keySet()) {
                    if (world == null) world = loc.getWorld();
                    int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
                    if (minX == null || x < minX) minX = x;
                    if (maxX == null || x > maxX) maxX = x;
                    if (minY == null || y < minY) minY = y;
                    if (maxY == null || y > maxY) maxY = y;
                    if (minZ == null || z < minZ) minZ = z;
                    if (maxZ == null || z > maxZ) maxZ = z;
                }

                if (world != null) {
                    // The box is widened by 2 on every side. For keys with x from 10 to 20, x runs
                    // from 8 to 22.
                    for (int x = minX - 2; x <= maxX + 2; x++)
                        for (int y = minY - 2; y <= maxY + 2; y++)
                            for (int z = minZ - 2; z <= maxZ + 2; z++) {
                                // This key matches snapshot keys because both have whole-block
                                // coordinates and zero yaw and pitch.
                                Location key = new Location(world, x, y, z);
                                BlockData d = data.get(key);
                                boolean isOurWater = d != null && d.getMaterial() == Material.WATER;
                                // Water whose saved original was water is left alone. Any other
                                // water in the box becomes air, with physics off.
                                if (!isOurWater) {
                                    Block blk = world.getBlockAt(x, y, z);
                                    if (blk.getType() == Material.WATER) blk.setType(Material.AIR, false);
                                }
                            }
                }
            }

            scheduleRestore(data, attempts - 1);
        }, 4L);
    }
}
