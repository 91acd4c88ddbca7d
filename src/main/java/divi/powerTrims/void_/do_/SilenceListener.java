package divi.powerTrims.void_.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.else_.WorldGuardHook;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.TrimHelper;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Silence trim ultimate. A sneaking switch to hotbar slot 0 with an upgraded Silence set starts
 * the casting phase and the sculk spread, then the tornado; its end puts the blocks back.
 */
public class SilenceListener implements Listener {
    private final PowerTrimss plugin;
    private final NamespacedKey key;
    private final TrimConfig config;
    public final SilenceUltState data;
    private final SilenceEffects visuals;

    public SilenceListener(PowerTrimss plugin, NamespacedKey key, SilenceUltState data, TrimConfig config) {
        this.plugin = plugin;
        this.key = key;
        this.data = data;
        this.config = config;
        this.visuals = new SilenceEffects(plugin, this, data);
    }

    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        if (!player.isSneaking() || event.getNewSlot() != 0 || data.active.containsKey(playerId)) {
            return;
        }
        if (!config.isAbilityEnabled("silence") || !TrimHelper.canUsePatternWithKey(plugin, player, TrimPattern.SILENCE, key)) {
            return;
        }
        if (!WorldGuardHook.isAllowed(player)) {
            Messages.sendError(player, "Cannot use ultimate in this region.");
            return;
        }
        TrimUltimateActivateEvent activate = new TrimUltimateActivateEvent(player, TrimPattern.SILENCE, "Silence");
        Bukkit.getPluginManager().callEvent(activate);
        if (activate.isCancelled()) {
            return;
        }
        // Cancelling keeps the held slot unchanged. The empty map lets the sculk spread save the
        // blocks it changes.
        event.setCancelled(true);
        data.active.put(playerId, System.currentTimeMillis());
        data.casting.add(playerId);
        data.changedBlocks.put(playerId, new HashMap<>());
        visuals.castingPhase(player);
        visuals.spreadSculk(player);
        Messages.sendTagged(player, "Silence", ChatColor.DARK_AQUA, "** THE DEEP DARK AWAKENS **");
    }

    /**
     * Ends the ultimate of a player who is still online once the tornado is over.
     */
    public final void endUltimate(Player player) {
        clearPlayer(player.getUniqueId());
        Messages.sendTagged(player, "Silence", ChatColor.DARK_AQUA, "The silence fades.");
    }

    /**
     * Drops the player's state and puts back the changed blocks. The tornado task ends itself
     * once the player is offline. Safe to repeat.
     */
    public final void clearPlayer(UUID playerId) {
        data.casting.remove(playerId);
        data.active.remove(playerId);
        visuals.restoreBlocks(playerId);
    }

    /**
     * Ends every running Silence ultimate, for plug-in disable.
     */
    public final void endAll() {
        data.active.keySet().forEach(this::clearPlayer);
    }
}
