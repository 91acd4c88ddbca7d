package divi.powerTrims.void_.for_;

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

/**
 * Per-player state for the tide ult, plus tunables read from config. Every per-player map is
 * concurrent and keyed by player UUID, and if__4 tears all of them down together.
 */
public class for_ {
    public long if__3;
    public double do__3;
    public double for__2;
    public double int__2;
    public double new__2;
    public double try__2;
    public int byte__2;
    public double case__2;
    public double char__2;
    public double else__2;
    public int goto__2;
    public double long__2;
    public double void__2;
    public int this__2;
    public double null__2;
    public double true__2;
    public int false__2;
    public double throw__2;
    public int while__2;
    public int break__2;
    public double catch__2;
    public double class_;
    public double const_;
    public int final_;
    public int float_;
    public double short_;
    public double super_;
    public int switch_;
    public int assert_;
    public int double_;
    private double activationAnimationRadius;
    private int activationBlockCount;
    public final Map<UUID, Double> import_ = new ConcurrentHashMap<>();
    public final Set<UUID> native_ = ConcurrentHashMap.newKeySet();
    public final Set<UUID> public_ = ConcurrentHashMap.newKeySet();
    public final Map<UUID, Double> return_ = new ConcurrentHashMap<>();
    public final Map<UUID, Location> static_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> strictfp_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> boolean_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> default_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> finally_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> package_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> abstract_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> extends_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> private_ = new ConcurrentHashMap<>();
    public final Map<UUID, List<Guardian>> continue_ = new ConcurrentHashMap<>();
    public final Map<UUID, Map<Location, BlockData>> volatile_ = new ConcurrentHashMap<>();

    /**
     * Loads right away so every tunable has a value before the first use.
     */
    public for_(divi.powerTrims.case_.TrimConfig settings) {
        this.load(settings);
    }

    /**
     * Can be called again to reload. It only overwrites the tunables and leaves every per-player
     * map untouched. A missing key falls back to the default written beside it.
     */
    public final void load(divi.powerTrims.case_.TrimConfig settings) {
        divi.powerTrims.case_.TrimConfig source = settings;
        FileConfiguration config = settings.config;
        this.if__3 = config.getLong("tide.ult.duration_seconds", 20L);
        this.do__3 = config.getDouble("tide.ult.scale_multiplier", 1.15D);
        this.for__2 = config.getDouble("tide.ult.max_health", 30.0D);
        this.int__2 = config.getDouble("tide.ult.charge_per_hit_taken", 5.0D);
        this.new__2 = config.getDouble("tide.ult.charge_per_hit_dealt", 10.0D);
        this.try__2 = config.getDouble("tide.ult.max_charge", 100.0D);
        this.byte__2 = config.getInt("tide.ult.guardian.count", 4);
        this.case__2 = config.getDouble("tide.ult.guardian.radius", 4.0D);
        this.char__2 = config.getDouble("tide.ult.guardian.height_offset", 3.0D);
        this.else__2 = config.getDouble("tide.ult.guardian.heal_per_tick", 1.0D);
        this.goto__2 = config.getInt("tide.ult.guardian.heal_interval_ticks", 20);

        // The wall size is derived from the configured values, with enforced minimums.
        double wallRadius = config.getDouble("tide.ult.water_wall.radius", 6.0D);
        double wallHeight = config.getDouble("tide.ult.water_wall.height", 2.0D);
        int columnCount = config.getInt("tide.ult.water_wall.column_count", 36);
        // The width is the diameter with a floor of 12. The default radius 6 gives 12, radius 4
        // gives 8 and is raised to 12, and radius 10 gives 20.
        this.long__2 = Math.max(12.0D, wallRadius * 2.0D);
        // Heights below 10 are raised to 10, so the default of 2 becomes 10.
        this.void__2 = Math.max(10.0D, wallHeight);
        // The shift doubles the count, with a floor of 72: 36 gives 72 and 50 gives 100. A count
        // of 2^30 or more overflows to a negative value, and the max then yields 72.
        this.this__2 = Math.max(72, columnCount << 1);
        this.null__2 = config.getDouble("tide.ult.vortex.radius", 8.0D);
        this.true__2 = config.getDouble("tide.ult.vortex.pull_strength", 0.3D);
        this.false__2 = config.getInt("tide.ult.vortex.duration_ticks", 40);
        this.throw__2 = config.getDouble("tide.ult.vortex.damage", 4.0D);
        this.while__2 = config.getInt("tide.ult.vortex.slowness_ticks", 60);
        this.break__2 = config.getInt("tide.ult.vortex.cooldown_ticks", 160);
        this.catch__2 = config.getDouble("tide.ult.depth_charge.range", 15.0D);
        this.class_ = config.getDouble("tide.ult.depth_charge.damage", 8.0D);
        this.const_ = config.getDouble("tide.ult.depth_charge.radius", 3.5D);
        this.final_ = config.getInt("tide.ult.depth_charge.fatigue_ticks", 80);
        this.float_ = config.getInt("tide.ult.depth_charge.cooldown_ticks", 120);
        this.short_ = config.getDouble("tide.ult.blessing.radius", 8.0D);
        this.super_ = config.getDouble("tide.ult.blessing.self_heal", 8.0D);
        this.switch_ = config.getInt("tide.ult.blessing.regen_ticks", 100);
        this.assert_ = config.getInt("tide.ult.blessing.weakness_ticks", 60);
        this.double_ = config.getInt("tide.ult.blessing.cooldown_ticks", 240);
        this.activationAnimationRadius = config.getDouble("tide.ult.activation_animation_radius", 6.0D);
        this.activationBlockCount = config.getInt("tide.ult.activation_block_count", 36);
    }

    /**
     * Works for a player with no entries, because every removal or cancel just finds null and
     * moves on.
     */
    public final void if__4(UUID playerId) {
        this.native_.remove(playerId);
        this.public_.remove(playerId);
        this.return_.remove(playerId);
        this.static_.remove(playerId);
        this.import_.remove(playerId);
        this.strictfp_.remove(playerId);
        this.boolean_.remove(playerId);
        this.default_.remove(playerId);
        // Each task is taken out of its map before it is cancelled, so the map never keeps a
        // cancelled task.
        cancelTask(this.package_, playerId);
        cancelTask(this.abstract_, playerId);
        cancelTask(this.extends_, playerId);
        cancelTask(this.private_, playerId);
        cancelTask(this.finally_, playerId);
        // The list is detached from the map first. Only guardians still valid are removed from the
        // world.
        List<Guardian> playerGuardians = this.continue_.remove(playerId);
        if (playerGuardians != null) {
            for (Guardian guardian : playerGuardians) {
                if (guardian.isValid()) {
                    guardian.remove();
                }
            }
        }

        // Restore the blocks that were replaced during the ult.
        Map<Location, BlockData> originalBlocks = this.volatile_.remove(playerId);
        if (originalBlocks != null) {
            for (Map.Entry<Location, BlockData> entry : originalBlocks.entrySet()) {
                Location location = entry.getKey();
                // Entries whose location has no world are skipped, so those blocks stay as they
                // are.
                if (location.getWorld() != null) {
                    // False applies no physics, so restored blocks do not update or flow into
                    // their neighbours.
                    location.getBlock().setBlockData(entry.getValue(), false);
                }
            }
        }
    }

    /**
     * Removes and cancels the player's task in the given map, if there is one.
     */
    private static void cancelTask(Map<UUID, BukkitTask> tasks, UUID playerId) {
        BukkitTask task;
        if ((task = tasks.remove(playerId)) != null) {
            task.cancel();
        }
    }
}
