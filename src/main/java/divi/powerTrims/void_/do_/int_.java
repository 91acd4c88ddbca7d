package divi.powerTrims.void_.do_;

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
public class int_ {

    /** Tornado length in seconds. */
    public int class_;
    /** Half the lightning scatter of the casting phase, in blocks. */
    public double final_;
    /** Radius of the sculk spread, in blocks. */
    public int const_;

    /** Players whose ultimate is running, with the time it started (ms). */
    public final Map<UUID, Long> native_ = new ConcurrentHashMap<>();
    /** Players in the casting phase and sculk spread. */
    public final Set<UUID> super_ = ConcurrentHashMap.newKeySet();
    /** Blocks turned to sculk, with their originals, per caster. */
    public final Map<UUID, Map<Location, BlockData>> return_ = new ConcurrentHashMap<>();
    /** The tornado task per caster. */
    public final Map<UUID, BukkitTask> strictfp_ = new ConcurrentHashMap<>();

    public int_(divi.powerTrims.case_.TrimConfig _if) {
        loadValues(_if);
    }

    /**
     * Reads silence.ult.*; defaults live in the bundled config. Per-player state is kept.
     */
    public final void loadValues(divi.powerTrims.case_.TrimConfig _if) {
        class_ = _if.getInt("silence.ult.duration_seconds");
        final_ = _if.getDouble("silence.ult.lightning_spread");
        const_ = _if.getInt("silence.ult.sculk_radius");
    }
}
