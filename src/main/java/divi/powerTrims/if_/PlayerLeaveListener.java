/*
 * Both quit and kick run the same cleanup, so if both fire for one departure the movement session
 * is only finished once, because finish removes it first.
 */
package divi.powerTrims.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.do_.EyeAbility;
import divi.powerTrims.void_.do_.SilenceListener;
import divi.powerTrims.void_.if_.CoastListener;
import divi.powerTrims.void_.int_.WildListener;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Drops the per-player state that four abilities keep by UUID, and ends the player's movement
 * window while they are still online, so none of it outlives the player's connection.
 */
public final class PlayerLeaveListener implements Listener {

    private final PowerTrimss plugin;

    public PlayerLeaveListener(PowerTrimss plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cleanup(event.getPlayer());
    }

    @EventHandler
    public void onKick(PlayerKickEvent event) {
        cleanup(event.getPlayer());
    }

    private void cleanup(Player player) {
        UUID id = player.getUniqueId();
        WildListener wild = plugin.getWildUlt();
        // Each ability's state is cleared only when the plugin returns a non-null instance for it.
        if (wild != null) wild.clearPlayer(id);
        SilenceListener silence = plugin.getSilenceUlt();
        if (silence != null) silence.clearPlayer(id);
        CoastListener coast = plugin.getCoastUlt();
        if (coast != null) coast.clearPlayer(id);
        EyeAbility eye = plugin.getEyeTrim();
        if (eye != null) eye.endTrueSight(id);
        // Runs during the event while the player still counts as online, so finish restores flight
        // and gravity and resumes checks instead of just dropping the session.
        AntiCheatCompat.cleanup(player, "offline");
    }
}
