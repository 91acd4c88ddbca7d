/*
 * Shows a stored duplication recipe for one trim as a locked 54-slot chest view. openRecipe reads
 * the settings under the trim's lowercased key plus ".custom_dupe.", fills every slot with filler,
 * then draws the ingredients into a 3×3 grid, the yielded template in slot 25, an info card in
 * slot 4 and a close button in slot 49. Each opened view gets its own Holder, and the two event
 * handlers recognise the view only by that holder type, cancelling every click and drag there and
 * closing the view on slot 49.
 */
package divi.powerTrims.char_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Read-only visual viewer for a custom duplication recipe. Shows the recipe in a
 * 3×3 grid together with the resulting template and some recipe info.
 */
public final class RecipeViewer implements Listener {

    // 3×3 recipe grid slots
    private static final int[] SLOTS = {
        12, 13, 14,
        21, 22, 23,
        30, 31, 32
    };

    private final PowerTrimss plugin;

    public RecipeViewer(PowerTrimss plugin) {
        this.plugin = plugin;
    }

    // ---------------------------------------------------------------- open viewer

    public void openRecipe(Player player, String key) {
        TrimConfig cfg = plugin.getConfigManager();
        FileConfiguration fc = cfg.config;
        String base = key.toLowerCase() + ".custom_dupe.";

        // Presence of the enabled key is the test for whether the recipe exists at all; a trim
        // with no such key gets a message and no view.
        if (!fc.contains(base + "enabled")) {
            player.sendMessage(ChatColor.RED + "Custom duplication recipe not found for " + key);
            return;
        }

        boolean enabled = fc.getBoolean(base + "enabled");
        // A disabled recipe is still shown to holders of the admin permission, and its info card
        // then reads Disabled.
        if (!enabled && !player.hasPermission("powertrims.admin")) {
            player.sendMessage(ChatColor.RED + "This recipe is currently disabled.");
            return;
        }

        Holder holder = new Holder();
        Inventory inv = Bukkit.createInventory(holder, 54,
                ChatColor.DARK_PURPLE + "Recipe: " + ItemUtils.capitalize(key));
        // The holder is created before the inventory and linked to it afterwards, because
        // createInventory needs the holder and the holder must hand back this inventory.
        holder.inventory = inv;

        // Filler everywhere
        ItemStack filler = ItemUtils.blankPane();
        // All 54 slots get filler first and the nine grid slots are emptied afterwards, so grid
        // cells with no ingredient appear blank.
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        // Clear recipe grid slots
        for (int s : SLOTS) inv.setItem(s, null);

        // Load recipe data
        boolean shaped = fc.getBoolean(base + "shaped");
        int yield = fc.getInt(base + "yield_amount");
        // A missing or non-positive yield becomes 2, so the result stack never has a zero or
        // negative count.
        if (yield <= 0) yield = 2;
        String ingredients = fc.getString(base + "ingredients");
        if (ingredients == null) ingredients = "";

        Map<Character, ItemStack> ingMap = new HashMap<>();
        Map<Character, Integer> ingCount = new HashMap<>();
        // The ingredients text is read as semicolon-separated entries of the form
        // symbol=material[,alternative...][:amount]; for example "A=diamond,emerald:2;B=stick"
        // gives A as a diamond listing emerald as an alternative with amount 2, and B as a stick
        // with amount 1. A null setting becomes empty and yields no ingredients.
        for (String pair : ingredients.split(";")) {
            String[] kv = pair.split("=");
            // Entries without exactly one '=' are skipped.
            if (kv.length != 2) continue;
            // Only the first character of the trimmed left side is used as the grid symbol; a
            // later entry with the same symbol replaces the earlier one in both maps.
            char c = kv[0].trim().charAt(0);
            String[] valPart = kv[1].split(":");
            String[] options = valPart[0].split(",");
            int amt = 1;
            if (valPart.length > 1) {
                // An unparsable amount leaves the default of 1.
                try { amt = Integer.parseInt(valPart[1].trim()); } catch (Exception ignore) {}
            }
            // Only the first option decides the icon; if it names no known material the whole
            // entry is dropped and its symbol stays empty in the grid.
            Material mat = Material.matchMaterial(options[0].trim());
            if (mat != null) {
                ItemStack is = new ItemStack(mat);
                // Further options are listed in the icon's lore rather than shown as separate
                // items.
                if (options.length > 1) {
                    ItemMeta meta = is.getItemMeta();
                    if (meta != null) {
                        List<String> lore = new ArrayList<>();
                        lore.add(ChatColor.YELLOW + "Accepts Alternatives:");
                        for (int i = 1; i < options.length; i++) {
                            lore.add(ChatColor.GRAY + "- " + options[i].trim());
                        }
                        meta.setLore(lore);
                        is.setItemMeta(meta);
                    }
                }
                ingMap.put(c, is);
                ingCount.put(c, amt);
            }
        }

        // Place ingredients in grid
        if (shaped) {
            String shapeRaw = fc.getString(base + "shape");
            if (shapeRaw != null) {
                String[] lines = shapeRaw.split(",");
                // Shape rows are the comma-separated parts of the shape string; only the first
                // three rows and the first three characters of each row count, and row i, column j
                // maps to SLOTS[i * 3 + j], so "ABA,B B" puts B at slot 21 and leaves slot 22
                // empty.
                for (int i = 0; i < lines.length && i < 3; i++) {
                    String line = lines[i];
                    for (int j = 0; j < line.length() && j < 3; j++) {
                        char c = line.charAt(j);
                        // Spaces and symbols with no parsed ingredient leave the cell empty.
                        if (c != ' ' && ingMap.containsKey(c)) {
                            // Each cell gets its own clone so no two slots share one ItemStack.
                            inv.setItem(SLOTS[i * 3 + j], ingMap.get(c).clone());
                        }
                    }
                }
            }
        } else {
            // Shapeless recipes fill grid slots in order, placing each ingredient as many times as
            // its amount and stopping once all nine are used; entries come from a HashMap, so the
            // order between different ingredients is not fixed.
            int slotIdx = 0;
            for (Map.Entry<Character, ItemStack> entry : ingMap.entrySet()) {
                char c = entry.getKey();
                int amt = ingCount.getOrDefault(c, 1);
                for (int i = 0; i < amt && slotIdx < SLOTS.length; i++) {
                    inv.setItem(SLOTS[slotIdx++], entry.getValue().clone());
                }
            }
        }

        // Result slot
        Material targetMat = ItemUtils.armorTrimMaterial(key);
        // No result is shown when the key maps to no template material.
        if (targetMat != null) {
            ItemStack result = new ItemStack(targetMat, yield);
            ItemMeta m = result.getItemMeta();
            if (m != null) {
                m.setDisplayName(ItemUtils.armorTrimColor(key) + "§l" + ItemUtils.capitalize(key) + " Template");
                result.setItemMeta(m);
            }
            inv.setItem(25, result);
        }

        // Close button
        inv.setItem(49, ItemUtils.createItem(Material.BARRIER,
                ChatColor.RED + "Close",
                ChatColor.GRAY + "Click to close viewer"));

        // Info
        inv.setItem(4, ItemUtils.createItem(Material.CRAFTING_TABLE,
                ChatColor.GOLD + "Recipe Info",
                ChatColor.GRAY + "Type: " + ChatColor.AQUA + (shaped ? "Shaped" : "Shapeless"),
                ChatColor.GRAY + "Status: " + (enabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled")));

        player.openInventory(inv);
    }

    // ---------------------------------------------------------------- holder

    public static final class Holder implements InventoryHolder {
        Inventory inventory;
        public Inventory getInventory() { return inventory; }
    }

    // ---------------------------------------------------------------- events

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only views opened by openRecipe carry a Holder, so every other inventory passes through
        // untouched.
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        // Read-only — always cancel
        event.setCancelled(true);
        // The click is already cancelled, so the close button only closes the view and nothing is
        // taken out.
        if (event.getSlot() == 49) {
            event.getWhoClicked().closeInventory();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof Holder) {
            // Drags are cancelled as well, since a drag across slots is reported as its own event
            // rather than as a click.
            event.setCancelled(true);
        }
    }
}
