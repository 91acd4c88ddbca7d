/*
 * Grows a square ring of sculk outward from a player, one ring per run, on the ground blocks
 * around them. For each column it finds the highest block, and changes that block only if it is
 * solid, not already sculk, and within data.sculkRadius. Before the change, it stores the block's
 * data in the player's data.changedBlocks map so that SilenceEffects.restoreBlocks can put it
 * back. About 15% of changed blocks also get a temporary magma block above them, which
 * TemporaryMagmaTask reverts on its own.
 */
package divi.powerTrims.void_.do_;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run handles the square ring at the current radius, which grows by one per tick until it
 * passes data.sculkRadius.
 */
final class SculkSpreadTask extends BukkitRunnable {

    SculkSpreadTask(SilenceEffects owner, UUID uuid, Player player) {
        this.owner = owner;
        this.uuid = uuid;
        this.player = player;
    }

    private int radius = 0;
    private SilenceEffects owner;
    private final UUID uuid;
    private final Player player;


    @Override
    public final void run() {
        if (!owner.data.casting.contains(uuid) || !player.isOnline() || radius > owner.data.sculkRadius) {
            this.cancel();
            return;
        }
        Location playerLocation = player.getLocation();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Skips interior cells so only the ring's border is visited. At radius 0, the
                // single cell (0,0) passes because neither coordinate is below 0. At radius 2,
                // this keeps 16 of the 25 cells in the 5×5 square.
                if (Math.abs(x) < radius && Math.abs(z) < radius) continue;
                Location groundLoc = playerLocation.clone().add(x, -1, z);
                Location highestLoc = groundLoc.getWorld().getHighestBlockAt(groundLoc).getLocation();
                // The square's corners reach past the radius, and this distance includes height,
                // so corner cells and columns whose top is far above or below the player are
                // skipped.
                if (highestLoc.distanceSquared(playerLocation) > owner.data.sculkRadius * owner.data.sculkRadius) continue;
                Material mat = highestLoc.getBlock().getType();
                if (mat.isAir() || !mat.isSolid() || mat == Material.SCULK) continue;
                Map<Location, BlockData> playerBlocks = owner.data.changedBlocks.get(player.getUniqueId());
                // This task never creates the map, so nothing changes unless data.changedBlocks
                // already holds one for the player. The containsKey check keeps the first saved
                // data, so a restore yields the original block and not sculk.
                if (playerBlocks != null && !playerBlocks.containsKey(highestLoc)) {
                    playerBlocks.put(highestLoc, highestLoc.getBlock().getBlockData());
                    highestLoc.getBlock().setType(Material.SCULK);
                    highestLoc.getWorld().playSound(highestLoc, Sound.BLOCK_SCULK_SPREAD, 1.0f, 1.0f);
                    if (owner.random.nextDouble() < 0.15) {
                        // The magma goes one block above the new sculk, and the type it replaces
                        // is handed to the task that reverts it. This block is not recorded in
                        // changedBlocks.
                        Location magmaLoc = highestLoc.clone().add(0,1,0);
                        Material originalType = magmaLoc.getBlock().getType();
                        magmaLoc.getBlock().setType(Material.MAGMA_BLOCK);

                        new TemporaryMagmaTask(owner, magmaLoc, originalType).runTaskTimer(owner.plugin, 0L, 1L);
                    }
                }
            }
        }
        radius++;
    }
}
