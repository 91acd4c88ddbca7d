package divi.powerTrims.long_;

import divi.powerTrims.case_.TrimConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Detects bow and crossbow charges and fires the ranged trigger.
 *
 * <ul>
 *   <li><b>Bow</b> — tracks draw start via right-click; fires on
 *       {@link EntityShootBowEvent} when the elapsed time is at least
 *       {@code charge_min_ms}.</li>
 *   <li><b>Crossbow</b> — uses the time since the loading right-click, or
 *       {@code charge_min_ms} if none was recorded, so the check passes.</li>
 * </ul>
 *
 * <p>A tool trim must be in the <em>main-hand slot</em> for either path.
 */
public final class BowChargeListener implements Listener {

    private final ToolTrimStore store;
    private final TrimUseHandler dispatcher;
    private final TrimConfig       config;

    /** Tracks the millis timestamp when each player started drawing their bow. */
    private final Map<UUID, Long> drawStarts = new ConcurrentHashMap<>();

    public BowChargeListener(ToolTrimStore store,
                             TrimUseHandler dispatcher,
                             TrimConfig config) {
        this.store      = store;
        this.dispatcher = dispatcher;
        this.config     = config;
    }

    // ── Draw start ───────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBowDraw(PlayerInteractEvent event) {
        // A click into the air arrives cancelled, so only a denied item use is skipped.
        if (event.useItemInHand() == Event.Result.DENY) return;
        // Off-hand interactions are ignored, so a bow held in the off hand never records a draw
        // start.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!event.getAction().isRightClick()) return;

        Player player = event.getPlayer();

        // Must be a bow or crossbow in main hand
        Material mainType = player.getInventory().getItemInMainHand().getType();
        if (mainType != Material.BOW && mainType != Material.CROSSBOW) return;

        // Must have a weapon-slot trim
        if (store.getMainHandPattern(player) == null) {
            // Clearing here drops a start recorded while a trimmed bow was held, so it cannot pair
            // with a later shot.
            clearDraw(player.getUniqueId());
            return;
        }

        // Don't track draw if blocking
        if (player.isBlocking()) return;

        // Each right-click overwrites the start, so the duration counts from the latest click. A
        // crossbow keeps the loading click's start, so the firing click does not reset it.
        if (mainType == Material.CROSSBOW) {
            drawStarts.putIfAbsent(player.getUniqueId(), System.currentTimeMillis());
        } else {
            drawStarts.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    // ── Release / shoot ──────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Must have a weapon-slot trim
        if (store.getMainHandPattern(player) == null) return;

        UUID id = player.getUniqueId();

        // Use the shooting item, falling back to the main hand.
        Material weaponType = event.getBow() != null
                ? event.getBow().getType()
                : player.getInventory().getItemInMainHand().getType();

        // charge_min_ms takes precedence. When it is missing, sweet_spot_min_ms is read, and then
        // 700 ms is used.
        long minMs = config.config.getLong("tool_trims.triggers.ranged.charge_min_ms",
                config.config.getLong("tool_trims.triggers.ranged.sweet_spot_min_ms", 700L));

        // The crossbow path is chosen by the shooting item, which can differ from the main-hand
        // item checked for the trim.
        if (weaponType == Material.CROSSBOW) {
            // Crossbow: time since the right-click; without a recorded start
            // the minimum charge is assumed.
            Long start = drawStarts.remove(id);
            // Without a recorded start, durationMs equals minMs, so the check below passes and the
            // trigger fires.
            long durationMs = start != null
                    ? System.currentTimeMillis() - start
                    : minMs;   // assume min-charge if no draw time recorded
            if (durationMs >= minMs) {
                dispatcher.tryUse(
                        TriggerContext.ranged(player, durationMs), null);
            }
            return;
        }

        // Regular bow: require a prior draw and check the duration.
        Long start = drawStarts.remove(id);
        if (start == null) return; // player shot without drawing — ignore

        // With the default of 700 ms, a draw started 900 ms earlier fires and one started 500 ms
        // earlier does not. Exactly 700 ms fires.
        long durationMs = System.currentTimeMillis() - start;
        if (durationMs < minMs) return; // too short — no trigger

        dispatcher.tryUse(
                TriggerContext.ranged(player, durationMs), null);
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // This handler also runs for cancelled events, so a pending start is always dropped on
        // quit and cannot pair with a shot after rejoining.
        clearDraw(event.getPlayer().getUniqueId());
    }

    private void clearDraw(UUID id) {
        drawStarts.remove(id);
    }

}
