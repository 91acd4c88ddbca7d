// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public final class StandInRecipes {
    private static final Object[][] TEMPLATE_BLOCKS = {
        {"sentry", Material.COBBLESTONE}, {"vex", Material.COBBLESTONE}, {"wild", Material.MOSSY_COBBLESTONE},
        {"coast", Material.COBBLESTONE}, {"dune", Material.SANDSTONE}, {"wayfinder", Material.TERRACOTTA},
        {"raiser", Material.TERRACOTTA}, {"shaper", Material.TERRACOTTA}, {"host", Material.TERRACOTTA},
        {"ward", Material.COBBLED_DEEPSLATE}, {"silence", Material.COBBLED_DEEPSLATE}, {"tide", Material.PRISMARINE},
        {"snout", Material.BLACKSTONE}, {"rib", Material.NETHERRACK}, {"eye", Material.END_STONE},
        {"spire", Material.PURPUR_BLOCK}, {"flow", Material.BREEZE_ROD}, {"bolt", Material.COPPER_BLOCK},
    };

    private StandInRecipes() {
    }

    // Adds the armor-trim template duplication recipes, as vanilla has them:
    // minecraft:<pattern>_armor_trim_smithing_template, 7 diamonds around the template with the pattern's block in
    // the middle, giving 2 templates.
    public static void registerVanilla(Server server) {
        // These are the only vanilla recipes present, whereas a real server also registers every
        // other vanilla recipe at start.
        for (Object[] entry : TEMPLATE_BLOCKS) {
            String name = entry[0] + "_armor_trim_smithing_template";
            Material template = Material.valueOf(name.toUpperCase(Locale.ROOT));
            ShapedRecipe recipe = new ShapedRecipe(NamespacedKey.minecraft(name), new ItemStack(template, 2));
            recipe.shape("#S#", "#C#", "###");
            recipe.setIngredient('#', new RecipeChoice.MaterialChoice(Material.DIAMOND));
            recipe.setIngredient('S', new RecipeChoice.MaterialChoice(template));
            recipe.setIngredient('C', new RecipeChoice.MaterialChoice((Material) entry[1]));
            server.addRecipe(recipe);
        }
    }

    public static Recipe match(Iterator<Recipe> recipes, ItemStack[] matrix) {
        int width = matrix.length == 4 ? 2 : 3;
        while (recipes.hasNext()) {
            Recipe recipe = recipes.next();
            if (recipe instanceof ShapedRecipe shaped && matchesShaped(shaped, matrix, width)) return recipe;
            if (recipe instanceof ShapelessRecipe shapeless && matchesShapeless(shapeless, matrix)) return recipe;
        }
        return null;
    }

    private static boolean matchesShaped(ShapedRecipe recipe, ItemStack[] matrix, int width) {
        String[] shape = shrink(recipe.getShape());
        Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
        int h = shape.length, w = shape[0].length();
        for (int dy = 0; dy + h <= width; dy++) {
            for (int dx = 0; dx + w <= width; dx++) {
                for (boolean mirror : new boolean[] {false, true}) {
                    if (fits(shape, choices, matrix, width, dx, dy, mirror)) return true;
                }
            }
        }
        return false;
    }

    // Blank rows and columns at the edges are dropped, as the server does when it builds the pattern, so " A ,   ,   "
    // matches one A anywhere in the grid.
    private static String[] shrink(String[] shape) {
        int top = -1, bottom = -1, left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y < shape.length; y++) {
            for (int x = 0; x < shape[y].length(); x++) {
                if (shape[y].charAt(x) == ' ') continue;
                if (top < 0) top = y;
                bottom = y;
                left = Math.min(left, x);
                right = Math.max(right, x);
            }
        }
        if (top < 0) return shape;
        String[] shrunk = new String[bottom - top + 1];
        for (int y = top; y <= bottom; y++) shrunk[y - top] = shape[y].substring(left, right + 1);
        return shrunk;
    }

    private static boolean fits(String[] shape, Map<Character, RecipeChoice> choices, ItemStack[] matrix, int width, int dx, int dy, boolean mirror) {
        int h = shape.length, w = shape[0].length();
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                ItemStack item = matrix[y * width + x];
                boolean inside = x >= dx && x < dx + w && y >= dy && y < dy + h;
                RecipeChoice choice = null;
                if (inside) {
                    int sx = mirror ? w - 1 - (x - dx) : x - dx;
                    choice = choices.get(shape[y - dy].charAt(sx));
                }
                if (choice == null ? !StandInInventory.empty(item) : StandInInventory.empty(item) || !choice.test(item)) return false;
            }
        }
        return true;
    }

    private static boolean matchesShapeless(ShapelessRecipe recipe, ItemStack[] matrix) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : matrix) {
            if (!StandInInventory.empty(item)) items.add(item);
        }
        List<RecipeChoice> choices = recipe.getChoiceList();
        return items.size() == choices.size() && assign(choices, items, 0, new boolean[items.size()]);
    }

    private static boolean assign(List<RecipeChoice> choices, List<ItemStack> items, int index, boolean[] used) {
        if (index == choices.size()) return true;
        for (int i = 0; i < items.size(); i++) {
            if (!used[i] && choices.get(index).test(items.get(i))) {
                used[i] = true;
                if (assign(choices, items, index + 1, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }
}
