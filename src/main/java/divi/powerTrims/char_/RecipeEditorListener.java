/*
 * Runs a 54-slot chest editor in which a player lays out a 3x3 grid for one armor trim and saves
 * it as that trim's custom recipe in the config. The command checks the trim name and asks the
 * menu listener to open the editor; openEditor builds the inventory around a RecipeHolder, which
 * the click, drag and close handlers test for to recognize it. Clicks and drags are cancelled
 * outside the nine grid slots, grid stacks are cut to one item a tick later, and the surplus, and
 * on close every grid item, go back to the player through giveBack. Saving encodes the grid as a
 * shape plus key=MATERIAL ingredients, writes them and reloads the plugin.
 */
package divi.powerTrims.char_;

import divi.powerTrims.PowerTrimss;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for the recipe editor inventory.
 * Cancels drag and click within the upper inventory except for slots 12,13,14,21,22,23,30,31,32.
 * Slot 25 shows the result.
 */
public final class RecipeEditorListener implements Listener, CommandExecutor {
    private final PowerTrimss plugin;
    private final ConfigMenuListener menu;
    /**
     * Grid slots in row-major order: rows start at 12, 21 and 30, three columns each; the save
     * code relies on this order to build the shape.
     */
    private static final int[] GRID_SLOTS = {12, 13, 14, 21, 22, 23, 30, 31, 32};

    public RecipeEditorListener(PowerTrimss plugin, ConfigMenuListener menu) {
        this.plugin = plugin;
        this.menu = menu;
    }

    /** {@code /ptrecipeeditor <trim>}: opens the editor for one of the trims the menus know. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for non-players or a wrong argument count lets Bukkit show the command's
        // usage.
        if (!(sender instanceof Player player) || args.length != 1) return false;
        // ItemUtils.armorTrimMaterial gives ARMOR_STAND for a name it does not know.
        if (ItemUtils.armorTrimMaterial(args[0]) == Material.ARMOR_STAND) {
            player.sendMessage(ChatColor.RED + "Invalid trim name.");
            return true;
        }
        menu.openRecipeEditor(player, args[0].toLowerCase());
        return true;
    }

    public static void openEditor(Player player, String trimName) {
        RecipeHolder holder = new RecipeHolder(trimName);
        // The holder must exist before the inventory is created, so its inventory field is filled
        // in right after; until then getInventory returns null.
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_PURPLE + "Recipe Editor: " + ItemUtils.capitalize(trimName));
        holder.inventory = inv;

        // Fill background with blank panes, only leaving grid slots open
        ItemStack pane = ItemUtils.blankPane();
        // Every slot is filled first and the grid slots cleared afterwards, leaving exactly the
        // nine grid slots empty.
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, pane);
        }
        
        for (int slot : GRID_SLOTS) {
            inv.setItem(slot, null);
        }

        // Setup manipulation tools
        inv.setItem(49, ItemUtils.createItem(
                Material.LIME_DYE,
                ChatColor.GREEN + "✔ Save Recipe",
                ChatColor.GRAY + "Compile this grid into",
                ChatColor.GRAY + "shape and ingredients."
        ));

        inv.setItem(45, ItemUtils.createItem(
                Material.RED_DYE,
                ChatColor.RED + "✖ Clear Grid",
                ChatColor.GRAY + "Empty all slots in the grid."
        ));

        inv.setItem(53, ItemUtils.createItem(
                Material.BARRIER,
                ChatColor.DARK_RED + "Cancel",
                ChatColor.GRAY + "Return to trim settings",
                ChatColor.GRAY + "without saving."
        ));

        // Show ghost result
        Material tMat = ItemUtils.armorTrimMaterial(trimName);
        inv.setItem(25, ItemUtils.createItem(
                tMat != null ? tMat : Material.PAPER,
                ItemUtils.armorTrimColor(trimName) + "Result: " + ItemUtils.capitalize(trimName) + " Template",
                ChatColor.GRAY + "This visual represents the output."
        ));

        player.openInventory(inv);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent e) {
        // Only editor inventories are handled; recognition is by holder type, not by title.
        if (!(e.getInventory().getHolder() instanceof RecipeHolder holder)) return;
        if (!(e.getWhoClicked() instanceof Player player)) return;

        // Clicks in the player's own inventory pass through untouched.
        if (e.getClickedInventory() != e.getInventory()) {
            return; // Ignore normal player inventory interaction
        }

        int slot = e.getSlot();

        // Check if user clicked on grid
        boolean inGrid = false;
        for (int g : GRID_SLOTS) {
            if (slot == g) { inGrid = true; break; }
        }

        if (inGrid) {
            // Allow moving items inside grid but strictly stack size 1!
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                ItemStack item = holder.getInventory().getItem(slot);
                if (item != null && item.getAmount() > 1) {
                    giveBack(player, item.asQuantity(item.getAmount() - 1));
                    item.setAmount(1);
                    holder.getInventory().setItem(slot, item);
                }
            }, 1L);
            return;
        }

        // Cancel all other clicks
        e.setCancelled(true);

        // Save: encodes the grid row by row, assigning letters A, B, C... to materials in order of
        // first appearance, with spaces for empty slots and commas between rows.
        if (slot == 49) {
            // Save Recipe
            Inventory inv = holder.getInventory();
            StringBuilder shape = new StringBuilder();
            Map<Material, Character> mats = new HashMap<>();
            char nextKey = 'A';

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    int invSlot = GRID_SLOTS[row * 3 + col];
                    ItemStack item = inv.getItem(invSlot);
                    if (item != null && item.getType() != Material.AIR) {
                        Material mat = item.getType();
                        if (!mats.containsKey(mat)) {
                            mats.put(mat, nextKey++);
                        }
                        shape.append(mats.get(mat));
                    } else {
                        shape.append(' ');
                    }
                    // Example: gold, gold, empty on top and a diamond in the centre gives "AA , B
                    // ,   " with A for gold and B for diamond.
                    if (col == 2 && row != 2) {
                        shape.append(',');
                    }
                }
            }

            String saveShape = shape.toString();
            // An empty grid becomes nine spaces once commas are removed, which isBlank rejects.
            if (saveShape.replace(",", "").isBlank()) {
                player.sendMessage(ChatColor.RED + "[PowerTrims] Cannot save an empty recipe!");
                return;
            }

            StringBuilder ingredientsStr = new StringBuilder();
            // Entries come out in HashMap iteration order, so keys may not be listed
            // alphabetically, e.g. "B=DIAMOND;A=GOLD_INGOT".
            for (Map.Entry<Material, Character> entry : mats.entrySet()) {
                if (ingredientsStr.length() > 0) ingredientsStr.append(";");
                ingredientsStr.append(entry.getValue()).append("=").append(entry.getKey().name());
            }

            // All values go under "<trim>.custom_dupe."; the recipe is also switched on and marked
            // shaped.
            String prefix = holder.trimName + ".custom_dupe.";
            plugin.getConfigManager().setValue(prefix + "shape", saveShape);
            plugin.getConfigManager().setValue(prefix + "ingredients", ingredientsStr.toString());
            plugin.getConfigManager().setValue(prefix + "enabled", true);
            plugin.getConfigManager().setValue(prefix + "shaped", true);
            
            // Values are written out before the reload.
            plugin.getConfigManager().saveAll();

            // Refresh plugin active recipes
            plugin.reloadPlugin();

            player.sendMessage(ChatColor.GREEN + "[PowerTrims] Visual recipe saved and active for " + ItemUtils.capitalize(holder.trimName) + "!");
            // Closing fires onInventoryClose, which returns the grid ingredients to the player.
            player.closeInventory();
            menu.openTrimSettings(player, holder.trimName);

        } else if (slot == 45) {
            // Clear Grid
            for (int g : GRID_SLOTS) {
                // Each grid item is returned before its slot is emptied, so nothing is lost.
                giveBack(player, holder.getInventory().getItem(g));
                holder.getInventory().setItem(g, null);
            }
        } else if (slot == 53) {
            // Cancel
            player.closeInventory();
            menu.openTrimSettings(player, holder.trimName);
        }
    }

    /**
     * Marks an inventory as a recipe editor and carries the trim name the handlers need for saving
     * and returning to the settings menu.
     */
    public static final class RecipeHolder implements InventoryHolder {
        final String trimName;
        Inventory inventory;

