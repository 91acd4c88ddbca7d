package divi.powerTrims.void_.do_;

import divi.powerTrims.case_.TrimConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tunable values for the silence ultimate plus per-player state keyed by UUID.
 */
public class SilenceUltState {

    /** Tornado length in seconds. */
    public int durationSeconds;
    /** Half the lightning scatter of the casting phase, in blocks. */
    public double lightningSpread;
    /** Radius of the sculk spread, in blocks. */
    public int sculkRadius;

    /** Players whose ultimate is running, with the time it started (ms). */
    public final Map<UUID, Long> active = new ConcurrentHashMap<>();
    /** Players in the casting phase and sculk spread. */
    public final Set<UUID> casting = ConcurrentHashMap.newKeySet();
    /** Blocks turned to sculk, with their originals, per caster. */
    public final Map<UUID, Map<Location, BlockData>> changedBlocks = new ConcurrentHashMap<>();
    /** The tornado task per caster. */
    public final Map<UUID, BukkitTask> tornadoTasks = new ConcurrentHashMap<>();

    public SilenceUltState(TrimConfig settings) {
        loadValues(settings);
    }

    /**
     * Reads silence.ult.*; defaults live in the bundled config. Per-player state is kept.
     */
    public final void loadValues(TrimConfig settings) {
        durationSeconds = settings.getInt("silence.ult.duration_seconds");
        lightningSpread = settings.getDouble("silence.ult.lightning_spread");
        sculkRadius = settings.getInt("silence.ult.sculk_radius");
    }
}
