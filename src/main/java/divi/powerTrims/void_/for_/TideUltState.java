/*
 * Holds the tide ult's tuning values, read from the plugin config, together with per-player
 * runtime state keyed by player UUID. The constructor calls load, which reads each value under
 * "tide.ult" with a built-in default and clamps the water wall sizes to minimums. All per-player
 * collections are concurrent maps or sets. clearPlayer drops a player's entries from each of them,
 * cancels that player's scheduled tasks, removes their live guardians and writes back the block
 * data saved during the ult.
 */
package divi.powerTrims.void_.for_;

import divi.powerTrims.case_.TrimConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Guardian;
import org.bukkit.scheduler.BukkitTask;

public class TideUltState {
    /**
     * Length of the ult in seconds, 20 unless configured.
     */
    public long durationSeconds;
    public double scaleMultiplier;
    public double maxHealth;
    public double chargePerHitTaken;
    public double chargePerHitDealt;
    /**
     * Upper bound for the values kept in charges; hits taken and dealt add chargePerHitTaken and
     * chargePerHitDealt, 5 and 10 by default.
     */
    public double maxCharge;
    public int guardianCount;
    public double guardianRadius;
    public double guardianHeightOffset;
    public double guardianHealPerTick;
    public int guardianHealIntervalTicks;
    /**
     * The three water wall fields hold the clamped values computed in load, not the raw config
     * entries.
     */
    public double waterWallWidth;
    public double waterWallHeight;
    public int waterWallColumns;
    public double vortexRadius;
    public double vortexPullStrength;
    public int vortexDurationTicks;
    public double vortexDamage;
    public int vortexSlownessTicks;
    public int vortexCooldownTicks;
    public double depthChargeRange;
    public double depthChargeDamage;
    public double depthChargeRadius;
    public int depthChargeFatigueTicks;
    public int depthChargeCooldownTicks;
    public double blessingRadius;
    public double blessingSelfHeal;
    public int blessingRegenTicks;
    public int blessingWeaknessTicks;
    public int blessingCooldownTicks;
    private double activationAnimationRadius;
    private int activationBlockCount;
    /**
     * Current ult charge per player; entries are dropped by clearPlayer.
     */
    public final Map<UUID, Double> charges = new ConcurrentHashMap<>();
    /**
     * activeUlts and activating are separate sets, and clearPlayer removes a player from both.
     */
    public final Set<UUID> activeUlts = ConcurrentHashMap.newKeySet();
    public final Set<UUID> activating = ConcurrentHashMap.newKeySet();
    /**
     * Health and location captured when a player's ult starts, kept per player until clearPlayer.
     */
    public final Map<UUID, Double> healthAtActivation = new ConcurrentHashMap<>();
    public final Map<UUID, Location> locationAtActivation = new ConcurrentHashMap<>();
    /**
     * Per-player values for the three ability cooldowns; clearPlayer discards them, so a cleared
     * player has no cooldown entry.
     */
    public final Map<UUID, Long> vortexCooldowns = new ConcurrentHashMap<>();
    public final Map<UUID, Long> depthChargeCooldowns = new ConcurrentHashMap<>();
    public final Map<UUID, Long> blessingCooldowns = new ConcurrentHashMap<>();
    /**
     * At most one task per player is held in each task map; clearPlayer removes and cancels it.
     */
    public final Map<UUID, BukkitTask> buffTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> healTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> vortexTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> endTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> guardianFollowTasks = new ConcurrentHashMap<>();
    public final Map<UUID, List<Guardian>> guardians = new ConcurrentHashMap<>();
    /**
     * Original block data keyed by the location it was taken from, so clearPlayer can put each
     * block back.
     */
    public final Map<UUID, Map<Location, BlockData>> changedBlocks = new ConcurrentHashMap<>();

    /**
     * Loads straight away, so every tuning field is set before the object is used.
     */
    public TideUltState(TrimConfig settings) {
        this.load(settings);
    }