        public RecipeHolder(String trimName) {
            this.trimName = trimName;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!(e.getInventory().getHolder() instanceof RecipeHolder)) return;

        // Make sure drags do not target result slot or control panel
        for (Integer slot : e.getRawSlots()) {
            // Raw slots below 54 are in the editor; higher ones are in the player's inventory and
            // are allowed.
            if (slot < 54) {
                boolean inGrid = false;
                for (int g : GRID_SLOTS) {
                    if (slot == g) { inGrid = true; break; }
                }
                // A drag touching any non-grid editor slot is cancelled as a whole.
                if (!inGrid) {
                    e.setCancelled(true);
                    return;
                }
            }
        }

        // Quick stack size fix
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // All nine grid slots are checked, since one drag can spread over several of them.
            for (int g : GRID_SLOTS) {
                ItemStack item = e.getInventory().getItem(g);
                if (item != null && item.getAmount() > 1) {
                    giveBack(e.getWhoClicked(), item.asQuantity(item.getAmount() - 1));
                    item.setAmount(1);
                    e.getInventory().setItem(g, item);
                }
            }
        }, 1L);
    }

    /** The items laid in the grid go back to the player however the editor closes. */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof RecipeHolder)) return;
        // Runs on every close, including the closes done by Save and Cancel, and empties the grid
        // so items are not returned twice.
        for (int g : GRID_SLOTS) {
            giveBack(e.getPlayer(), e.getInventory().getItem(g));
            e.getInventory().setItem(g, null);
        }
    }

    /** Puts the stack in the player's inventory and drops what does not fit at their feet. */
    private static void giveBack(HumanEntity player, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return;
        // addItem returns the stacks that did not fit; each one is dropped.
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }
}
