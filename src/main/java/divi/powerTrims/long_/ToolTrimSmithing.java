/*
 * Runs a separate tool-trim smithing station: the ttupgrade command opens a smithing inventory
 * marked by a SmithingHolder, and the inventory listeners here act only when that holder is
 * present. A template in slot 0 and a tool in slot 1 give a preview through createResult. Clicking
 * raw slot 3 rebuilds that result, consumes the inputs and hands the copy out, and closing returns
 * what is left. The pattern is kept through trimLookup, while lore is rebuilt from a base copy
 * held in persistent data, so joins, interactions and outside clicks refresh it. Settings are read
 * from settings.config on each use.
 */
package divi.powerTrims.long_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;

/**
 * Serves as the command executor and as the event listener; registering it as a listener is not
 * done in this class.
 */
public class ToolTrimSmithing implements CommandExecutor, Listener {
    private final PowerTrimss plugin;
    private final TrimConfig settings;
    private final ToolTrimStore trimLookup;
    /**
     * Persistent data key that holds the item's lore without trim lines, joined by newlines.
     */
    private final NamespacedKey baseLoreKey;
    public ToolTrimSmithing(PowerTrimss plugin, TrimConfig settings, ToolTrimStore trimLookup) {
        this.plugin = plugin;
        this.settings = settings;
        this.trimLookup = trimLookup;
        this.baseLoreKey = new NamespacedKey(plugin, "tool_trim_base_lore");
        PluginCommand command;
        // getCommand is null when the plugin does not declare the command, and then no executor is
        // set.
        if ((command = plugin.getCommand("ttupgrade")) != null) {
            command.setExecutor(this);
        }

    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text; non-players only get a
     * message.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!this.settings.config.getBoolean("tool_trims.enabled", true)) {
                player.sendMessage(colorize("&cTool trims are currently disabled."));
                return true;
            } else {
                // The holder must exist before createInventory so the inventory can point to it,
                // and its field is filled right after, since SmithingHolder has no other way to
                // receive the inventory.
                SmithingHolder holder = new SmithingHolder();
                holder.inventory = Bukkit.createInventory(holder, InventoryType.SMITHING, colorize(this.settings.config.getString("tool_trims.smithing.title", "&3Tool Trim Smithing")));
                player.openInventory(holder.inventory);
                player.sendMessage(colorize("&7Place a supported trim template in the left slot and a tool in the middle slot."));
                return true;
            }
        } else {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }
    }

    @EventHandler
    public void onPrepareSmithing(PrepareSmithingEvent event) {
        // Only the plugin's own smithing inventory is touched: slots 0 and 1 hold template and
        // tool, and the preview is recomputed on each prepare, becoming null when createResult
        // rejects the pair.
        if (event.getInventory().getHolder() instanceof SmithingHolder) {
            event.setResult(this.createResult(event.getInventory().getItem(0), event.getInventory().getItem(1)));
        }

    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Outside the custom inventory, clicks only refresh lore on the clicked and cursor items,
        // so trimmed tools pick up the current config.
        if (!(event.getView().getTopInventory().getHolder() instanceof SmithingHolder)) {
            this.refreshTrimLore(event.getCurrentItem());
            this.refreshTrimLore(event.getCursor());
        } else {
            HumanEntity clicker;
            if ((clicker = event.getWhoClicked()) instanceof Player) {
                Player player = (Player) clicker;
                Inventory top = event.getView().getTopInventory();
                Inventory clicked;
                if ((clicked = event.getClickedInventory()) == null) {
                    return;
                }

                int rawSlot = event.getRawSlot();
                ItemStack current;
                // Shift-clicking from the player inventory moves a single item into an empty input
                // slot by hand; if the item is neither a template for an empty slot 0 nor a tool
                // for an empty slot 1, the event is left uncancelled.
                if (event.isShiftClick() && clicked.equals(event.getView().getBottomInventory())) {
                    if ((current = event.getCurrentItem()) != null && current.getType() != Material.AIR) {
                        if (this.isTemplate(current) && top.getItem(0) == null) {
                            event.setCancelled(true);
                            top.setItem(0, copyOne(current));
                            consumeOne(current);
                        } else if (isToolOrWeapon(current) && top.getItem(1) == null) {
                            event.setCancelled(true);
                            top.setItem(1, copyOne(current));
                            consumeOne(current);
                        }
                        return;
                    }
                    return;
                }

                // Past this point only clicks in the top inventory are handled; other clicks in
                // the bottom inventory proceed normally.
                if (!clicked.equals(top)) {
                    return;
                }

                // Raw slot 2 is blocked entirely, so nothing can be placed in or taken from it.
                if (rawSlot == 2) {
                    event.setCancelled(true);
                    return;
                }

                ItemStack item;
                if (rawSlot == 3) {
                    // Cancelling stops the server from moving the output itself; the result is
                    // rebuilt from the current inputs rather than read from the slot.
                    event.setCancelled(true);
                    ItemStack template = top.getItem(0);
                    ItemStack tool = top.getItem(1);
                    if ((item = this.createResult(template, tool)) == null) {
                        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.6F, 0.7F);
                    } else {
                        if (tool != null && this.trimLookup.getPattern(tool) != null && !this.settings.config.getBoolean("tool_trims.smithing.allow_retrim", true)) {
                            player.sendMessage(colorize("&cThis tool already has a tool trim."));
                            return;
                        }

                        // Template consumption is configurable and on by default; the tool is
                        // always consumed, one per upgrade, since the result is a copy of it.
                        if (this.settings.config.getBoolean("tool_trims.smithing.consume_template", true)) {
                            consumeSlot(top, 0);
                        }

                        consumeSlot(top, 1);
                        // With a non-empty cursor the result goes into the player inventory and
                        // anything that does not fit is dropped at the player's location;
                        // otherwise it is placed on the cursor.
                        if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                            Iterator<ItemStack> leftovers = player.getInventory().addItem(new ItemStack[]{item}).values().iterator();

                            while(leftovers.hasNext()) {
                                ItemStack leftover = leftovers.next();
                                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                            }
                        } else {
                            event.setCursor(item);
                        }

                        player.playSound(player.getLocation(), Sound.BLOCK_SMITHING_TABLE_USE, 1.0F, 1.1F);
                    }
                } else if (rawSlot == 0 || rawSlot == 1) {
                    // With number-key swaps, the item comes from that hotbar slot, and with the
                    // off-hand swap key from the off hand, rather than from the cursor, so that item
                    // is the one checked.
                    if (event.getClick() == ClickType.SWAP_OFFHAND) {
                        item = player.getInventory().getItemInOffHand();
                    } else if (event.getClick().isKeyboardClick() && event.getHotbarButton() >= 0) {
                        item = player.getInventory().getItem(event.getHotbarButton());
                    } else {
                        item = event.getCursor();
                    }

                    // Only templates may go in the left slot and tools in the middle slot
                    if (item != null && item.getType() != Material.AIR && !(rawSlot == 0 ? this.isTemplate(item) : isToolOrWeapon(item))) {
                        event.setCancelled(true);
                    }
                }

            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof SmithingHolder) {
            // Raw slots below the top inventory's size belong to the top inventory: the loop
            // cancels the whole drag as soon as one of them is found, and returns when every
            // dragged slot lies in the player inventory.
            Iterator<Integer> slots = event.getRawSlots().iterator();

            int slot;
            do {
                if (!slots.hasNext()) {
                    return;
                }

                slot = slots.next();
            } while(slot >= event.getInventory().getSize());

            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Slots 0 to 2 are handed back, or dropped when the inventory is full, and then cleared so
        // the items are not also left behind; slot 3 is not returned because its content only
        // comes from setResult.
        if (event.getInventory().getHolder() instanceof SmithingHolder) {
            HumanEntity entity;
            if ((entity = event.getPlayer()) instanceof Player) {
                Player player;
                giveOrDrop(player = (Player)entity, event.getInventory().getItem(0));
                giveOrDrop(player, event.getInventory().getItem(1));
                giveOrDrop(player, event.getInventory().getItem(2));
            }

            // Clearing runs whether or not the viewer was a Player.
            event.getInventory().setItem(0, null);
            event.getInventory().setItem(1, null);
            event.getInventory().setItem(2, null);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // getItem can be null, for example with an empty hand; refreshTrimLore skips null through
        // isToolOrWeapon.
        this.refreshTrimLore(event.getItem());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // On join, each carried trimmed tool gets lore that matches the current config.
        this.refreshPlayerTrims(event.getPlayer());
    }

    /**
     * Returns null unless the template is allowed, the tool qualifies, tool trims and this trim
     * are enabled, the trim key exists in the trim pattern registry, and retrimming is allowed
     * when trimLookup.getPattern already returns a pattern for the tool.
     */
    private ItemStack createResult(ItemStack template, ItemStack tool) {
        String trimName;
        if (this.isTemplate(template) && isToolOrWeapon(tool)) {
            if (!this.settings.config.getBoolean("tool_trims.enabled", true)) {
                return null;
            } else {
                // The template's material name gives the trim key:
                // COAST_ARMOR_TRIM_SMITHING_TEMPLATE becomes coast, which is looked up as
                // minecraft:coast.
                trimName = templateName(template.getType());
                TrimPattern pattern;
                if ((pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(trimName))) == null) {
                    return null;
                } else if (!this.settings.config.getBoolean("tool_trims." + trimName + ".enabled", true)) {
                    return null;
                } else if (this.trimLookup.getPattern(tool) != null && !this.settings.config.getBoolean("tool_trims.smithing.allow_retrim", true)) {
                    return null;
                } else {
                    // Cloning leaves the stack in slot 1 unchanged until the result is taken, and
                    // the amount is forced to 1 so a stacked input still yields one item.
                    ItemStack result = tool.clone();
                    result.setAmount(1);
                    // The pattern goes onto the copy through trimLookup, which later getPattern
                    // calls read back; the lore is written afterwards from trimName.
                    this.trimLookup.setPattern(result, pattern);
                    this.applyTrimLore(result, trimName);
                    return result;
                }
            }
        } else {
            return null;
        }
    }

    private void applyTrimLore(ItemStack stack, String trimName) {
        // getItemMeta returns a copy, so changes only reach the stack through setItemMeta at the
        // end.
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return;
        }

        List<String> baseLore;
        // Once stored, the base lore is reused, so repeated calls replace the trim lines instead
        // of stacking them; on the first call, lines whose plain text starts with tool trim: are
        // removed from the current lore.
        if ((baseLore = loadBaseLore(meta)) == null) {
            baseLore = stripTrimLore(meta.getLore());
        }

        List<String> lore = new ArrayList<>(baseLore);

        List<String> trimLore;
        if (!(trimLore = buildTrimLore(stack.getType(), trimName)).isEmpty()) {
            // A blank line separates the trim lines from existing lore, unless the lore is empty
            // or already ends with a blank line.
            if (!lore.isEmpty() && !isBlankLine(lore.get(lore.size() - 1))) {
                lore.add("");
            }

            lore.addAll(trimLore);
        }

        // Keep the lore without trim lines so later refreshes rebuild from it
        storeBaseLore(meta, baseLore);
        // Empty lore is set as null, which clears it rather than storing an empty list.
        meta.setLore(lore.isEmpty() ? null : lore);
        stack.setItemMeta(meta);
    }

    private void refreshTrimLore(ItemStack stack) {
        TrimPattern pattern;
        if (isToolOrWeapon(stack) && (pattern = this.trimLookup.getPattern(stack)) != null) {
            // The lowercase key path, such as coast from minecraft:coast, is the same trimName
            // that createResult uses, so both read the same config section.
            this.applyTrimLore(stack, pattern.getKey().getKey().toLowerCase(Locale.ROOT));
        }

    }

    /**
     * Scans storage, then armor, then the off hand; since applyTrimLore rebuilds from the stored
     * base lore, meeting a stack in more than one of these gives the same lore each time.
     */
    public void refreshPlayerTrims(Player player) {
        ItemStack[] items;
        int length = (items = player.getInventory().getContents()).length;

        int i;
        ItemStack item;
        for(i = 0; i < length; ++i) {
            item = items[i];
            this.refreshTrimLore(item);
        }

        length = (items = player.getInventory().getArmorContents()).length;

        for(i = 0; i < length; ++i) {
            item = items[i];
            this.refreshTrimLore(item);
        }

        this.refreshTrimLore(player.getInventory().getItemInOffHand());
    }

    private List<String> buildTrimLore(Material material, String trimName) {
        List<String> lines = new ArrayList<>();
        // With no config, the display name is &f plus the capitalized trim and the format is
        // &7Tool Trim: {trim}, so coast gives a header reading Tool Trim: Coast, which
        // isTrimLoreLine recognises.
        String displayName = colorize(this.settings.config.getString("tool_trims." + trimName + ".smithing.display_name", "&f" + capitalize(trimName)));
        lines.add(colorize(this.settings.config.getString("tool_trims.smithing.result_lore_format", "&7Tool Trim: {trim}").replace("{trim}", displayName)));
        // A disabled trim still shows its header plus a notice, but no ability or resonance lines.
        if (!this.settings.config.getBoolean("tool_trims." + trimName + ".enabled", true)) {
            lines.add(colorize("&cTool trim abilities are currently disabled."));
            return lines;
        } else {
            List<String> abilityLines;
            if ((abilityLines = this.buildAbilityLines(material, trimName)).isEmpty()) {
                lines.add(colorize("&7No tool abilities are active for this item."));
            } else {
                lines.addAll(abilityLines);
            }

            // The minimum number of matching armor pieces defaults to 2.
            lines.add(colorize("&dResonance: &7" + this.settings.config.getInt("tool_trims.resonance.min_armor_pieces", 2) + "+ matching armor pieces"));
            return lines;
        }
    }

    private List<String> buildAbilityLines(Material material, String trimName) {
        List<String> lines = new ArrayList<>();
        // Lines follow a fixed order of melee, ranged, trident, shield, tool; an axe yields both a
        // melee and a tool line.
        EnumSet<WeaponType> types = weaponTypesFor(material);
        if (types.contains(WeaponType.MELEE) && this.isAbilityEnabled(trimName, WeaponType.MELEE)) {
            lines.add(this.formatAbility("&cMelee", this.abilityName(trimName, WeaponType.MELEE), this.cooldownMillis(trimName, WeaponType.MELEE)));
        }

        if (types.contains(WeaponType.RANGED) && this.isAbilityEnabled(trimName, WeaponType.RANGED)) {
            lines.add(this.formatAbility("&9Ranged", this.abilityName(trimName, WeaponType.RANGED), this.cooldownMillis(trimName, WeaponType.RANGED)));
        }

        if (types.contains(WeaponType.TRIDENT) && this.isAbilityEnabled(trimName, WeaponType.TRIDENT)) {
            lines.add(this.formatAbility("&3Trident", this.tridentAbilityName(trimName), this.cooldownMillis(trimName, WeaponType.TRIDENT)));
        }

        if (types.contains(WeaponType.SHIELD) && this.isAbilityEnabled(trimName, WeaponType.SHIELD)) {
            lines.add(this.formatAbility("&eShield", this.abilityName(trimName, WeaponType.SHIELD), this.cooldownMillis(trimName, WeaponType.SHIELD)));
        }

        if (types.contains(WeaponType.TOOL) && this.isAbilityEnabled(trimName, WeaponType.TOOL)) {
            lines.add(this.formatAbility("&aTool", this.abilityName(trimName, WeaponType.TOOL), this.cooldownMillis(trimName, WeaponType.TOOL)));
        }

        return lines;
    }

    private static EnumSet<WeaponType> weaponTypesFor(Material material) {
        EnumSet<WeaponType> types = EnumSet.noneOf(WeaponType.class);
        WeaponType type;
        if ((type = WeaponType.fromMaterial(material)) != null) {
            types.add(type);
        }

        // Axes count as both melee weapons and tools
        if (material != null && material.name().endsWith("_AXE")) {
            types.add(WeaponType.TOOL);
        }

        return types;
    }

    private boolean isAbilityEnabled(String trimName, WeaponType type) {
        // Keys take the form tool_trims.<trim>.<lowercased type>.enabled, such as
        // tool_trims.coast.melee.enabled, and default to true.
        return this.settings.config.getBoolean("tool_trims." + trimName + "." + type.name().toLowerCase(Locale.ROOT) + ".enabled", true);
    }

    private String abilityName(String trimName, WeaponType type) {
        String path = "tool_trims." + trimName + "." + type.name().toLowerCase(Locale.ROOT) + ".ability_name";
        // Without a configured name the type name is used, so MELEE shows as Melee.
        return this.settings.config.getString(path, capitalize(type.name()));
    }

    private String tridentAbilityName(String trimName) {
        String prefix = "tool_trims." + trimName + ".trident.";
        String throwName = this.settings.config.getString(prefix + "throw_ability_name", "");
        String riptideName = this.settings.config.getString(prefix + "riptide_ability_name", "");
        // When both names are set the line shows throw / riptide, with only one set it shows that
        // one, and with neither it shows Trident Ability; blank values count as unset.
        if (!throwName.isBlank() && !riptideName.isBlank()) {
            return throwName + " / " + riptideName;
        } else {
            return !throwName.isBlank() ? throwName : (!riptideName.isBlank() ? riptideName : "Trident Ability");
        }
    }

    private long cooldownMillis(String trimName, WeaponType type) {
        String path = "tool_trims." + trimName + "." + type.name().toLowerCase(Locale.ROOT) + ".cooldown";
        // The default cooldown is 10000 ms, which formatCooldown shows as 10 seconds.
        return this.settings.config.getLong(path, 10000L);
    }

    private String formatAbility(String label, String abilityName, long cooldown) {
        return colorize(label + ": &f" + abilityName + " &8(" + formatCooldown(cooldown) + "&8)");
    }

    private static String formatCooldown(long millis) {
        long seconds;
        // Milliseconds are truncated to whole seconds with a floor of 1: 500 gives 1 second, 90000
        // gives 1m 30s, 120000 gives 2 minutes, and zero or negative values give 1 second.
        if ((seconds = Math.max(1L, millis / 1000L)) >= 60L) {
            long minutes = seconds / 60L;
            long remainder;
            if ((remainder = seconds % 60L) == 0L) {
                return minutes + (minutes == 1L ? " minute" : " minutes");
            } else {
                return minutes + "m " + remainder + "s";
            }
        } else {
            return seconds + (seconds == 1L ? " second" : " seconds");
        }
    }

    private void storeBaseLore(ItemMeta meta, List<String> lore) {
        // An empty list is stored as an empty string, which still marks that base lore exists, so
        // the stripping path is not taken again.
        meta.getPersistentDataContainer().set(this.baseLoreKey, PersistentDataType.STRING, String.join("\n", lore));
    }

    private List<String> loadBaseLore(ItemMeta meta) {
        String stored;
        if ((stored = meta.getPersistentDataContainer().get(this.baseLoreKey, PersistentDataType.STRING)) == null) {
            return null;
        } else {
            // The empty string maps to an empty list because splitting it would give one empty
            // line; the limit of -1 keeps trailing empty lines.
            return stored.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored.split("\n", -1)));
        }
    }

    private List<String> stripTrimLore(List<String> lore) {
        ArrayList<String> result;
        if (lore == null) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>(lore);
        }

        result.removeIf(this::isTrimLoreLine);
        return result;
    }

    private boolean isTrimLoreLine(String line) {
        String plain;
        // Color codes are stripped and case is ignored, so a colored Tool Trim: header matches.
        return (plain = ChatColor.stripColor(line)) != null && plain.toLowerCase(Locale.ROOT).startsWith("tool trim:");
    }

    private static boolean isBlankLine(String line) {
        return line == null || ChatColor.stripColor(line) == null || ChatColor.stripColor(line).isBlank();
    }

    private boolean isTemplate(ItemStack stack) {
        if (stack != null && stack.getType() != Material.AIR) {
            String name;
            // The template's trim name must appear in allowed_templates, compared ignoring case; a
            // missing list allows no template.
            return (name = templateName(stack.getType())) == null ? false : this.settings.config.getStringList("tool_trims.smithing.allowed_templates").stream().anyMatch(name::equalsIgnoreCase);
        } else {
            return false;
        }
    }

    private static String templateName(Material material) {
        if (material == null) {
            return null;
        } else {
            String suffix = "_ARMOR_TRIM_SMITHING_TEMPLATE";
            String name;
            // Only names ending in the armor trim template suffix give a name; any other material
            // gives null.
            return !(name = material.name()).endsWith(suffix) ? null : name.substring(0, name.length() - suffix.length()).toLowerCase(Locale.ROOT);
        }
    }

    private static boolean isToolOrWeapon(ItemStack stack) {
        if (stack != null && stack.getType() != Material.AIR) {
            Material type;
            String name;
            // Accepts exactly the materials that WeaponType.fromMaterial classifies, so every
            // accepted item has at least one weapon type.
            return (name = (type = stack.getType()).name()).endsWith("_SWORD") || name.endsWith("_AXE") || name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL") || name.endsWith("_HOE") || type == Material.BOW || type == Material.CROSSBOW || type == Material.TRIDENT || type == Material.SHIELD;
        } else {
            return false;
        }
    }

    private static ItemStack copyOne(ItemStack stack) {
        ItemStack copy = stack.clone();
        copy.setAmount(1);
        return copy;
    }

    private static void consumeOne(ItemStack stack) {
        if (stack.getAmount() <= 1) {
            // An amount of 0 marks the stack empty instead of removing it.
            stack.setAmount(0);
        } else {
            stack.setAmount(stack.getAmount() - 1);
        }

    }

    private static void consumeSlot(Inventory inventory, int slot) {
        ItemStack item;
        if ((item = inventory.getItem(slot)) != null) {
            if (item.getAmount() <= 1) {
                inventory.setItem(slot, null);
            } else {
                item.setAmount(item.getAmount() - 1);
                // The decremented stack is written back with setItem so that the inventory
                // reflects the change.
                inventory.setItem(slot, item);
            }

        }
    }

    private static void giveOrDrop(Player player, ItemStack stack) {
        if (stack != null && stack.getType() != Material.AIR) {
            // addItem returns whatever did not fit, and that is dropped at the player's location.
            Iterator<ItemStack> leftovers = player.getInventory().addItem(new ItemStack[]{stack}).values().iterator();

            while(leftovers.hasNext()) {
                ItemStack leftover = leftovers.next();
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }

        }
    }

    public static String colorize(String text) {
        // Turns & codes into Bukkit color codes.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    private static String capitalize(String text) {
        // Upper-cases the first character and lower-cases the rest, so COAST gives Coast; null and
        // empty strings are returned unchanged.
        return text != null && !text.isEmpty() ? Character.toUpperCase(text.charAt(0)) + text.substring(1).toLowerCase(Locale.ROOT) : text;
    }

    /**
     * Marker holder for the custom smithing inventory; onCommand sets its inventory field after
     * creating the inventory with this holder.
     */
    public static final class SmithingHolder implements InventoryHolder {
        Inventory inventory;
        SmithingHolder() {
        }
        public final Inventory getInventory() {
            return this.inventory;
        }
    }

}
