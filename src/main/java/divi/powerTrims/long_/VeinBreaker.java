package divi.powerTrims.long_;

import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Utility for breaking a set of blocks on behalf of a {@link Player}.
 */
public final class VeinBreaker {

    /**
     * Breaks all blocks in {@code blocks} other than {@code origin}, using
     * {@link Player#breakBlock(Block)}.
     *
     * <p>Blocks that are already air are skipped.
     *
     * @param player      the breaking player (for {@code breakBlock} attribution)
     * @param origin      the originating block — excluded from the break set
     * @param blocks      all blocks to consider breaking
     * @param onBroken    called once per successfully broken block; may be null
     */
    public static void breakBlocks(Player player,
                                   Block origin,
                                   Iterable<Block> blocks,
                                   Consumer<Block> onBroken) {
        for (Block block : blocks) {
            // The origin is excluded even when blocks contains it, so callers may pass a set that
            // includes the origin block.
            if (block.equals(origin)) continue;
            if (block.getType().isAir()) continue;
            // onBroken runs only when breakBlock reports success. A null callback still lets the
            // break happen and only skips the notification.
            if (player.breakBlock(block) && onBroken != null) {
                onBroken.accept(block);
            }
        }
    }
}
