package divi.powerTrims.long_;

import divi.powerTrims.else_.ApiHolder;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Renders a live tool progress bar into the player's action bar.
 *
 * <p>Uses the slot named {@code "powertrims_tool_build"} at priority 10.
 */
public final class ProgressDisplay {

    /** Priority reserved for the tool-build slot. */
    private static final int BUILD_PRIORITY = 10;

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Shows (or refreshes) the tool progress slot for {@code player}.
     *
     * @param player      the holder
     * @param patternKey  trim pattern key shown in the label
     * @param count       consecutive actions so far
     * @param threshold   actions required to fire the trigger
     */
    public static void showBuild(Player player,
                                 String patternKey,
                                 int count,
                                 int threshold) {
        // Returns without drawing or setting a slot when ApiHolder.isAvailable() is false.
        if (!ApiHolder.isAvailable()) return;
        // 8-block bar; filled portion ratio → 0..8
        int filled = threshold > 0
                ? (int) Math.round((double) count / threshold * 8)
                : 0;
        // Rounding maps the ratio to 0..8 cells: 2 of 3 gives 5.33, which rounds to 5. The clamp
        // shows a full bar for counts above the threshold and an empty bar for negatives.
        filled = Math.max(0, Math.min(8, filled));
        // Filled and empty cells always add up to 8, so the bar keeps a fixed width.
        String bar = ChatColor.GREEN  + "\u2588".repeat(filled)
                   + ChatColor.DARK_GRAY + "\u2591".repeat(8 - filled);
        String animated = ChatColor.AQUA + "[" + patternKey + "] " + bar
                        + ChatColor.WHITE + " " + count + "/" + threshold;

        // clearBuild uses the same slot name, so both must change together.
        ApiHolder.api.setSlot(player,
                "powertrims_tool_build",
                BUILD_PRIORITY,
                animated,
                3_000L);
    }

    /**
     * Clears the tool progress slot from {@code player}'s action bar
     * immediately.
     *
     * @param player the holder
     */
    public static void clearBuild(Player player) {
        if (!ApiHolder.isAvailable()) return;
        ApiHolder.api.clearSlot(player, "powertrims_tool_build");
    }
}
