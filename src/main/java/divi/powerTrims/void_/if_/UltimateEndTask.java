/*
 * Fires once, state.durationSeconds after activation, and ends the form through endUltimate, which
 * ignores a player who already left it.
 */
package divi.powerTrims.void_.if_;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class UltimateEndTask extends BukkitRunnable {

    private final Player player;
    private CoastListener owner;

    UltimateEndTask(CoastListener owner, Player player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void run() {
        this.owner.endUltimate(this.player);
    }
}
