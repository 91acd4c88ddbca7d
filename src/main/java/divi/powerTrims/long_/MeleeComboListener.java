package divi.powerTrims.long_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks melee combos and fires {@link WeaponType#MELEE}
 * events when the streak threshold is reached.
 *
 * <p>A combo is a chain of consecutive melee hits without taking damage in
 * between. The chain resets on any hit taken (player-sourced or environmental)
 * or after the timeout duration of no new hits.
 *
 * <p>Each hit calls {@link #showBuild} with the current hit count
 * and the threshold, so players see live combo progress in the action bar.
 *
 * <p>Hits landed while the finisher is being dispatched are ignored via the
 * {@code inCombo} set.
 */
public final class MeleeComboListener implements Listener {

    private final JavaPlugin       plugin;
    private final ToolTrimStore         store;
    private final TrimUseHandler     dispatcher;
    private final CooldownTracker        comboGate;
    private final TrimConfig            config;

    /** Per-player combo state: attacker UUID → ComboState. */
    private final Map<UUID, ComboState> combos = new HashMap<>();

    /**
     * Players whose finisher is currently being dispatched; their hits are
     * ignored meanwhile.
     */
    private final Set<UUID> inCombo = new HashSet<>();

    public MeleeComboListener(PowerTrimss plugin,
                              ToolTrimStore     store,
                              TrimUseHandler dispatcher,
                              CooldownTracker comboGate,
                              TrimConfig          config) {
        this.plugin     = plugin;
        this.store      = store;
        this.dispatcher = dispatcher;
        this.comboGate  = comboGate;
        this.config     = config;
    }

    // ── Hit tracking ─────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // Only a Player as the direct damager counts. Hits whose damager is a projectile are
        // ignored here.
        if (!(event.getDamager() instanceof Player attacker)) return;

        // Ignore hits caused while the finisher is being dispatched
        if (inCombo.contains(attacker.getUniqueId())) return;

        // Require a melee weapon in main hand
        if (WeaponType.fromMaterial(
                attacker.getInventory().getItemInMainHand().getType()) != WeaponType.MELEE) {
            return;
        }

        // Require a tool trim in the weapon slot
        TrimPattern mainHand = store.getMainHandPattern(attacker);
        if (mainHand == null) return;

        // Gate check — a blocked trim doesn't build a combo
        if (comboGate.isOnCooldown(attacker, mainHand, WeaponType.MELEE)) {
            // Reset any in-progress combo
            endCombo(attacker);
            return;
        }

        ComboState state = combos.computeIfAbsent(
                attacker.getUniqueId(), k -> new ComboState());
        // The pending timeout is cancelled before counting, so a hit inside the window keeps the
        // combo alive. A fresh timeout is armed further down.
        state.cancelTimeout();
        state.hits++;

        // Read on each hit; the default is 3 hits.
        int threshold = config.config.getInt("tool_trims.triggers.melee.combo_threshold", 3);
        // Progress is shown before the threshold check, so the finishing hit also sets a full bar,
        // which clearBuild removes right after.
        showBuild(attacker, state.hits, threshold);

        if (state.hits >= threshold) {
            // Combo complete — fire the finisher
            UUID key = attacker.getUniqueId();
            // The state is removed before dispatch, so the next hit starts a new combo at 1.
            // state.hits is still read through the local reference.
            ComboState completed = combos.remove(key);
            if (completed != null) completed.cancelTimeout();

            // Clear the live display — build is done
            ProgressDisplay.clearBuild(attacker);

            // While the key is in inCombo, any hit event raised for this attacker during the
            // dispatch call returns early at the top of onHit.
            inCombo.add(key);
            try {
                dispatcher.tryUse(
                        TriggerContext.melee(attacker, state.hits), null);
            } finally {
                // The finally block clears the flag even if dispatch throws, so later hits from
                // this player are tracked again.
                inCombo.remove(key);
            }
            return;
        }

        // Arm a timeout to reset the combo if no further hit lands
        long timeoutMs = config.config.getLong("tool_trims.triggers.melee.combo_timeout_ms", 4000L);
        // Milliseconds become server ticks at 50 ms each, so the default 4000 ms gives 80 ticks.
        // Integer division drops remainders: 4020 ms also gives 80.
        state.timeoutTask = plugin.getServer().getScheduler()
                .runTaskLater(plugin, () -> {
                    // Timeout expired without completing the threshold — silent
                    // reset.
                    combos.remove(attacker.getUniqueId());
                    // The task runs only if no later hit, completion or damage cancelled it first
                    // through cancelTimeout.
                    ProgressDisplay.clearBuild(attacker);
                }, timeoutMs / 50L);
    }

    // ── Damage received — reset combo on any hit taken ────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDamaged(EntityDamageEvent event) {
        // Any damage to the player ends their combo, environmental damage included. Players with
        // no combo in progress return here untouched.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!combos.containsKey(player.getUniqueId())) return;
        endCombo(player);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Hands the combo progress to the main-hand trim if it implements
     * {@link ToolTrimAbility}, otherwise shows the default progress bar.
     */
    private void showBuild(Player player, int hits, int threshold) {
        TrimPattern pattern = store.getMainHandPattern(player);
        if (pattern == null) return;

        if (plugin instanceof PowerTrimss
                && ((PowerTrimss) plugin).getTrimRegistry()
                        .entry(pattern)
                   instanceof ToolTrimAbility ability) {
            // A trim implementing ToolTrimAbility replaces the default bar entirely.
            ability.onProgress(player, WeaponType.MELEE, hits, threshold);
            return;
        }

        ProgressDisplay.showBuild(player,
                pattern.getKey().getKey(), hits, threshold);
    }

    /**
     * This works without a combo in progress: removal does nothing, but the display is still
     * cleared.
     */
    private void endCombo(Player player) {
        ComboState state = combos.remove(player.getUniqueId());
        if (state != null) state.cancelTimeout();
        ProgressDisplay.clearBuild(player);
    }

    static final class ComboState {
        int  hits        = 0;
        BukkitTask timeoutTask = null;

        /**
         * The null check allows calling this when no task is armed. Nulling the reference makes a
         * second call do nothing.
         */
        void cancelTimeout() {
            if (timeoutTask != null && !timeoutTask.isCancelled()) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        }
    }
}
