package divi.powerTrims.long_;

import divi.powerTrims.case_.TrimConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Detects parries for the shield trigger and stamps the fired
 * {@link TriggerContext} with how fast the parry was timed.
 *
 * <ol>
 *   <li>Player right-clicks a shield with an off-hand trim equipped →
 *       {@code raisedAt} is recorded.</li>
 *   <li>{@link EntityDamageByEntityEvent} fires on the
 *       player → if the time since the raise is within
 *       {@code parry_window_ms}, the trigger fires with that duration.</li>
 * </ol>
 */
public final class ShieldParryListener implements Listener {

    private final ToolTrimStore store;
    private final TrimUseHandler dispatcher;
    private final TrimConfig       config;

    /** When each player's shield-raise was first detected. */
    private final Map<UUID, Long> raisedAt = new HashMap<>();

    public ShieldParryListener(ToolTrimStore store,
                               TrimUseHandler dispatcher,
                               TrimConfig config) {
        this.store      = store;
        this.dispatcher = dispatcher;
        this.config     = config;
    }

    // ── Shield raise detection ────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onShieldRaise(PlayerInteractEvent event) {
        // A click into the air arrives cancelled, so only a denied item use is skipped.
        if (event.useItemInHand() == Event.Result.DENY) return;
        // Only the off-hand event counts, matching the shield check below. A shield held in the
        // main hand records nothing.
        if (event.getHand() != EquipmentSlot.OFF_HAND) return;
        if (!event.getAction().isRightClick()) return;

        Player player = event.getPlayer();
        if (player.getInventory().getItemInOffHand().getType()
                != Material.SHIELD) return;

        // Must have a trim in the bonus slot
        if (store.getOffHandPattern(player) == null) return;

        // Skipping while already blocking keeps the first raise time. A repeat click during a
        // block does not restart the window.
        if (player.isBlocking()) return;

        // This overwrites any earlier raise that has not yet been consumed.
        raisedAt.put(player.getUniqueId(), System.currentTimeMillis());
    }

    // ── Parry — fire within the parry window ─────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageReceived(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Cheap off-hand check first
        if (store.getOffHandPattern(player) == null) return;

        // The raise is consumed by the first hit, inside or outside the window, so one raise gives
        // at most one trigger. Without an off-hand trim, the method returns above and the raise
        // stays recorded.
        Long raised = raisedAt.remove(player.getUniqueId());
        if (raised == null) return; // damage taken without raising — ignore

        long duration = System.currentTimeMillis() - raised;

        // Only fire the trigger within the parry window.
        long window = config.config.getLong("tool_trims.triggers.shield.parry_window_ms", 500L);
        // With the default of 500 ms, a hit 400 ms after the raise fires and one at 600 ms only
        // clears the raise. Exactly 500 ms still fires.
        if (duration <= window) {
            dispatcher.tryUse(
                    TriggerContext.shield(player, duration), null);
        }
    }
}