    /**
     * Only the tuning fields are rewritten, so calling this again to reload leaves the runtime
     * maps and sets untouched.
     */
    public final void load(TrimConfig settings) {
        FileConfiguration config = settings.config;
        this.durationSeconds = config.getLong("tide.ult.duration_seconds", 20L);
        this.scaleMultiplier = config.getDouble("tide.ult.scale_multiplier", 1.15D);
        this.maxHealth = config.getDouble("tide.ult.max_health", 30.0D);
        this.chargePerHitTaken = config.getDouble("tide.ult.charge_per_hit_taken", 5.0D);
        this.chargePerHitDealt = config.getDouble("tide.ult.charge_per_hit_dealt", 10.0D);
        this.maxCharge = config.getDouble("tide.ult.max_charge", 100.0D);
        this.guardianCount = config.getInt("tide.ult.guardian.count", 4);
        this.guardianRadius = config.getDouble("tide.ult.guardian.radius", 4.0D);
        this.guardianHeightOffset = config.getDouble("tide.ult.guardian.height_offset", 3.0D);
        this.guardianHealPerTick = config.getDouble("tide.ult.guardian.heal_per_tick", 1.0D);
        this.guardianHealIntervalTicks = config.getInt("tide.ult.guardian.heal_interval_ticks", 20);

        // The wall size is derived from the configured values, with enforced minimums.
        double wallRadius = config.getDouble("tide.ult.water_wall.radius", 6.0D);
        double wallHeight = config.getDouble("tide.ult.water_wall.height", 2.0D);
        int columnCount = config.getInt("tide.ult.water_wall.column_count", 36);
        // Width is twice the radius but never below 12: radius 6 gives 12, radius 8 gives 16,
        // radius 3 still gives 12.
        this.waterWallWidth = Math.max(12.0D, wallRadius * 2.0D);
        // With the default height of 2 the minimum wins, giving 10; only values above 10 pass
        // through.
        this.waterWallHeight = Math.max(10.0D, wallHeight);
        // The shift doubles the column count, with 72 as the floor: the default 36 gives 72, while
        // 50 gives 100.
        this.waterWallColumns = Math.max(72, columnCount << 1);
        this.vortexRadius = config.getDouble("tide.ult.vortex.radius", 8.0D);
        this.vortexPullStrength = config.getDouble("tide.ult.vortex.pull_strength", 0.3D);
        this.vortexDurationTicks = config.getInt("tide.ult.vortex.duration_ticks", 40);
        this.vortexDamage = config.getDouble("tide.ult.vortex.damage", 4.0D);
        this.vortexSlownessTicks = config.getInt("tide.ult.vortex.slowness_ticks", 60);
        this.vortexCooldownTicks = config.getInt("tide.ult.vortex.cooldown_ticks", 160);
        this.depthChargeRange = config.getDouble("tide.ult.depth_charge.range", 15.0D);
        this.depthChargeDamage = config.getDouble("tide.ult.depth_charge.damage", 8.0D);
        this.depthChargeRadius = config.getDouble("tide.ult.depth_charge.radius", 3.5D);
        this.depthChargeFatigueTicks = config.getInt("tide.ult.depth_charge.fatigue_ticks", 80);
        this.depthChargeCooldownTicks = config.getInt("tide.ult.depth_charge.cooldown_ticks", 120);
        this.blessingRadius = config.getDouble("tide.ult.blessing.radius", 8.0D);
        this.blessingSelfHeal = config.getDouble("tide.ult.blessing.self_heal", 8.0D);
        this.blessingRegenTicks = config.getInt("tide.ult.blessing.regen_ticks", 100);
        this.blessingWeaknessTicks = config.getInt("tide.ult.blessing.weakness_ticks", 60);
        this.blessingCooldownTicks = config.getInt("tide.ult.blessing.cooldown_ticks", 240);
        this.activationAnimationRadius = config.getDouble("tide.ult.activation_animation_radius", 6.0D);
        this.activationBlockCount = config.getInt("tide.ult.activation_block_count", 36);
    }

    /**
     * Safe for a player with no state: each remove returns null and every null result is skipped.
     * Tasks are cancelled before guardians are removed and blocks restored, so none is scheduled
     * to run again afterwards.
     */
    public final void clearPlayer(UUID playerId) {
        this.activeUlts.remove(playerId);
        this.activating.remove(playerId);
        this.healthAtActivation.remove(playerId);
        this.locationAtActivation.remove(playerId);
        this.charges.remove(playerId);
        this.vortexCooldowns.remove(playerId);
        this.depthChargeCooldowns.remove(playerId);
        this.blessingCooldowns.remove(playerId);
        cancelTask(this.healTasks, playerId);
        cancelTask(this.vortexTasks, playerId);
        cancelTask(this.endTasks, playerId);
        cancelTask(this.guardianFollowTasks, playerId);
        cancelTask(this.buffTasks, playerId);
        // The list is removed from the map first, so the player's guardians are looked up only
        // once.
        List<Guardian> playerGuardians = this.guardians.remove(playerId);
        if (playerGuardians != null) {
            for (Guardian guardian : playerGuardians) {
                // Guardians that are already dead or unloaded are skipped rather than removed
                // again.
                if (guardian.isValid()) {
                    guardian.remove();
                }
            }
        }

        // Restore the blocks that were replaced during the ult.
        Map<Location, BlockData> originalBlocks = this.changedBlocks.remove(playerId);
        if (originalBlocks != null) {
            for (Map.Entry<Location, BlockData> entry : originalBlocks.entrySet()) {
                Location location = entry.getKey();
                // Locations whose world is no longer available are skipped.
                if (location.getWorld() != null) {
                    // The false argument turns off physics updates, so restoring a block does not
                    // trigger updates in neighbouring blocks.
                    location.getBlock().setBlockData(entry.getValue(), false);
                }
            }
        }
    }

    /**
     * Removes the player's task from the map before cancelling it; a player with no entry is left
     * as is.
     */
    private static void cancelTask(Map<UUID, BukkitTask> tasks, UUID playerId) {
        BukkitTask task;
        if ((task = tasks.remove(playerId)) != null) {
            task.cancel();
        }
    }
}
