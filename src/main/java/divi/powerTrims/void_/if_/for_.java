package divi.powerTrims.void_.if_;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tunable values for the coast ultimate plus per-player state keyed by UUID. The maps are
 * concurrent, so single reads and writes need no outside lock.
 */
public class for_ {

    public long if__3;
    public double do__3;
    public double for__2;
    public double int__2;
    public double new__2;
    public double try__2;

    public double byte__2;
    public double case__2;
    public int char__2;
    public int else__2;

    public double goto__2;
    public double long__2;
    public int void__2;
    public int this__2;
    public double null__2;
    public int true__2;

    public int false__2;
    public double throw__2;
    public double while__2;

    public double activationAnimationRadius;
    private int activationBlockCount;

    public final Map<UUID, Double> catch__2 = new ConcurrentHashMap<>();
    public final Set<UUID> class_ = ConcurrentHashMap.newKeySet();
    public final Map<UUID, Double> const_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> final_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> float_ = new ConcurrentHashMap<>();
    public final Map<UUID, Long> short_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> super_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> switch_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> assert_ = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> double_ = new ConcurrentHashMap<>();

    public for_(divi.powerTrims.case_.TrimConfig _if) {
        loadValues(_if);
    }

    /**
     * A missing key falls back to the default given here, for example a duration of 20 seconds.
     * The trident cooldown default is 100 ticks, which is 5 seconds at the normal 20 ticks per
     * second. Calling this again overwrites only these fields; per-player maps keep their entries.
     */
    public final void loadValues(divi.powerTrims.case_.TrimConfig _if) {
        FileConfiguration config = _if.config;
        if__3 = config.getLong("coast.ult.duration_seconds", 20L);
        do__3 = config.getDouble("coast.ult.scale_multiplier", 1.2);
        for__2 = config.getDouble("coast.ult.max_health", 40.0);
        int__2 = config.getDouble("coast.ult.charge_per_hit_taken", 5.0);
        new__2 = config.getDouble("coast.ult.charge_per_hit_dealt", 10.0);
        try__2 = config.getDouble("coast.ult.max_charge", 100.0);
        byte__2 = config.getDouble("coast.ult.trident.damage", 12.0);
        case__2 = config.getDouble("coast.ult.trident.radius", 5.0);
        char__2 = config.getInt("coast.ult.trident.delay_ticks", 30);
        else__2 = config.getInt("coast.ult.trident.cooldown_ticks", 100);
        goto__2 = config.getDouble("coast.ult.beam.range", 20.0);
        long__2 = config.getDouble("coast.ult.beam.max_damage", 10.0);
        void__2 = config.getInt("coast.ult.beam.ramp_up_ticks", 60);
        this__2 = config.getInt("coast.ult.beam.cooldown_ticks", 160);
        null__2 = config.getDouble("coast.ult.beam.angle_tolerance", 15.0);
        true__2 = config.getInt("coast.ult.beam.charge_up_ticks", 20);
        false__2 = config.getInt("coast.ult.dash.cooldown_ticks", 160);
        throw__2 = config.getDouble("coast.ult.dash.damage", 6.0);
        while__2 = config.getDouble("coast.ult.dash.velocity", 1.8);
        activationAnimationRadius = config.getDouble("coast.ult.activation_animation_radius", 3.0);
        activationBlockCount = config.getInt("coast.ult.activation_block_count", 25);
    }

    /**
     * Drops all state for one player. A UUID with no entries in any map is a no-op.
     */
    public final void if__4(UUID uuid) {
        class_.remove(uuid);
        const_.remove(uuid);
        catch__2.remove(uuid);
        final_.remove(uuid);
        float_.remove(uuid);
        short_.remove(uuid);
        // Each task is cancelled as well as removed, since removing it from the map alone would
        // leave it running on the scheduler.
        if (assert_.containsKey(uuid)) {
            assert_.get(uuid).cancel();
            assert_.remove(uuid);
        }
        if (super_.containsKey(uuid)) {
            super_.get(uuid).cancel();
            super_.remove(uuid);
        }
        if (switch_.containsKey(uuid)) {
            switch_.get(uuid).cancel();
            switch_.remove(uuid);
        }
        if (double_.containsKey(uuid)) {
            double_.get(uuid).cancel();
            double_.remove(uuid);
        }
    }
}
