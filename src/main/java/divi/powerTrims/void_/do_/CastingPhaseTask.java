package divi.powerTrims.void_.do_;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class CastingPhaseTask extends BukkitRunnable {

    CastingPhaseTask(SilenceEffects owner, Player player, World world) {
        this.owner = owner;
        this.player = player;
        this.world = world;
    }

    private int ticks = 0;
    private SilenceEffects owner;
    private final Player player;
    private final World world;


    @Override
    public final void run() {
        // After 100 ticks, or once the id leaves data.casting, the animation still starts if the
        // player is online.
        if (!player.isOnline() || !owner.data.casting.contains(player.getUniqueId()) || ticks >= 100) {
            if (player.isOnline()) {
                owner.playAnimation(player);
            }
            this.cancel();
            return;
        }

        if (ticks % 10 == 0) {
            // Offset of up to ±2 × data.lightningSpread blocks, so a value of 3 gives ±6. This is
            // only a visual effect.
            double xOffset = (owner.random.nextDouble() - 0.5) * owner.data.lightningSpread * 4.0;
            double zOffset = (owner.random.nextDouble() - 0.5) * owner.data.lightningSpread * 4.0;
            world.strikeLightningEffect(player.getLocation().clone().add(xOffset, 0, zOffset));
        }
        if (ticks % 4 == 0) {
            SilenceEffects.pullNearbyPlayers(player);
        }
        ticks++;
    }
}
