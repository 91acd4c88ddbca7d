/*
 * Defines persistent data keys under the plugin's namespace that mark armor as awakened, tied to
 * an owner and tied to a trim pattern, and reads those markers back from item metadata.
 * matchesFullSet combines these readers to decide whether a set of armor counts as a complete
 * awakened set of one pattern. metaOf is the shared guard that turns null or air items into a null
 * meta, so the readers return false or null for them.
 */
package divi.powerTrims.goto_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.TrimHelper;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class TrimItemKeys {
    /**
     * Holds a byte where only the value 1 means awakened.
     */
    public final NamespacedKey awakenedKey;
    /**
     * Holds the owner's UUID in its string form.
     */
    public final NamespacedKey ownerKey;
    /**
     * Holds a pattern key without namespace, resolved in the minecraft namespace after
     * lowercasing.
     */
    public final NamespacedKey trimKey;
    public final NamespacedKey awakenedAtKey;

    public TrimItemKeys(PowerTrimss plugin) {
        this.awakenedKey = new NamespacedKey(plugin, "powertrim_awakened");
        this.ownerKey = new NamespacedKey(plugin, "powertrim_owner");
        this.trimKey = new NamespacedKey(plugin, "powertrim_trim_key");
        this.awakenedAtKey = new NamespacedKey(plugin, "powertrim_awakened_at");
    }

    public final boolean isAwakened(ItemStack item) {
        ItemMeta meta = metaOf(item);
        if (meta == null) {
            return false;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // A missing tag or any byte other than 1 counts as not awakened.
        Byte value = pdc.get(this.awakenedKey, PersistentDataType.BYTE);
        return value != null && value == (byte) 1;
    }

    public final boolean isOwnedBy(ItemStack item, UUID owner) {
        ItemMeta meta = metaOf(item);
        if (meta == null || owner == null) {
            return false;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String value = pdc.get(this.ownerKey, PersistentDataType.STRING);
        // Compares with the UUID's standard string form, so the stored text must match it exactly,
        // including case.
        return value != null && value.equals(owner.toString());
    }

    public final TrimPattern getTrimPattern(ItemStack item) {
        ItemMeta meta = metaOf(item);
        if (meta == null) {
            return null;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String value = pdc.get(this.trimKey, PersistentDataType.STRING);
        if (value == null || value.isBlank()) {
            return null;
        }

        // Returns null when the stored key names no registered pattern.
        return Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(value.toLowerCase()));
    }

    /**
     * Needs at least 4 entries, and every entry must pass. The value from TrimHelper.getTrimPattern and the
     * stored trim key must both equal the pattern. A null owner skips the ownership check.
     */
    public boolean matchesFullSet(ItemStack[] armor, UUID owner, TrimPattern pattern) {
        if (pattern == null || armor == null || armor.length < 4) {
            return false;
        }

        for (ItemStack piece : armor) {
            if (piece == null || piece.getType() == Material.AIR) {
                return false;
            }

            // Calling equals on the non-null pattern makes a null lookup result a plain mismatch
            // instead of an exception.
            if (!pattern.equals(TrimHelper.getTrimPattern(piece))) {
                return false;
            }

            if (!this.isAwakened(piece)) {
                return false;
            }

            if (!pattern.equals(this.getTrimPattern(piece))) {
                return false;
            }

            if (owner != null && !this.isOwnedBy(piece, owner)) {
                return false;
            }
        }

        return true;
    }

    public static ItemMeta metaOf(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return null;
        }
        return item.getItemMeta();
    }
}
