package divi.powerTrims.void_.if_;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every 20 ticks and refreshes 40-tick effects, so they never lapse between runs. It stops,
 * and removes its deityFormTasks entry, once the player leaves the form or becomes invalid.
 */
final class DeityFormTask extends BukkitRunnable {

    private final Player player;
    private final UUID playerId;

    DeityFormTask(CoastListener owner, UUID playerId, Player player) {
        this.owner = owner;
        this.playerId = playerId;
        this.player = player;
    }

    private CoastListener owner;

    @Override
    public final void run() {
        if (this.owner.state.active.contains(this.playerId) && this.player.isValid()) {
            this.player.addPotionEffect(
                    new PotionEffect(PotionEffectType.CONDUIT_POWER, 40, 0, false, false, true));
            this.player.addPotionEffect(
                    new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 0, false, false, true));
            this.player.addPotionEffect(
                    new PotionEffect(PotionEffectType.WATER_BREATHING, 40, 0, false, false, true));
        } else {
            cancel();
            this.owner.state.deityFormTasks.remove(this.playerId);
        }
    }
}
