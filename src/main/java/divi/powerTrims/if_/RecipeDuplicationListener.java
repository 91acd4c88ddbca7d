/*
 * Blocks crafting of armor trim smithing templates when config turns duplication off for that
 * trim. As each crafting grid is prepared, the recipe result's material is looked up in a fixed
 * table of trim names. Non-template results and recipes keyed outside the minecraft namespace pass
 * untouched, and otherwise the grid's result is cleared when the config flag is false.
 */
package divi.powerTrims.if_;

import divi.powerTrims.case_.TrimConfig;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

public final class RecipeDuplicationListener implements Listener {
    private final TrimConfig config;

    /**
     * Maps each template material to the name used in its config key; results missing from this
     * map are ignored.
     */
    private static final Map<Material, String> NAMES = new HashMap<>();

    static {
        NAMES.put(Material.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE, "sentry");
        NAMES.put(Material.VEX_ARMOR_TRIM_SMITHING_TEMPLATE, "vex");
        NAMES.put(Material.WILD_ARMOR_TRIM_SMITHING_TEMPLATE, "wild");
        NAMES.put(Material.COAST_ARMOR_TRIM_SMITHING_TEMPLATE, "coast");
        NAMES.put(Material.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE, "dune");
        NAMES.put(Material.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE, "wayfinder");
        NAMES.put(Material.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE, "raiser");
        NAMES.put(Material.SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE, "shaper");
        NAMES.put(Material.HOST_ARMOR_TRIM_SMITHING_TEMPLATE, "host");
        NAMES.put(Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE, "ward");
        NAMES.put(Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE, "silence");
        NAMES.put(Material.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE, "tide");
        NAMES.put(Material.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE, "snout");
        NAMES.put(Material.RIB_ARMOR_TRIM_SMITHING_TEMPLATE, "rib");
        NAMES.put(Material.EYE_ARMOR_TRIM_SMITHING_TEMPLATE, "eye");
        NAMES.put(Material.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE, "spire");
        NAMES.put(Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE, "flow");
        NAMES.put(Material.BOLT_ARMOR_TRIM_SMITHING_TEMPLATE, "bolt");
    }

    public RecipeDuplicationListener(TrimConfig config) {
        this.config = config;
    }

    /**
     * HIGHEST priority runs this after lower-priority listeners, so clearing the result here comes
     * after anything they set.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onPrepareCraft(PrepareItemCraftEvent event) {
        if (event.getRecipe() == null || event.getRecipe().getResult() == null) {
            return;
        }
        ItemStack result = event.getRecipe().getResult();
        String name = NAMES.get(result.getType());
        if (name == null) {
            return;
        }
        // Only vanilla duplication recipes are governed by the config
        if (event.getRecipe() instanceof Keyed) {
            NamespacedKey key = ((Keyed) event.getRecipe()).getKey();
            if (!key.getNamespace().equals("minecraft")) {
                return;
            }
        }
        // Example: a vex template result reads recipes.trim_duplication.vex, and when that is
        // false the result slot is emptied. Recipes that are not Keyed skip the namespace check
        // and still reach this test.
        if (!config.getBoolean("recipes.trim_duplication." + name)) {
            event.getInventory().setResult(null);
        }
    }
}
