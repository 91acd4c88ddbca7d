/*
 * Builds a paged 54-slot settings menu for one trim from its config entries and applies clicks to
 * those values. A menu with no sub name is the trim's main level (enabled flag, passive effects,
 * vanilla duplication switch, plus every key in the trim's section); a sub-menu shows the plain
 * values inside one section of it. Each render lists the entries again and records which slot
 * holds which config path in slotKeys, and onClick reads that map, so a click is interpreted
 * against the render currently on screen. Edits go into the live config at once while the owner
 * keeps the original values for Undo, and Save, Reset, Back and the recipe editor are handed to
 * the owner listener.
 */
package divi.powerTrims.char_;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Auto-generating config menu for a single armor trim, built dynamically
 * from the config keys for that trim. The main menu lists the general
 * settings and one button per category section; a category opens a
 * sub-menu listing its values.
 */
public final class TrimMenu {

    private final PowerTrimss plugin;
    private final ConfigMenuListener    owner;
    private final String          trimName;
    private final String          subName;    // null = main menu, otherwise the category key
    final String                  title;
    /**
     * Slot-to-config-path map for the page on screen; cleared and refilled by each render and read
     * by onClick.
     */
    private final Map<Integer, String> slotKeys = new HashMap<>();

    // Paging
    private int page = 0;
    /**
     * The 28 interior slots of rows 1 to 4, columns 1 to 7, that hold entries; the border slots
     * around them take filler and navigation items.
     */
    private static final int[] SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };
    /**
     * One page holds exactly as many entries as there are interior slots, 28.
     */
    private static final int PER_PAGE = SLOTS.length;

    // ---------------------------------------------------------------- constructors

    public TrimMenu(PowerTrimss plugin, ConfigMenuListener owner, String trimName) {
        this(plugin, owner, trimName, null);
    }

    /**
     * Sub-menus are only created here, from onClick when a section button is pressed.
     */
    private TrimMenu(PowerTrimss plugin, ConfigMenuListener owner, String trimName, String subName) {
        this.plugin   = plugin;
        this.owner    = owner;
        this.trimName = trimName;
        this.subName  = subName;

        // The sub-menu title adds the section name after a dash; the main title ends in Settings
        // instead.
        if (subName == null) {
            this.title = ChatColor.DARK_PURPLE + "⚙ " + ItemUtils.armorTrimColor(trimName) + capitalize(trimName) + ChatColor.DARK_PURPLE + " Settings";
        } else {
            this.title = ChatColor.DARK_PURPLE + "⚙ " + ItemUtils.armorTrimColor(trimName) + capitalize(trimName) + ChatColor.DARK_PURPLE + " - " + ChatColor.LIGHT_PURPLE + capitalize(subName);
        }
    }

    private FileConfiguration config() {
        return plugin.getConfigManager().config;
    }

    // ---------------------------------------------------------------- build entries

    /** A single changeable config value or sub-section in this menu. */
    static final class Entry {
        final String key;       // full config path
        final String label;     // display name
        final Object value;     // current value (null → sub-menu)
        final boolean header;   // true = section button that opens a sub-menu

        Entry(String key, String label, Object value, boolean header) {
            this.key    = key;
            this.label  = label;
            this.value  = value;
            this.header = header;
        }
    }

    /**
     * Build the flat list of entries for the current sub-level.
     */
    private List<Entry> buildEntries() {
        List<Entry> list = new ArrayList<>();

        // Everything is read under the lowercased trim name; if no such section exists the menu
        // shows no entries at all, including the top-level ones.
        ConfigurationSection root = config().getConfigurationSection(trimName.toLowerCase());
        if (root == null) return list;

        if (subName == null) {
            // Top-level: enabled flag + each category as a clickable sub-menu button
            boolean enabled = config().getBoolean("trims." + trimName.toLowerCase(), true);
            // The enabled flag lives outside the trim's section, under trims.<trim>, and counts as
            // enabled when unset.
            list.add(new Entry("trims." + trimName.toLowerCase(), "Enabled", enabled, false));

            String pPath = "passive_effects." + trimName.toLowerCase();
            Object pVal  = config().get(pPath);
            // Passive effects fall back to the defaults and then to an empty list, so this entry
            // always appears even when nothing is set.
            if (pVal == null && config().getDefaults() != null) pVal = config().getDefaults().get(pPath);
            if (pVal == null) pVal = new ArrayList<>();
            list.add(new Entry(pPath, "Passive Potion Effects", pVal, false));

            String duplPath = "recipes.trim_duplication." + trimName.toLowerCase();
            // The vanilla duplication switch is only listed when its path exists in the config or
            // in the defaults, and reads false when unset.
            if (config().contains(duplPath) || (config().getDefaults() != null && config().getDefaults().contains(duplPath))) {
                boolean duplE = config().getBoolean(duplPath, false);
                list.add(new Entry(duplPath, "Vanilla Duplication Enabled", duplE, false));
            }

            // Add the entries of the trim's own section
            for (String cat : root.getKeys(false)) {
                Object catObj = root.get(cat);
                // Sections become header entries with a null value that open a sub-menu; other
                // non-null values are shown as directly editable leaves.
                if (catObj instanceof ConfigurationSection) {
                    // Clickable section button
                    list.add(new Entry(trimName.toLowerCase() + "." + cat, capitalize(cat), null, true));
                } else if (catObj != null) {
                    // Direct leaf value
                    String fullKey = trimName.toLowerCase() + "." + cat;
                    list.add(new Entry(fullKey, cat, catObj, false));
                }
            }
        } else {
            // Sub-level: subName is the category section
            ConfigurationSection sub = root.getConfigurationSection(subName);
            if (sub == null) return list;
            for (String k : sub.getKeys(false)) {
                Object obj = sub.get(k);
                if (obj == null) continue;
                if (obj instanceof ConfigurationSection) continue; // deeper nesting is not shown
                // The full path is rebuilt from trim, section and key so the value can be written
                // back through setValue.
                String fullKey = trimName.toLowerCase() + "." + subName + "." + k;
                list.add(new Entry(fullKey, k, obj, false));
            }
        }

        return list;
    }

    // ---------------------------------------------------------------- open / render

    public void open(Player player) {
        render(player, page);
    }

    /**
     * Renders page p a tick later. The close check, due on the same tick, has dropped this session
     * by then, so it is put back first or the reopened menu ignores clicks.
     */
    private void reopen(Player player, int p) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            owner.settingsSessions.put(player.getUniqueId(), this);
            render(player, p);
        }, 1L);
    }

    /**
     * Draws page p, clamped into range, into a new inventory each time and opens it; e.g. with 30
     * entries there are ceil(30/28) = 2 pages, and page 1 shows entries 28 and 29 in slots 10 and
     * 11. Entries are rebuilt on every call, so edits and resets appear immediately.
     */
    private void render(Player player, int p) {
        this.page = p;
        ConfigMenuListener.MenuHolder holder = ConfigMenuListener.createMenuHolder("trim_settings_" + trimName);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.inventory = inv;

        // Slots from the previous page must not keep pointing at their old keys.
        slotKeys.clear();

        // ── Filler borders ────────────────────────────────────────────────
        ItemStack filler = ItemUtils.blankPane();
        for (int i = 0; i < 9; i++)  inv.setItem(i, filler);          // top row
        for (int i = 45; i < 54; i++) inv.setItem(i, filler);          // bottom row
        inv.setItem(9,  filler);  inv.setItem(17, filler);             // left/right edges
        inv.setItem(18, filler);  inv.setItem(26, filler);
        inv.setItem(27, filler);  inv.setItem(35, filler);
        inv.setItem(36, filler);  inv.setItem(44, filler);

        // ── Nav header ─────────────────────────────────────────────────────
        inv.setItem(4, ItemUtils.createItem(
                ItemUtils.armorTrimMaterial(trimName),
                ItemUtils.armorTrimColor(trimName) + "§l" + capitalize(trimName) + " Trim",
                ChatColor.GRAY + "Configure all settings for this trim",
                "",
                ChatColor.DARK_GRAY + "All time values are shown in seconds"
        ));

        // ── Entries ───────────────────────────────────────────────────────
        List<Entry> entries = buildEntries();

        int totalPages = Math.max(1, (int) Math.ceil((double) entries.size() / PER_PAGE));
        // A page left over from a longer list, or a negative one, is pulled back into range before
        // it is used.
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;

        int start = page * PER_PAGE;
        int end   = Math.min(start + PER_PAGE, entries.size());

        for (int i = start; i < end; i++) {
            int slot = i - start;
            if (slot >= SLOTS.length) break;
            int invSlot = SLOTS[slot];
            Entry entry = entries.get(i);

            if (entry.header) {
                // Section header — clickable to open sub-menu
                Material headerMat = Material.CHEST;
                String labelLower = entry.label.toLowerCase();
                // The first keyword that matches picks the icon, in this order; a label matching
                // none keeps the chest.
                if      (labelLower.contains("passive")) headerMat = Material.POTION;
                else if (labelLower.contains("primary"))  headerMat = Material.DIAMOND_SWORD;
                else if (labelLower.contains("ult") || labelLower.contains("ultimate")) headerMat = Material.NETHER_STAR;
                else if (labelLower.contains("recipe"))  headerMat = Material.CRAFTING_TABLE;

                inv.setItem(invSlot, ItemUtils.createItem(
                        headerMat,
                        ChatColor.GOLD + "§l" + entry.label + " Settings",
                        ChatColor.GRAY + "Click to open " + entry.label.toLowerCase() + " settings",
                        ChatColor.DARK_GRAY + "Contains all " + entry.label.toLowerCase() + " configuration options"
                ));
                slotKeys.put(invSlot, entry.key);
            } else {
                String cfgKey = entry.key;
                // Default value from the defaults if present, otherwise the current value
                Object displayVal = config().getDefaults() != null ? defaultValue(cfgKey) : entry.value;
                // The lore shows the value from the defaults when they are loaded and hold the
                // key; otherwise the current value serves as its own default.
                if (displayVal == null) displayVal = entry.value;

                inv.setItem(invSlot, buildItem(cfgKey, entry.label, entry.value, displayVal));
                slotKeys.put(invSlot, cfgKey);
            }
        }

        // ── Navigation Bar (Row 5) ────────────────────────────────────────
        // Slot 45: Back
        String backName = (subName == null) ? ChatColor.YELLOW + "« Back to Trims Menu" : ChatColor.YELLOW + "« Back to " + capitalize(trimName);
        String backDesc = (subName == null) ? ChatColor.GRAY + "Return to global trim selection" : ChatColor.GRAY + "Return to main trim menu";
        inv.setItem(45, ItemUtils.createItem(Material.ARROW, backName, backDesc));

        // Pagination: Prev (46), Current (47), Next (52)
        if (totalPages > 1) {
            if (page > 0) {
                // Page numbers shown to players are one-based, so from zero-based page 1 the
                // previous button reads "Go to page 1" and the next button reads page + 2.
                inv.setItem(46, ItemUtils.createItem(Material.SPECTRAL_ARROW, 
                    ChatColor.AQUA + "◀ Previous Page", 
                    ChatColor.GRAY + "Go to page " + (page)));
            }
            
            inv.setItem(47, ItemUtils.createItem(Material.PAPER, 
                ChatColor.WHITE + "Page " + (page + 1) + "/" + totalPages, 
                entries.size() + " total settings"));

            if (page < totalPages - 1) {
                inv.setItem(52, ItemUtils.createItem(Material.SPECTRAL_ARROW, 
                    ChatColor.AQUA + "Next Page ▶", 
                    ChatColor.GRAY + "Go to page " + (page + 2)));
            }
        }
        
        // Undo (48), Save (49), Reset (50)
        inv.setItem(48, ItemUtils.createItem(Material.ORANGE_DYE,
            ChatColor.GOLD + "↶ Undo Changes",
            ChatColor.GRAY + "Revert unsaved changes",
            ChatColor.DARK_GRAY + "Only works before saving"));

        inv.setItem(49, ItemUtils.createItem(Material.LIME_DYE,
            ChatColor.GREEN + "✔ Save & Apply",
            ChatColor.GRAY + "Save changes to config",
            ChatColor.GRAY + "and apply immediately"));

        inv.setItem(50, ItemUtils.createItem(Material.RED_DYE,
            ChatColor.RED + "✖ Reset All to Default",
            ChatColor.GRAY + "Reset all values for this trim",
            ChatColor.DARK_RED + "This cannot be undone!"));

        // Recipe: Visual Editor Button (Slot 51) - Only for recipe sub-menu or main menu
        if (subName == null || subName.equalsIgnoreCase("recipe")) {
            // The editor button appears on the main level and on the section named recipe,
            // matching the check in onClick.
            inv.setItem(51, ItemUtils.createItem(Material.CRAFTING_TABLE,
                ChatColor.LIGHT_PURPLE + "✦ Open Visual Recipe Editor",
                ChatColor.GRAY + "Construct the custom dupe recipe",
                ChatColor.GRAY + "visually using an interactive grid."));
        }

        player.openInventory(inv);
    }

    /**
     * The key's value in the defaults. The trim's enabled flag is read as a boolean, as Reset does:
     * the defaults also hold the trim's display name and lore under that path.
     */
    private Object defaultValue(String cfgKey) {
        if (cfgKey.equals("trims." + trimName.toLowerCase())) return config().getDefaults().getBoolean(cfgKey, true);
        return config().getDefaults().get(cfgKey);
    }

    // ---------------------------------------------------------------- item builder

    private static ItemStack buildItem(String cfgKey, String label, Object value, Object def) {
        Material mat  = ItemUtils.iconForValue(value);
        String  name = ChatColor.WHITE + ItemUtils.toTitleCase(label);
        // A null default is replaced by the current value before the lore is built.
        List<String> lore = ItemUtils.buildValueLore(cfgKey, value, def != null ? def : value);
        return ItemUtils.createItem(mat, name, lore);
    }

    // ---------------------------------------------------------------- click handler

    public void onClick(Player player, int invSlot, ClickType click) {
        // ── Nav Bar actions ────────────────────────────────────────────────
        if (invSlot == 45) {
            // Back from the main level opens the owner's trims menu; from a sub-menu it reopens
            // this trim's main level.
            if (subName == null) owner.openMainMenu(player);
            else owner.openTrimSettings(player, trimName);
            return;
        }

        // On the first page slot 46 holds filler, so the click falls through to the slot lookup,
        // which finds no key there.
        if (invSlot == 46 && page > 0) {
            render(player, page - 1);
            return;
        }

        if (invSlot == 52) {
            // The page count is worked out again from fresh entries, since values may have changed
            // since the last render.
            List<Entry> entries = buildEntries();
            int totalPages = Math.max(1, (int) Math.ceil((double) entries.size() / PER_PAGE));
            if (page < totalPages - 1) {
                render(player, page + 1);
            }
            return;
        }

        if (invSlot == 48) {
            // Undo
            Map<String, Object> undo = owner.pendingChanges.get(player.getUniqueId());
            // Undo writes each stored original back into the config and empties the map, so a
            // second Undo changes nothing; the messages are sent either way.
            if (undo != null && !undo.isEmpty()) {
                for (Map.Entry<String, Object> e : undo.entrySet()) {
                    owner.plugin.getConfigManager().setValue(e.getKey(), e.getValue());
                }
                undo.clear();
            }
            player.sendMessage(ChatColor.GOLD + "[PowerTrims] " + ChatColor.YELLOW + "Changes reverted in-memory.");
            player.sendMessage(ChatColor.GRAY + "Click Save to persist, or close to discard.");
            // Re-render with undone values
            render(player, page);
            return;
        }

        if (invSlot == 49) {
            // Save & Apply
            player.closeInventory();
            // The view is closed before saving and reopened a tick later through reopen, which
            // also restores this session.
            owner.saveAndApply(player);
            player.sendMessage(ChatColor.GREEN + "[PowerTrims] " + ChatColor.WHITE + "Configuration saved and applied!");
            // Small delay then re-open
            reopen(player, page);
            return;
        }

        if (invSlot == 50) {
            // Reset to default
            player.closeInventory();
            // Reset rewrites the trim's values, saves them and reopens on page 0, because the
            // entry list may now be shorter.
            owner.resetTrimDefaults(trimName);
            owner.saveAndApply(player);
            player.sendMessage(ChatColor.RED + "[PowerTrims] " + ChatColor.WHITE + "Reset " + trimName + " to default values.");
            reopen(player, 0);
            return;
        }

        // ── Visual recipe editor ───────────────────────────────────────────
        if (invSlot == 51 && (subName == null || subName.equalsIgnoreCase("recipe"))) {
            player.closeInventory();
            new RecipeEditorListener(plugin, owner);
            owner.openRecipeEditor(player, trimName);
            return;
        }

        // ── Entry clicks ──────────────────────────────────────────────────
        String cfgKey = slotKeys.get(invSlot);
        // Border, filler and navigation slots have no key and are ignored.
        if (cfgKey == null) return;

        // Figure out what this key points to in the config
        Object val = config().get(cfgKey);

        // A section opens its sub-menu
        if (val instanceof ConfigurationSection) {
            // A section path ends with the category name, which becomes the sub-menu's name, e.g.
            // "<trim>.ultimate" opens the sub-menu "ultimate".
            String[] parts = cfgKey.split("\\.");
            String newSub = parts[parts.length - 1];
            TrimMenu sub = new TrimMenu(plugin, owner, trimName, newSub);
            // The sub-menu replaces this menu in the owner's settings sessions for the player
            // before it opens.
            owner.settingsSessions.put(player.getUniqueId(), sub);
            sub.open(player);
            return;
        }

        if (val == null) return; // orphaned key — ignore

        // ── Drop clicks ────────────────────────────────────────────────────
        if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
            // Drop and control-drop pass the key and its current value to the owner's prompt
            // instead of stepping the value.
            owner.promptForValue(player, cfgKey, val, trimName);
            return;
        }

        // ── Edit Logic ────────────────────────────────────────────────────
        Object newVal;
        // Middle click takes the value from the defaults when they hold one, otherwise the value
        // stays unchanged.
        if (click == ClickType.MIDDLE) {
            // Reset specific key to default
            Object def = config().getDefaults() != null ? defaultValue(cfgKey) : null;
            newVal = def != null ? def : val;
        } else if (val instanceof Boolean) {
            // Booleans flip on any click type other than drop and middle.
            newVal = !(Boolean) val;
        } else {
            boolean shift = click.isShiftClick();
            boolean left  = click.isLeftClick();
            // Only a left click raises the value; right clicks and every other non-left click
            // lower it.
            double dir = left ? 1 : -1;

            // Time-like keys (tick, ticks, duration, interval) use larger steps
            String lk = cfgKey.toLowerCase();
            // Keys containing _tick, duration or interval, or ending in ticks, count as time
            // values and step by 20 ticks (one second) or 200 with shift.
            boolean isTime = lk.contains("_ticks") || lk.contains("_tick") || lk.endsWith("ticks")
                          || lk.contains("duration") || lk.contains("interval");

            if (val instanceof Integer) {
                int step = isTime ? (shift ? 200 : 20) : (shift ? 10 : 1);
                // Integers are clamped at 0; e.g. cooldown_ticks at 600 becomes 620 on a left
                // click and 400 on shift-right, and a plain value of 5 becomes 4 on a right click.
                newVal = Math.max(0, (int)val + (int)(step * dir));
            } else if (val instanceof Double) {
                double step = shift ? 1.0 : 0.1;
                // Doubles step by 0.1 or 1.0 and are rounded to two decimals to drop floating
                // drift, e.g. 0.2 + 0.1 gives 0.30000000000000004, which rounds to 0.3; 0.05 - 0.1
                // rounds to -0.05 and is clamped to 0.0.
                newVal = Math.max(0.0, Math.round(((double)val + (step * dir)) * 100.0) / 100.0);
            } else if (val instanceof Long) {
                // Long values that are not time-like step by 1000, or 10000 with shift.
                long step = isTime ? (shift ? 200 : 20) : (shift ? 10000 : 1000);
                newVal = Math.max(0L, (long)val + (long)(step * dir));
            } else if (val instanceof Boolean) {
                newVal = !(Boolean)val;
            } else {
                // Other types, such as strings and lists, are written back unchanged.
                newVal = val;
            }
        }

        // Log for undo
        owner.rememberOriginal(player, cfgKey, val);

        // Write to config immediately (undo can still reverse)
        plugin.getConfigManager().setValue(cfgKey, newVal);

        // Re-render
        render(player, page);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    // ---------------------------------------------------------------- util

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Returns the first letter upper-cased and the rest lower-cased, so "ULTIMATE" and
        // "ultimate" both give "Ultimate"; null and empty strings pass through.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
    }
}
