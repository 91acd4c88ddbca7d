// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    final ItemStack[] items;
    final List<HumanEntity> viewers = new ArrayList<>();

    StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public static StandInInventory create(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(holder, InventoryType.CHEST, size, title == null ? "Chest" : title);
    }

    public static StandInInventory create(InventoryHolder holder, InventoryType type, String title) {
        return switch (type) {
            case WORKBENCH -> new StandInCraftingInventory(holder, type, 10, title == null ? "Crafting" : title);
            case CRAFTING -> new StandInCraftingInventory(holder, type, 5, title == null ? "Crafting" : title);
            case SMITHING -> new StandInSmithingInventory(holder, title == null ? "Upgrade Gear" : title);
            case PLAYER -> new StandInInventory(holder, type, 41, title == null ? "Player" : title);
            case CHEST -> new StandInInventory(holder, type, 27, title == null ? "Chest" : title);
        };
    }

    static int maxStack(ItemStack item) {
        // Uses a hard-coded table: ender pearls and armor stands cap at 16, the listed weapons,
        // tools, armor and potions cap at 1, and everything else caps at 64. Bukkit reads
        // Material.getMaxStackSize instead, so snowballs and eggs, for example, cap at 16 there
        // but at 64 here.
        String n = item.getType().name();
        if (n.equals("ENDER_PEARL") || n.equals("ARMOR_STAND")) return 16;
        if (n.equals("POTION") || n.equals("BOW") || n.equals("CROSSBOW") || n.equals("TRIDENT") || n.equals("SHIELD") || n.equals("ELYTRA")
                || n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_SHOVEL") || n.endsWith("_HOE")
                || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS")) {
            return 1;
        }
        return 64;
    }

    static boolean similar(ItemStack a, ItemStack b) {
        if (a == null || b == null) return false;
        ItemStack x = a.clone(), y = b.clone();
        x.setAmount(1);
        y.setAmount(1);
        return x.equals(y);
    }

    public String getTitle() {
        return title;
    }

    static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return empty(items[index]) ? null : items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item.clone();
    }

    int[] storageSlots() {
        int[] slots = new int[items.length];
        for (int i = 0; i < slots.length; i++) slots[i] = i;
        return slots;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            if (empty(stack)) continue;
            int left = stack.getAmount();
            int max = maxStack(stack);
            for (int slot : storageSlots()) {
                if (left == 0) break;
                ItemStack there = items[slot];
                if (!empty(there) && similar(there, stack) && there.getAmount() < max) {
                    int moved = Math.min(left, max - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot : storageSlots()) {
                if (left == 0) break;
                if (empty(items[slot])) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(left, max));
                    items[slot] = put;
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int left = stacks[i].getAmount();
            for (int slot : storageSlots()) {
                if (left == 0) break;
                ItemStack there = items[slot];
                if (!empty(there) && similar(there, stacks[i])) {
                    int taken = Math.min(left, there.getAmount());
                    there.setAmount(there.getAmount() - taken);
                    if (there.getAmount() == 0) items[slot] = null;
                    left -= taken;
                }
            }
            if (left > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (int slot : storageSlots()) {
            if (similar(items[slot], item)) found += items[slot].getAmount();
        }
        return found >= amount;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) contents[i] = getItem(i);
        return contents;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }

    @Override
    public String toString() {
        return type + " '" + title + "' (" + items.length + " slots)";
    }
}
