/*
 * Holds the settings and per-player runtime state for one ability set. The settings come from the
 * "wild.ult.*" keys of a TrimConfig. The runtime state lives in concurrent sets and maps keyed by
 * player UUID. The constructor loads the settings once, and loadValues can run again later to
 * refresh them without touching any player state. The fields are public and mutable, so other code
 * reads and writes them directly. clearPlayer is the one place here that removes a player's
 * entries and cancels their scheduled tasks.
 */
package divi.powerTrims.void_.int_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class WildUltState {
    private final JavaPlugin plugin;
    private final TrimConfig holder;

    public long durationSeconds;
    public double scaleMultiplier;
    public double maxHealth;
    public double tetherRadius;
    private double tetherBlockSpacing;
    public double foodDrainPerSecond;
    public int slamWeaknessDurationTicks;
    private int ensnareSlownessDurationTicks;
    private int ensnareBlindnessDurationTicks;
    public int toxinWitherDurationTicks;

    public double activationAnimationRadius;
    public int activationBlockCount;
    public double activationBlockScale;

    /**
     * These sets and the maps below are backed by ConcurrentHashMap, so adds and removes from
     * different threads need no outside lock. A null UUID throws NullPointerException instead of
     * being stored.
     */
    public final Set<UUID> active = ConcurrentHashMap.newKeySet();
    public final Set<UUID> activating = ConcurrentHashMap.newKeySet();
    public final Map<UUID, Long> slamLastUse = new ConcurrentHashMap<>();
    /**
     * These maps hold values saved before they were changed. clearPlayer removes them without
     * applying them back, so any restore must happen before clearPlayer runs.
     */
    public final Map<UUID, Double> originalMaxHealth = new ConcurrentHashMap<>();
    public final Map<UUID, Double> originalScale = new ConcurrentHashMap<>();

    public final Map<UUID, Long> ensnareLastUse = new ConcurrentHashMap<>();
    public final Map<UUID, Long> toxinLastUse = new ConcurrentHashMap<>();
    public final Map<UUID, Long> formEndTimes = new ConcurrentHashMap<>();
    public long slamCooldownMs;
    public long ensnareCooldownMs;
    public long toxinCooldownMs;

    /**
     * Each player has at most one task per map. Putting a new task replaces the old entry without
     * cancelling it.
     */
    public final Map<UUID, BukkitTask> slamTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> ensnareTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> toxinTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> tetherTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> expiryTasks = new ConcurrentHashMap<>();

    /**
     * clearPlayer does not touch tetherDisplays or cageBlocks. Their entries stay until other code
     * removes them.
     */
    public final Map<UUID, Map<UUID, List<BlockDisplay>>> tetherDisplays = new ConcurrentHashMap<>();
    public final Map<UUID, Set<LivingEntity>> tetheredEntities = new ConcurrentHashMap<>();
    public final Map<UUID, Map<Location, Material>> cageBlocks = new ConcurrentHashMap<>();
    /**
     * loadValues is final, so calling it from the constructor cannot reach a subclass override
     * that would run before the subclass's own fields are set.
     */
    public WildUltState(PowerTrimss plugin, TrimConfig settings) {
        this.plugin = plugin;
        this.holder = settings;
        loadValues(settings);
    }

    /**
     * Overwrites all sixteen settings fields in place. The player sets and maps are left as they
     * are, so a reload does not interrupt anyone already in the form.
     */
    public final void loadValues(TrimConfig settings) {
        durationSeconds = settings.getLong("wild.ult.duration_seconds");
        scaleMultiplier = settings.getDouble("wild.ult.scale_multiplier");
        maxHealth = settings.getDouble("wild.ult.max_health");
        tetherRadius = settings.getDouble("wild.ult.tether_radius");
        tetherBlockSpacing = settings.getDouble("wild.ult.tether_block_spacing");
        foodDrainPerSecond = settings.getDouble("wild.ult.food_drain_per_second");
        slamWeaknessDurationTicks = settings.getInt("wild.ult.slam_weakness_duration_ticks");
        ensnareSlownessDurationTicks = settings.getInt("wild.ult.ensnare_slowness_duration_ticks");
        ensnareBlindnessDurationTicks = settings.getInt("wild.ult.ensnare_blindness_duration_ticks");
        toxinWitherDurationTicks = settings.getInt("wild.ult.toxin_wither_duration_ticks");
        activationAnimationRadius = settings.getDouble("wild.ult.activation_animation_radius");
        activationBlockCount = settings.getInt("wild.ult.activation_block_count");
        activationBlockScale = settings.getDouble("wild.ult.activation_block_scale");
        slamCooldownMs = settings.getLong("wild.ult.slam_cooldown_ms");
        ensnareCooldownMs = settings.getLong("wild.ult.ensnare_cooldown_ms");
        toxinCooldownMs = settings.getLong("wild.ult.toxin_cooldown_ms");
    }

    /**
     * ConcurrentHashMap.remove rejects null, so a null uuid throws at the first line and nothing
     * is cleared.
     */
    public final void clearPlayer(UUID uuid) {
        active.remove(uuid);
        activating.remove(uuid);
        slamLastUse.remove(uuid);
        originalMaxHealth.remove(uuid);
        originalScale.remove(uuid);
        ensnareLastUse.remove(uuid);
        toxinLastUse.remove(uuid);
        formEndTimes.remove(uuid);


        // remove returns the task and deletes its entry in one step, so when two calls race, only
        // one of them gets the task back and cancels it. The null check covers players who never
        // had that task.
        BukkitTask slamTask = slamTasks.remove(uuid);
        if (slamTask != null) slamTask.cancel();

        BukkitTask ensnareTask = ensnareTasks.remove(uuid);
        if (ensnareTask != null) ensnareTask.cancel();

        BukkitTask toxinTask = toxinTasks.remove(uuid);
        if (toxinTask != null) toxinTask.cancel();

        BukkitTask tetherTask = tetherTasks.remove(uuid);
        if (tetherTask != null) tetherTask.cancel();

        BukkitTask expiryTask = expiryTasks.remove(uuid);
        if (expiryTask != null) expiryTask.cancel();


        tetheredEntities.remove(uuid);
    }
}
