/*
 * Registers extra crafting recipes that output armor trim smithing templates, one per name in
 * TRIM_NAMES, built from config keys under "<name>.custom_dupe.". register() first removes every
 * recipe whose key it recorded on the previous call. It then builds a shaped or shapeless recipe
 * for each enabled name from its ingredient string, adds it to the server and records its key.
 * Each name is built inside its own try block, so a bad entry is tracked and logged and the
 * remaining names are still processed.
 */
package divi.powerTrims.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public class CustomDupeRecipes {

    private final PowerTrimss plugin;
    private final TrimConfig config;

    /** Keys of every custom recipe registered during the last {@link #register()} call. */
    public final List<NamespacedKey> registeredKeys = new ArrayList<>();

    /**
     * Each name serves as the config section prefix, and, uppercased, as the start of the template
     * Material constant; a name with no matching constant makes materialFor return null, which
     * register reports for that name only.
     */
    private static final String[] TRIM_NAMES = {
        "sentry", "silence", "vex", "ward", "wild",
        "coast", "dune", "eye", "host", "raiser",
        "shaper", "rib", "snout", "spire", "tide",
        "wayfinder", "flow", "bolt"
    };

    public CustomDupeRecipes(PowerTrimss plugin, TrimConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * (Re)registers all custom dupe recipes. Removes previously registered ones
     * first so that reloading config does not duplicate recipes.
     */
    public final void register() {
        // Remove previously registered custom recipes
        for (NamespacedKey key : registeredKeys) Bukkit.removeRecipe(key);
        // Cleared only after removal so the list holds exactly the keys added during this call.
        registeredKeys.clear();

        for (String name : TRIM_NAMES) {
            String prefix = name + ".custom_dupe.";
            // A false enabled flag skips the trim before any parsing, so nothing is registered or
            // recorded for it.
            if (!config.getBoolean(prefix + "enabled")) continue;

            try {
                boolean shaped = config.getBoolean(prefix + "shaped");
                int yieldAmount = config.getInt(prefix + "yield_amount");
                // A zero or negative yield falls back to 2, e.g. yield_amount 0 gives 2 templates
                // and yield_amount 5 gives 5.
                int amount = yieldAmount > 0 ? yieldAmount : 2;

                Material trimMat = materialFor(name);
                if (trimMat == null) {
                    throw new IllegalArgumentException("Unknown trim material for " + name);
                }

                ItemStack result = new ItemStack(trimMat, amount);
                // The key depends only on the trim name, so each reload re-adds the recipe under
                // the same key that was just removed.
                NamespacedKey key = new NamespacedKey(plugin, name + "_custom_dupe");

                String ingredientsRaw = config.getString(prefix + "ingredients");
                // An empty ingredients string is only warned about; the continue inside the try
                // moves straight on to the next name.
                if (ingredientsRaw == null || ingredientsRaw.trim().isEmpty()) {
                    plugin.getLogger().warning("Skipping custom dupe recipe for " + name + ": ingredients string is empty");
                    continue;
                }

                // Entries are separated by ';' and each must be "left=right": for shaped recipes
                // the left side is a shape character, and for shapeless ones it is ignored and the
                // right side may end in ":count".
                String[] parts = ingredientsRaw.split(";");

                if (shaped) {
                    ShapedRecipe recipe = new ShapedRecipe(key, result);
                    String shapeStr = config.getString(prefix + "shape");
                    if (shapeStr == null || shapeStr.isEmpty()) {
                        throw new IllegalArgumentException("Shape string is empty");
                    }

                    // Rows are comma-separated, e.g. "ABA,BCB,ABA" gives three rows of three
                    // characters; a shape Bukkit rejects throws and is reported by the catch
                    // below.
                    String[] rows = shapeStr.split(",");
                    recipe.shape(rows);

                    for (String part : parts) {
                        String[] kv = part.split("=");
                        // Entries without exactly one '=' are skipped silently.
                        if (kv.length != 2) continue;

                        // Only the first character of the left side is used, so "A=..." and
                        // "Abc=..." both bind 'A'; a blank left side makes charAt throw, which the
                        // catch reports.
                        char charKey = kv[0].trim().charAt(0);
                        String[] materialNames = kv[1].split(",");
                        List<Material> choices = new ArrayList<>();

                        for (String m : materialNames) {
                            // matchMaterial ignores case and accepts a "minecraft:" prefix;
                            // unresolvable names are dropped rather than failing the recipe.
                            Material mat = Material.matchMaterial(m.trim());
                            if (mat != null) choices.add(mat);
                        }

                        // When no name resolves, the character gets no ingredient at all instead
                        // of an empty choice.
                        if (!choices.isEmpty()) {
                            recipe.setIngredient(charKey, new RecipeChoice.MaterialChoice(choices));
                        }
                    }

                    // The key is recorded only after addRecipe returns, so a recipe the server
                    // refused is not removed on the next call.
                    Bukkit.addRecipe(recipe);
                    registeredKeys.add(key);
                    plugin.getLogger().info("Registered shaped custom dupe recipe for " + name);
                } else {
                    ShapelessRecipe recipe = new ShapelessRecipe(key, result);

                    for (String part : parts) {
                        String[] kv = part.split("=");
                        if (kv.length != 2) continue;

                        // A value such as "IRON_INGOT,GOLD_INGOT:3" yields the two material names
                        // and a count of 3; without ":" the count stays 1.
                        String[] vParts = kv[1].split(":");
                        String[] materialNames = vParts[0].split(",");
                        int count = 1;

                        if (vParts.length > 1) {
                            // A non-numeric count throws NumberFormatException, which abandons the
                            // whole recipe for this name.
                            count = Integer.parseInt(vParts[1].trim());
                        }

                        List<Material> choices = new ArrayList<>();
                        for (String m : materialNames) {
                            Material mat = Material.matchMaterial(m.trim());
                            if (mat != null) choices.add(mat);
                        }

                        if (!choices.isEmpty()) {
                            RecipeChoice.MaterialChoice choiceObj = new RecipeChoice.MaterialChoice(choices);
                            // The same choice is added count times, so a count of 3 needs three
                            // matching items in the grid; Bukkit refuses more than nine
                            // ingredients in one shapeless recipe.
                            for (int j = 0; j < count; j++) recipe.addIngredient(choiceObj);
                        }
                    }

                    Bukkit.addRecipe(recipe);
                    registeredKeys.add(key);
                    plugin.getLogger().info("Registered shapeless custom dupe recipe for " + name);
                }
            } catch (Exception e) {
                // Catching Exception keeps one trim's failure from stopping registration of the
                // rest.
                PowerTrimss.getErrorTracker().trackError(e);
                plugin.getLogger().warning("Failed to register custom dupe recipe for " + name + ": " + e.getMessage());
            }
        }
    }

    /**
     * Maps e.g. "wild" to WILD_ARMOR_TRIM_SMITHING_TEMPLATE; an unknown constant becomes null
     * instead of an exception.
     */
    private static Material materialFor(String name) {
        try {
            return Material.valueOf(name.toUpperCase() + "_ARMOR_TRIM_SMITHING_TEMPLATE");
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
