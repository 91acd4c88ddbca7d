package divi.powerTrims.goto_;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Utility for identifying armor smithing template materials
 */
public final class TrimTemplates {

    /**
     * Only template materials whose names end with this suffix count as trim templates.
     */
    private static final String SUFFIX = "_ARMOR_TRIM_SMITHING_TEMPLATE";

    /**
     * Checks if item is a trim template
     * @param item item to check
     * @return true if item is trim template, else false
     */
    public static boolean isTemplate(ItemStack item) {
        // Null items and non-trim templates give false.
        return item != null && getPatternKey(item.getType()) != null;
    }

    /**
     * Gets trim pattern key from template material
     * @param mat material to convert
     * @return pattern key, or null
     */
    public static String getPatternKey(Material mat) {
        if (mat == null) {
            return null;
        }

        String name = mat.name();
        if (!name.endsWith(SUFFIX)) {
            return null;
        }

        // For example, COAST_ARMOR_TRIM_SMITHING_TEMPLATE gives "coast".
        // NETHERITE_UPGRADE_SMITHING_TEMPLATE lacks the suffix, so it gives null.
        return name.substring(0, name.length() - SUFFIX.length()).toLowerCase(Locale.ROOT);
    }
}
