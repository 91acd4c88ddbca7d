package divi.powerTrims.void_.int_;

import divi.powerTrims.PowerTrimss;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tunable values for the wild ultimate plus per-player state keyed by UUID. Single map operations
 * need no outside lock.
 */
public class for_ {
    private final JavaPlugin plugin;
    private final divi.powerTrims.case_.TrimConfig holder;

    public long if__3;
    public double do__3;
    public double for__2;
    public double int__2;
    private double tetherBlockSpacing;
    public double new__2;
    public int try__2;
    private int ensnareSlownessDurationTicks;
    private int ensnareBlindnessDurationTicks;
    public int byte__2;

    public double activationAnimationRadius;
    public int activationBlockCount;
    public double activationBlockScale;

    public final Set<UUID> goto__2 = ConcurrentHashMap.newKeySet();
    public final Set<UUID> long__2 = ConcurrentHashMap.newKeySet();
    public final Map<UUID, Long> catch__2 = new ConcurrentHashMap<>();
    public final Map<UUID, Double> super_ = new ConcurrentHashMap<>();
    public final Map<UUID, Double> switch_ = new ConcurrentHashMap<>();

    public final Map<UUID, Long> class_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> const_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> void__2 = new ConcurrentHashMap<>();
    public long final_;
    public long float_;
    public long short_;

    public final Map<UUID, org.bukkit.scheduler.BukkitTask> true__2 = new ConcurrentHashMap<>();
    public final Map<UUID, org.bukkit.scheduler.BukkitTask> false__2 = new ConcurrentHashMap<>();
    public final Map<UUID, org.bukkit.scheduler.BukkitTask> throw__2 = new ConcurrentHashMap<>();
    public final Map<UUID, org.bukkit.scheduler.BukkitTask> null__2 = new ConcurrentHashMap<>();
    public final Map<UUID, org.bukkit.scheduler.BukkitTask> this__2 = new ConcurrentHashMap<>();

    /**
     * The outer key is a player UUID. Each inner entry maps a second UUID to its list of block
     * displays.
     */
    public final Map<UUID, Map<UUID, java.util.List<org.bukkit.entity.BlockDisplay>>> while__2 = new ConcurrentHashMap<>();
    public final Map<UUID, Set<org.bukkit.entity.LivingEntity>> break__2 = new ConcurrentHashMap<>();
    public final Map<UUID, java.util.Map<org.bukkit.Location, org.bukkit.Material>> assert_ = new ConcurrentHashMap<>();
    public for_(PowerTrimss plugin, divi.powerTrims.case_.TrimConfig _if) {
        this.plugin = plugin;
        this.holder = _if;
        loadValues(_if);
    }

    /**
     * Values come through the holder's lookup methods, so any default lives there and none is
     * given here. Duration and cooldowns are read as longs, tick counts as ints and the rest as
     * doubles. Calling this again refreshes the fields only and keeps per-player state.
     */
    public final void loadValues(divi.powerTrims.case_.TrimConfig _if) {
        if__3 = _if.getLong("wild.ult.duration_seconds");
        do__3 = _if.getDouble("wild.ult.scale_multiplier");
        for__2 = _if.getDouble("wild.ult.max_health");
        int__2 = _if.getDouble("wild.ult.tether_radius");
        tetherBlockSpacing = _if.getDouble("wild.ult.tether_block_spacing");
        new__2 = _if.getDouble("wild.ult.food_drain_per_second");
        try__2 = _if.getInt("wild.ult.slam_weakness_duration_ticks");
        ensnareSlownessDurationTicks = _if.getInt("wild.ult.ensnare_slowness_duration_ticks");
        ensnareBlindnessDurationTicks = _if.getInt("wild.ult.ensnare_blindness_duration_ticks");
        byte__2 = _if.getInt("wild.ult.toxin_wither_duration_ticks");
        activationAnimationRadius = _if.getDouble("wild.ult.activation_animation_radius");
        activationBlockCount = _if.getInt("wild.ult.activation_block_count");
        activationBlockScale = _if.getDouble("wild.ult.activation_block_scale");
        final_ = _if.getLong("wild.ult.slam_cooldown_ms");
        float_ = _if.getLong("wild.ult.ensnare_cooldown_ms");
        short_ = _if.getLong("wild.ult.toxin_cooldown_ms");
    }

    /**
     * Resets one player: flags, end times and stacks are cleared first, then tasks are cancelled.
     * A UUID with no entries is a no-op.
     */
    public final void if__4(UUID uuid) {
        goto__2.remove(uuid);
        long__2.remove(uuid);
        catch__2.remove(uuid);
        super_.remove(uuid);
        switch_.remove(uuid);
        class_.remove(uuid);
        const_.remove(uuid);
        void__2.remove(uuid);


        // remove returns the task it held, so each task is cancelled at most once. A missing entry
        // yields null and is skipped.
        org.bukkit.scheduler.BukkitTask slamTask = true__2.remove(uuid);
        if (slamTask != null) slamTask.cancel();

        org.bukkit.scheduler.BukkitTask ensnareTask = false__2.remove(uuid);
        if (ensnareTask != null) ensnareTask.cancel();

        org.bukkit.scheduler.BukkitTask toxinTask = throw__2.remove(uuid);
        if (toxinTask != null) toxinTask.cancel();

        org.bukkit.scheduler.BukkitTask tetherTask = null__2.remove(uuid);
        if (tetherTask != null) tetherTask.cancel();

        org.bukkit.scheduler.BukkitTask activationTask = this__2.remove(uuid);
        if (activationTask != null) activationTask.cancel();


        // This set is cleared only after the tether task has been cancelled.
        break__2.remove(uuid);
    }
}
