package divi.powerTrims.long_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.TrimHelper;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;

/**
 * Reads and writes {@link TrimPattern} data to
 * arbitrary {@link ItemStack}s via
 * {@link org.bukkit.persistence.PersistentDataContainer}.
 *
 * <p>This is a <em>separate</em> system from vanilla armor trims. It uses
 * {@link ItemMeta#getPersistentDataContainer()} to
 * store the pattern key on any item (tool, shield, etc.) without touching the
 * item's vanilla armor-trim slots.
 *
 * <h3>Slot convention</h3>
 * <ul>
 *   <li><b>Weapon slot</b> — main hand. Designed for pickaxes, axes, and melee weapons.</li>
 *   <li><b>Bonus slot</b>  — off hand. Designed for shields.</li>
 * </ul>
 *
 * <h3>Key</h3>
 * {@code <plugin>:tool_trim} — a {@link PersistentDataType#STRING}
 * holding the lowercase pattern key (e.g. {@code "silence"}).
 */
public class ToolTrimStore {

    private final NamespacedKey key;

    public ToolTrimStore(PowerTrimss plugin) {
        // The key is namespaced by this plugin, so values stored under another plugin's namespace
        // are not read.
        this.key = new NamespacedKey(plugin, "tool_trim");
    }

    // ── Read ─────────────────────────────────────────────────────────────────

    /**
     * Reads the {@link TrimPattern} stored on {@code item}, or
     * {@code null} if the item carries no pattern or is null/AIR.
     *
     * @param item any inventory item (tool, shield, etc.)
     * @return the registered {@link TrimPattern}, or {@code null}
     */
    @SuppressWarnings("deprecation")
    public final TrimPattern getPattern(ItemStack item) {
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        String val = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        if (val == null) return null;
        // The stored text is lowercased and looked up in the minecraft namespace. A name that is
        // not registered there returns null.
        NamespacedKey pkey = NamespacedKey.minecraft(val.toLowerCase());
        return Registry.TRIM_PATTERN.get(pkey);
    }

    // ── Write ────────────────────────────────────────────────────────────────

    /**
     * Writes {@code pattern} to {@code item}'s persistent data container,
     * replacing any existing pattern. Does not add a vanilla armor-trim
     * overlay — the pattern is purely for gameplay logic.
     *
     * @param item    the item to stamp (must not be AIR)
     * @param pattern the pattern to store
     */
    public final void setPattern(ItemStack item, TrimPattern pattern) {
        if (item == null || pattern == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        // Only the key part is stored, without its namespace. getPattern puts "minecraft" back, so
        // patterns from other namespaces do not round-trip.
        meta.getPersistentDataContainer().set(
                key, PersistentDataType.STRING, pattern.getKey().getKey().toLowerCase());
        // getItemMeta returns a copy, so the change takes effect only once it is written back
        // here.
        item.setItemMeta(meta);
    }

    // ── Convenience accessors ────────────────────────────────────────────────

    /** Pattern in the player's <em>main hand</em> (weapon slot). */
    public final TrimPattern getMainHandPattern(Player player) {
        // The result reflects the item currently in the main hand. Nothing is cached, so switching
        // items changes it at once.
        return getPattern(player.getInventory().getItemInMainHand());
    }

    /** Pattern in the player's <em>off hand</em> (bonus slot). */
    public final TrimPattern getOffHandPattern(Player player) {
        return getPattern(player.getInventory().getItemInOffHand());
    }

    // ── Static helpers ───────────────────────────────────────────────────────

    /**
     * Counts how many of the player's equipped armor pieces carry
     * {@code pattern}.
     *
     * @param player  the player to inspect
     * @param pattern the target pattern
     * @return 0–4
     */
    public static int countMatchingArmor(Player player, TrimPattern pattern) {
        int count = 0;
        for (ItemStack piece : player.getInventory().getArmorContents()) {
            TrimPattern armorPattern = TrimHelper.getTrimPattern(piece);
            // A null pattern never matches, so the count is then 0.
            if (pattern != null && armorPattern != null && pattern.getKey().equals(armorPattern.getKey())) {
                count++;
            }
        }
        return count;
    }
}
