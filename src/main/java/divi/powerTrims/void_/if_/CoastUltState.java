/*
 * Holds the tunable settings of the coast ultimate and its per-player runtime state. The
 * constructor fills the settings through loadValues, which can be called again to reread them
 * without touching player data. Per-player entries live in concurrent maps and a set keyed by
 * UUID. clearPlayer drops a player from all of them and cancels any scheduled tasks the player
 * held.
 */
package divi.powerTrims.void_.if_;

import divi.powerTrims.case_.TrimConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

public class CoastUltState {

    /**
     * The settings below are plain public fields set by loadValues; nothing here checks their
     * ranges.
     */
    public long durationSeconds;
    public double scaleMultiplier;
    public double maxHealth;
    public double chargePerHitTaken;
    public double chargePerHitDealt;
    public double maxCharge;

    public double tridentDamage;
    public double tridentRadius;
    /**
     * Read by CoastEffects.animationTicks, which keeps the drop at 45 ticks or longer whatever
     * this holds, even if it is zero or negative.
     */
    public int tridentDelayTicks;
    public int tridentCooldownTicks;

    public double beamRange;
    public double beamMaxDamage;
    public int beamRampUpTicks;
    public int beamCooldownTicks;
    public double beamAngleTolerance;
    public int beamChargeUpTicks;

    public int dashCooldownTicks;
    public double dashDamage;
    public double dashVelocity;

    /**
     * Radius of the activation water ring played by CoastEffects.activate.
     */
    public double activationAnimationRadius;
    private int activationBlockCount;

    public final Map<UUID, Double> charges = new ConcurrentHashMap<>();
    public final Set<UUID> active = ConcurrentHashMap.newKeySet();
    public final Map<UUID, Double> healthAtActivation = new ConcurrentHashMap<>();
    public final Map<UUID, Long> tridentReady = new ConcurrentHashMap<>();
    public final Map<UUID, Long> beamReady = new ConcurrentHashMap<>();
    public final Map<UUID, Long> dashReady = new ConcurrentHashMap<>();
    /**
     * Running tasks per player; clearPlayer cancels any that are still present.
     */
    public final Map<UUID, BukkitTask> beamTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> dashTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> deityFormTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> endTasks = new ConcurrentHashMap<>();

    public CoastUltState(TrimConfig settings) {
        loadValues(settings);
    }

    /**
     * Each key falls back to the default shown when it is absent from the config; for example, a
     * missing coast.ult.trident.delay_ticks gives 30. Existing per-player entries are left as they
     * are.
     */
    public final void loadValues(TrimConfig settings) {
        FileConfiguration config = settings.config;
        durationSeconds = config.getLong("coast.ult.duration_seconds", 20L);
        scaleMultiplier = config.getDouble("coast.ult.scale_multiplier", 1.2);
        maxHealth = config.getDouble("coast.ult.max_health", 40.0);
        chargePerHitTaken = config.getDouble("coast.ult.charge_per_hit_taken", 5.0);
        chargePerHitDealt = config.getDouble("coast.ult.charge_per_hit_dealt", 10.0);
        maxCharge = config.getDouble("coast.ult.max_charge", 100.0);
        tridentDamage = config.getDouble("coast.ult.trident.damage", 12.0);
        tridentRadius = config.getDouble("coast.ult.trident.radius", 5.0);
        tridentDelayTicks = config.getInt("coast.ult.trident.delay_ticks", 30);
        tridentCooldownTicks = config.getInt("coast.ult.trident.cooldown_ticks", 100);
        beamRange = config.getDouble("coast.ult.beam.range", 20.0);
        beamMaxDamage = config.getDouble("coast.ult.beam.max_damage", 10.0);
        beamRampUpTicks = config.getInt("coast.ult.beam.ramp_up_ticks", 60);
        beamCooldownTicks = config.getInt("coast.ult.beam.cooldown_ticks", 160);
        beamAngleTolerance = config.getDouble("coast.ult.beam.angle_tolerance", 15.0);
        beamChargeUpTicks = config.getInt("coast.ult.beam.charge_up_ticks", 20);
        dashCooldownTicks = config.getInt("coast.ult.dash.cooldown_ticks", 160);
        dashDamage = config.getDouble("coast.ult.dash.damage", 6.0);
        dashVelocity = config.getDouble("coast.ult.dash.velocity", 1.8);
        activationAnimationRadius = config.getDouble("coast.ult.activation_animation_radius", 3.0);
        activationBlockCount = config.getInt("coast.ult.activation_block_count", 25);
    }

    /**
     * Removes every per-player entry for the UUID across all ten collections; a UUID with no
     * entries is simply ignored.
     */
    public final void clearPlayer(UUID uuid) {
        active.remove(uuid);
        healthAtActivation.remove(uuid);
        charges.remove(uuid);
        tridentReady.remove(uuid);
        beamReady.remove(uuid);
        dashReady.remove(uuid);
        // Each task is cancelled before its entry is removed, so it stops running once the
        // player's state is gone; absent entries are skipped by the containsKey check.
        if (deityFormTasks.containsKey(uuid)) {
            deityFormTasks.get(uuid).cancel();
            deityFormTasks.remove(uuid);
        }
        if (beamTasks.containsKey(uuid)) {
            beamTasks.get(uuid).cancel();
            beamTasks.remove(uuid);
        }
        if (dashTasks.containsKey(uuid)) {
            dashTasks.get(uuid).cancel();
            dashTasks.remove(uuid);
        }
        if (endTasks.containsKey(uuid)) {
            endTasks.get(uuid).cancel();
            endTasks.remove(uuid);
        }
    }
}
