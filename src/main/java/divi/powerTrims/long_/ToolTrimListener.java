package divi.powerTrims.long_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Drives the Tool Flow trigger and its live progress display.
 *
 * <p>Tool Flow requires a player to perform {@code flow_threshold} consecutive
 * tool actions (block breaks and right-clicks) with a main-hand trim, with
 * no gap exceeding {@code flow_break_ms} between any two actions. Once the
 * threshold is met, {@link #trackFlow} publishes {@link TriggerContext} —
 * subsequent sustained actions re-fire every {@code flow_threshold} actions.
 * Any gap exceeding {@code flow_break_ms} resets the count.
 */
public final class ToolTrimListener implements Listener {

    private final JavaPlugin  plugin;
    private final ToolTrimStore      store;
    private final TrimUseHandler  dispatcher;
    private final TrimConfig         config;

    /**
     * Keyed by player UUID. Entries are only created in trackFlow and never removed here, so each
     * player's state lasts as long as the listener.
     */
    private final Map<UUID, FlowState> flows = new HashMap<>();

    /** Players whose tool ability runs now: the blocks it breaks do not feed the flow again. */
    private final Set<UUID> firing = new HashSet<>();

    public ToolTrimListener(PowerTrimss plugin,
                            ToolTrimStore store,
                            TrimUseHandler dispatcher,
                            TrimConfig config) {
        this.plugin     = plugin;
        this.store      = store;
        this.dispatcher = dispatcher;
        this.config     = config;
    }

    // ── Block break event ─────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // MONITOR with ignoreCancelled means only breaks that actually went through count toward
        // the flow.
        trackFlow(event.getPlayer());
    }

    // ── Right-click event ─────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onToolUse(PlayerInteractEvent event) {
        // Only the main-hand interaction counts, so the off-hand event for the same click does not
        // add a second action.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!event.getAction().isRightClick()) return;
        trackFlow(event.getPlayer());
    }

    // ── Shared flow tracking ──────────────────────────────────────────────────

    /** Shared tracking logic for both block-break and right-click actions. */
    private void trackFlow(Player player) {
        if (firing.contains(player.getUniqueId())) return;
        // These checks run before any state is touched. Actions with a non-tool item or an
        // untrimmed tool are ignored and never reset the streak.
        if (!isToolMaterial(player.getInventory().getItemInMainHand().getType())) return;
        TrimPattern weapon = store.getMainHandPattern(player);
        if (weapon == null) return;

        long now         = System.currentTimeMillis();
        // Settings are read on every action, so changes apply from the next action. The defaults
        // are a 3000 ms gap and 8 actions.
        long breakMs     = config.config.getLong("tool_trims.triggers.tool_flow.flow_break_ms", 3000L);
        int  threshold   = config.config.getInt ("tool_trims.triggers.tool_flow.flow_threshold", 8);

        FlowState state = flows.computeIfAbsent(player.getUniqueId(), k -> new FlowState());

        long gap = now - state.lastTime;
        // A lastTime of 0 marks a fresh state, so the first action is never treated as a gap. A
        // gap exactly equal to breakMs keeps the streak going.
        if (state.lastTime != 0L && gap > breakMs) {
            state.count  = 0;
            state.active = false;
        }

        // The count includes the current action, so the first action after a reset gives 1.
        state.count++;
        state.lastTime = now;

        // Progress is shown only while building. Once the streak is active, the display is no
        // longer refreshed.
        if (!state.active) {
            showProgress(player, state.count, threshold);
            // With the default threshold of 8, the eighth action fires with the flag true and
            // marks the streak active.
            if (state.count >= threshold) {
                state.active = true;
                fire(TriggerContext.toolFlow(player, state.count, true));
            }
        } else if (state.count % threshold == 0) {
            // After activation, the trigger re-fires at counts 16, 24 and so on, with the flag
            // false. If the threshold changes mid-streak, the modulo uses the new value.
            fire(TriggerContext.toolFlow(player, state.count, false));
        }
    }

    private void fire(TriggerContext flow) {
        firing.add(flow.player.getUniqueId());
        try {
            dispatcher.tryUse(flow);
        } finally {
            firing.remove(flow.player.getUniqueId());
        }
    }

    // ── Progress display ─────────────────────────────────────────────────────

    /**
     * Resolves the main-hand trim and delegates the progress display to it.
     *
     * <p>If the trim registered for the pattern implements
     * {@link ToolTrimAbility}, its {@link ToolTrimAbility#onProgress} fires.
     * Otherwise, the framework falls back to {@link ProgressDisplay#showBuild}.
     */
    private void showProgress(Player player, int count, int threshold) {
        TrimPattern pattern = store.getMainHandPattern(player);
        if (pattern == null) return;

        // A trim implementing ToolTrimAbility takes over the display, and the default bar is then
        // skipped.
        if (plugin instanceof PowerTrimss
                && ((PowerTrimss) plugin).getTrimRegistry()
                        .entry(pattern)
                   instanceof ToolTrimAbility ability) {
            ability.onProgress(player, WeaponType.TOOL, count, threshold);
            return;
        }

        ProgressDisplay.showBuild(player,
                pattern.getKey().getKey(), count, threshold);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isToolMaterial(Material mat) {
        // Tools are matched by material name suffix, so swords never build flow. The "_PICKAXE"
        // suffix is needed because pickaxe names do not end in "_AXE".
        if (mat == null) return false;
        String name = mat.name();
        return name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL")
                || name.endsWith("_HOE")  || name.endsWith("_AXE");
    }

    // ── Per-player flow state ─────────────────────────────────────────────────

    static final class FlowState {
        /** Total consecutive actions in the current streak. */
        int  count    = 0;
        /** Timestamp of the most recent action. */
        long lastTime = 0L;
        /** True once the flow threshold has been crossed for this streak. */
        boolean active = false;
    }

}
