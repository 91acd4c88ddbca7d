// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public final class StandInCraftingInventory extends StandInInventory implements CraftingInventory {
    private Recipe recipe;

    StandInCraftingInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        super(holder, type, size, title);
    }

    ItemStack getResult() {
        return getItem(0);
    }

    ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[getSize() - 1];
        for (int i = 0; i < matrix.length; i++) matrix[i] = getItem(i + 1);
        return matrix;
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(0, newResult);
    }

    void setMatrix(ItemStack[] contents) {
        if (contents.length > getSize() - 1) throw new IllegalArgumentException("Invalid inventory size; expected " + (getSize() - 1) + " or less");
        for (int i = 0; i < getSize() - 1; i++) setItem(i + 1, i < contents.length ? contents[i] : null);
    }

    @Override
    public Recipe getRecipe() {
        return recipe;
    }

    void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }
}
