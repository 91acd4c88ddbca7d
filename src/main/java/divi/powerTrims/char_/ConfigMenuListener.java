/*
 * Builds the chest-style configuration menus for the trims and handles their clicks, drags and
 * closes, plus chat-typed value edits. The main menu lists every trim: a left click opens a
 * per-player TrimMenu kept in settingsSessions, and a right click flips the trim's enabled flag,
 * saves, reloads and reopens the menu one tick later. promptForValue stores a PendingInput and
 * closes the inventory, and onPlayerChat parses the reply on the async chat thread, then hands the
 * config write back to the main thread through the scheduler. rememberOriginal keeps each path's
 * pre-edit value in pendingChanges until saveAndApply clears it. Click routing relies on
 * MenuHolder's menuId, while the close handler matches the session's title instead.
 */
package divi.powerTrims.char_;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class ConfigMenuListener implements Listener {

    final PowerTrimss plugin;
    /**
     * Only the main menu uses this title; onInventoryClose compares against the TrimMenu's own
     * title.
     */
    private final String title = ChatColor.DARK_PURPLE + "⚙ PowerTrims Config";
    private final RecipeEditorListener trimListener;

    /**
     * Index i here pairs with slots[i] in both slot arrays below, and each array has 17 entries,
     * as this list does, so every trim gets a slot; adding a trim without extending both arrays
     * leaves it off the menu and unclickable.
     */
    private static final String[] TRIM_NAMES = {
            "sentry", "silence", "vex", "ward", "wild", "coast", "dune", "eye",
            "host", "raiser", "rib", "snout", "spire", "tide", "wayfinder", "flow", "bolt"
    };

    /**
     * At most one TrimMenu per player; clicks in a "trim_settings_" menu are dispatched to the
     * session found here, and it is dropped when the main menu opens or a tick after its menu
     * closes with no chat input pending.
     */
    final Map<UUID, TrimMenu> settingsSessions = new HashMap<>();
    // UUID -> original values before changes for reset/discard
    final Map<UUID, Map<String, Object>> pendingChanges = new HashMap<>();
    // UUID -> what input we're waiting for from chat; read on the async chat thread too
    private final Map<UUID, PendingInput> pendingInputs = new ConcurrentHashMap<>();

    public ConfigMenuListener(PowerTrimss plugin) {
        this.plugin      = plugin;
        // The recipe editor is given this listener so it can call back into the shared menu state,
        // and it also serves as the executor of the ptrecipeeditor command.
        this.trimListener = new RecipeEditorListener(plugin, this);
        // The RecipeEditorListener is built with this instance and registered under the same plugin.
        plugin.getServer().getPluginManager().registerEvents(trimListener, plugin);
        plugin.getCommand("ptrecipeeditor").setExecutor(trimListener);
    }

    // ── Main Menu ─────────────────────────────────────────────────────────────

    public final void openMainMenu(Player player) {
        // Clearing both maps means a stale session can't receive clicks and a later chat message
        // is no longer captured as a value once the player is back on the main menu.
        settingsSessions.remove(player.getUniqueId());
        pendingInputs.remove(player.getUniqueId());

        // The holder is created before the inventory because createInventory needs it;
        // getInventory returns null until the assignment on the next line.
        MenuHolder holder = createMenuHolder("main_menu");
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.inventory = inv;

        ItemStack filler = ItemUtils.blankPane();
        // border: top and bottom rows plus the left and right columns
        for (int i = 0; i < 9; i++) inv.setItem(i, filler);
        for (int i = 45; i < 54; i++) inv.setItem(i, filler);
        // Left and right border columns of rows 1 to 4: slot 9r on the left and 9r + 8 on the
        // right, e.g. row 2 gives 18 and 26.
        for (int i : new int[]{9, 17, 18, 26, 27, 35, 36, 44}) inv.setItem(i, filler);

        inv.setItem(4, ItemUtils.createItem(
                Material.NETHERITE_CHESTPLATE,
                ChatColor.GOLD + "§lPowerTrims Configuration",
                ChatColor.GRAY + "Click a trim to configure its settings",
                "",
                ChatColor.YELLOW + "Total Trims: " + ChatColor.WHITE + TRIM_NAMES.length
        ));

        // Three rows inside the border; e.g. "wayfinder" is index 14 of TRIM_NAMES, so it lands in
        // slots[14] = 28.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30};
        for (int i = 0; i < TRIM_NAMES.length && i < slots.length; i++) {
            String trimName = TRIM_NAMES[i];
            // A trim with no entry under "trims." counts as enabled.
            boolean enabled = plugin.getConfigManager().config.getBoolean("trims." + trimName, true);
            ChatColor color = ItemUtils.armorTrimColor(trimName);
            String status   = enabled ? ChatColor.GREEN + "✔ Enabled" : ChatColor.RED + "✖ Disabled";

            ItemStack trimItem = ItemUtils.createItem(
                    ItemUtils.armorTrimMaterial(trimName),
                    color + "§l" + capitalize(trimName) + " Trim",
                    ChatColor.GRAY + "Click to configure",
                    "",
                    status,
                    "",
                    ChatColor.DARK_GRAY + "Right-click to toggle"
            );
            inv.setItem(slots[i], trimItem);
        }

        inv.setItem(49, ItemUtils.createItem(
                Material.ENDER_EYE,
                ChatColor.LIGHT_PURPLE + "↻ Reload Plugin",
                ChatColor.GRAY + "Reload all plugin settings",
                ChatColor.GRAY + "from config files"
        ));

        inv.setItem(53, ItemUtils.createItem(Material.BARRIER,
                ChatColor.RED + "✖ Close", ChatColor.GRAY + "Close the config menu"));

        player.openInventory(inv);
    }

    // ── Open trim-settings for a specific trim ────────────────────────────────

    public final void openTrimSettings(Player player, String trimName) {
        // Any pending chat input is dropped so reopening the settings can't leave a prompt waiting
        // in the background.
        pendingInputs.remove(player.getUniqueId());
        TrimMenu session = new TrimMenu(plugin, this, trimName);
        settingsSessions.put(player.getUniqueId(), session);
        // record originals so we can offer "discard"
        pendingChanges.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        session.open(player);
    }

    public final void openRecipeEditor(Player player, String trimName) {
        pendingInputs.remove(player.getUniqueId());
        RecipeEditorListener.openEditor(player, trimName);
    }

    // ── Inventory Click ───────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory inv = event.getInventory();
        // Every click is cancelled while one of these menus is on top, including clicks in the
        // player's own inventory, so shift-clicks can't move items in; only after that are clicks
        // outside the menu ignored.
        if (!(inv.getHolder() instanceof MenuHolder holder)) return;
        event.setCancelled(true);
        if (event.getClickedInventory() != inv) return;

        if (holder.menuId.equals("main_menu")) {
            int slot      = event.getSlot();
            boolean right = event.getClick().isRightClick();
            int[] slots   = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30};

            // Finds which trim slot was clicked; a match always returns, so the reload and close
            // checks below only see non-trim slots.
            for (int i = 0; i < slots.length && i < TRIM_NAMES.length; i++) {
                if (slots[i] != slot) continue;
                String trimName = TRIM_NAMES[i];

                if (!right) {
                    // Left click — open in-place settings menu
                    openTrimSettings(player, trimName);
                } else {
                    // Right click — quick toggle
                    String path    = "trims." + trimName;
                    boolean current = plugin.getConfigManager().config.getBoolean(path, true);

                    // The flipped value is saved before reloadPlugin runs, and the menu is
                    // reopened one tick later through the scheduler rather than inside this click
                    // handler.
                    plugin.getConfigManager().setValue(path, !current);

                    plugin.getConfigManager().saveAll();
                    player.closeInventory();
                    plugin.reloadPlugin();

                    String status = !current
                            ? ChatColor.GREEN + "enabled"
                            : ChatColor.RED   + "disabled";
                    player.sendMessage(ChatColor.GOLD + "[PowerTrims] "
                            + ChatColor.WHITE + capitalize(trimName) + " has been " + status + ".");
                    Bukkit.getScheduler().runTaskLater(plugin, () -> openMainMenu(player), 1L);
                }
                return;
            }

            if (slot == 49) { // Reload
                player.closeInventory();
                plugin.reloadPlugin();
                player.sendMessage(ChatColor.GREEN + "[PowerTrims] " + ChatColor.WHITE + "Plugin reloaded successfully!");
                Bukkit.getScheduler().runTaskLater(plugin, () -> openMainMenu(player), 1L);
                return;
            }

            // Border panes and the header item fall through here and do nothing beyond the
            // cancelled click.
            if (slot == 53) player.closeInventory();

        } else if (holder.menuId.startsWith("trim_settings_")) {
            TrimMenu session = settingsSessions.get(player.getUniqueId());
            // With no session, e.g. after it was dropped on close, the click is cancelled but
            // otherwise ignored.
            if (session != null) session.onClick(player, event.getSlot(), event.getClick());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags can span several slots, so they are cancelled outright whenever the top inventory
        // is one of these menus.
        if (event.getInventory().getHolder() instanceof MenuHolder) event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String title = event.getView().getTitle();
        TrimMenu session = settingsSessions.get(player.getUniqueId());
        if (session != null && title.equals(session.title)) {
            // Checked a tick later so that if another inventory replaced this one, it is already
            // open; a CRAFTING top inventory means only the player's own inventory view is left.
            // The session is kept while a chat prompt is pending, because promptForValue closes
            // the menu on purpose.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!pendingInputs.containsKey(player.getUniqueId())
                        && player.getOpenInventory().getTopInventory().getType() == InventoryType.CRAFTING) {
                    settingsSessions.remove(player.getUniqueId());
                }
            }, 1L);
        }
    }

    // ── Chat-based value input ────────────────────────────────────────────────

    /**
     * Opens chat-input mode for a value.
     * The player must type the new value or "cancel" in chat.
     * {@code returnTo} is the trim whose settings menu is reopened after input.
     */
    public final void promptForValue(Player player, String path, Object currentValue, String returnTo) {
        // The order of checks decides the type: Boolean wins first, then any path with a tick
        // suffix is treated as ticks whatever its value type, e.g. "vex.duration_ticks" holding
        // Integer 100 gives LONG_TICKS. Any Long otherwise becomes milliseconds, and unknown value
        // types fall back to DOUBLE.
        String keyLower = path.toLowerCase();
        ValueType vtype;
        if (currentValue instanceof Boolean) {
            vtype = ValueType.BOOLEAN;
        } else if (keyLower.contains("_ticks") || keyLower.contains("_tick") || keyLower.endsWith("ticks")) {
            vtype = ValueType.LONG_TICKS;
        } else if (keyLower.contains("cooldown") && currentValue instanceof Long) {
            vtype = ValueType.LONG_MS;
        } else if (currentValue instanceof Long) {
            vtype = ValueType.LONG_MS;
        } else if (currentValue instanceof Double) {
            vtype = ValueType.DOUBLE;
        } else if (currentValue instanceof Integer) {
            vtype = ValueType.INTEGER;
        } else if (currentValue instanceof String) {
            vtype = ValueType.STRING;
        } else if (currentValue instanceof List) {
            vtype = ValueType.STRING_LIST;
        } else {
            vtype = ValueType.DOUBLE;
        }

        // Stored before closing so that the close handler, running a tick later, already sees the
        // pending input and keeps the session.
        pendingInputs.put(player.getUniqueId(), new PendingInput(path, currentValue, returnTo, vtype));
        player.closeInventory();

        player.sendMessage("");
        player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        player.sendMessage(ChatColor.YELLOW + "Editing: " + ChatColor.WHITE
                + ItemUtils.toTitleCase(path.substring(path.lastIndexOf('.') + 1)));
        player.sendMessage(ChatColor.GRAY + "Current value: " + ChatColor.AQUA
                + ItemUtils.formatValue(currentValue, keyLower));
        player.sendMessage("");
        String hint = "";
        if (vtype == ValueType.LONG_TICKS || vtype == ValueType.LONG_MS) hint = "(in seconds)";
        else if (vtype == ValueType.STRING) hint = "(text)";
        else if (vtype == ValueType.STRING_LIST) hint = "(comma-separated text)";
        player.sendMessage(ChatColor.GREEN + "Type the new value in chat " + ChatColor.GRAY + hint);

        // Allow clicking to put the held item's material name in the chat box
        if (vtype == ValueType.STRING && (keyLower.contains("ingredients") || keyLower.contains("shape"))) {
            ItemStack held = player.getInventory().getItemInMainHand();
            if (held.getType() != Material.AIR) {
                TextComponent clickMsg = new TextComponent(
                        ChatColor.AQUA + " 💡 [Click to copy held item name]");
                clickMsg.setClickEvent(new ClickEvent(
                        ClickEvent.Action.SUGGEST_COMMAND, held.getType().name()));
                clickMsg.setHoverEvent(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        new Text(ChatColor.GRAY + "Puts " + ChatColor.YELLOW
                                + held.getType().name() + ChatColor.GRAY + " in your chat box.")));
                player.spigot().sendMessage(clickMsg);
            }
        }

        player.sendMessage(ChatColor.GRAY + "Type '" + ChatColor.RED + "cancel" + ChatColor.GRAY + "' to go back");
        player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        player.sendMessage("");
    }

    /**
     * LOWEST runs this before other chat handlers, so the captured value is cancelled before they
     * see it. This runs off the main thread, which is why the pending map is concurrent and config
     * and inventory work is scheduled back.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PendingInput pending = pendingInputs.get(player.getUniqueId());
        if (pending == null) return;

        event.setCancelled(true);
        String message = event.getMessage().trim();

        // Cancel removes the pending input at once and reopens the trim's settings on the main
        // thread.
        if (message.equalsIgnoreCase("cancel")) {
            pendingInputs.remove(player.getUniqueId());
            Bukkit.getScheduler().runTask(plugin, () -> openTrimSettings(player, pending.returnTo));
            player.sendMessage(ChatColor.YELLOW + "[PowerTrims] " + ChatColor.GRAY + "Input cancelled.");
            return;
        }

        try {
            Object newValue;
            switch (pending.type) {
                case BOOLEAN -> {
                    String lower = message.toLowerCase();
                    if (lower.equals("true") || lower.equals("yes") || lower.equals("on") || lower.equals("1")) {
                        newValue = true;
                    } else if (lower.equals("false") || lower.equals("no") || lower.equals("off") || lower.equals("0")) {
                        newValue = false;
                    } else {
                        // A bad boolean reuses NumberFormatException so it shares the catch below.
                        throw new NumberFormatException("Invalid boolean");
                    }
                }
                case INTEGER -> {
                    // Decimals are rounded, e.g. "2.5" gives 3 and "2.4" gives 2.
                    newValue = (int) Math.round(Double.parseDouble(message));
                }
                case LONG_TICKS -> {
                    // User types seconds → convert to ticks
                    double secs = Double.parseDouble(message);
                    // The cast truncates, e.g. "1.5" gives 30 ticks and "0.07" gives 1.4, stored
                    // as 1.
                    newValue = (long) (secs * 20);
                }
                case LONG_MS -> {
                    // User types seconds → convert to milliseconds
                    double secs = Double.parseDouble(message);
                    // E.g. "2.5" seconds is stored as 2500.
                    newValue = (long) (secs * 1000);
                }
                case DOUBLE -> {
                    // Rounds to two decimals, e.g. "1.234" becomes 123.4, rounds to 123, then
                    // 1.23.
                    newValue = Math.round(Double.parseDouble(message) * 100.0) / 100.0;
                }
                case STRING -> {
                    newValue = message;
                }
                case STRING_LIST -> {
                    // "empty" or "none" in any case clears the list; otherwise "a, b" becomes
                    // ["a", "b"].
                    if (message.equalsIgnoreCase("empty") || message.equalsIgnoreCase("none")) {
                        newValue = new ArrayList<String>();
                    } else {
                        String[] parts = message.split(",");
                        List<String> list = new ArrayList<>();
                        for (String p : parts) list.add(p.trim());
                        newValue = list;
                    }
                }
                default -> newValue = Double.parseDouble(message);
            }

            // rememberOriginal runs before setValue so the pre-edit value is the one recorded; the
            // pending entry is removed and the settings reopened in the same main-thread task.
            Bukkit.getScheduler().runTask(plugin, () -> {
                rememberOriginal(player, pending.path, pending.currentValue);
                plugin.getConfigManager().setValue(pending.path, newValue);
                player.sendMessage(ChatColor.GREEN + "[PowerTrims] " + ChatColor.WHITE
                        + "Value updated to " + ChatColor.AQUA + ItemUtils.formatValue(newValue, pending.path.toLowerCase()));
                pendingInputs.remove(player.getUniqueId());
                openTrimSettings(player, pending.returnTo);
            });

        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "[PowerTrims] Invalid number! Please enter a valid number.");
            player.sendMessage(ChatColor.GRAY + "Type 'cancel' to go back.");
        }
    }

    // ── Discard / reset helpers ───────────────────────────────────────────────

    public final void rememberOriginal(Player player, String path, Object value) {
        Map<String, Object> map = pendingChanges.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        // Only the first value seen per path is kept, so repeated edits still remember the value
        // from before the first one.
        if (!map.containsKey(path)) map.put(path, value);
    }

    /**
     * Saves, forgets the remembered originals for this player and reloads; other players'
     * remembered originals are untouched.
     */
    public final void saveAndApply(Player player) {
        plugin.getConfigManager().saveAll();
        pendingChanges.remove(player.getUniqueId());
        plugin.reloadPlugin();
    }

    public final void resetTrimDefaults(String trimName) {
        // Without defaults there is nothing to reset from, so the method returns without changing
        // anything.
        if (plugin.getConfigManager().config.getDefaults() == null) return;
        // Reset the trim's enabled flag from the defaults. Read as a boolean: the defaults also
        // hold the trim's display name and lore under this path, which makes it a section there.
        Object defaultVal = plugin.getConfigManager().config.getDefaults().getBoolean("trims." + trimName.toLowerCase(), true);
        if (defaultVal != null) {
            plugin.getConfigManager().setValue("trims." + trimName.toLowerCase(), defaultVal);
        }
        // Reset every value of the trim's section from the defaults
        ConfigurationSection defSec = plugin.getConfigManager().config.getDefaults().getConfigurationSection(trimName.toLowerCase());
        if (defSec != null) {
            for (String key : defSec.getKeys(true)) {
                Object val = defSec.get(key);
                if (!(val instanceof ConfigurationSection)) {
                    plugin.getConfigManager().setValue(trimName.toLowerCase() + "." + key, val);
                }
            }
        }
    }

    public final String getPermission() {
        // "powertrims.admin" applies when config-gui.permission is unset.
        return plugin.getConfigManager().config.getString("config-gui.permission", "powertrims.admin");
    }

    public static MenuHolder createMenuHolder(String menuId) {
        return new MenuHolder(menuId);
    }

    private static String capitalize(String s) {
        // E.g. "WAYFINDER" gives "Wayfinder"; null or empty is returned as is.
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
    }

    // ── Inner classes ─────────────────────────────────────────────────────────

    public enum ValueType {
        /**
         * Decides how onPlayerChat parses a reply; both LONG_MS and LONG_TICKS are typed in
         * seconds and converted.
         */
        INTEGER, DOUBLE, LONG_MS, LONG_TICKS, BOOLEAN, STRING, STRING_LIST
    }

    /**
     * One awaited chat value: currentValue is shown in the prompt and recorded as the original on
     * success, and returnTo names the trim whose settings reopen afterwards.
     */
    public static final class PendingInput {
        public final String   path;
        public final Object   currentValue;
        public final String   returnTo;
        public final ValueType type;

        public PendingInput(String path, Object currentValue, String returnTo, ValueType type) {
            this.path         = path;
            this.currentValue = currentValue;
            this.returnTo     = returnTo;
            this.type         = type;
        }
    }

    /**
     * Marks an inventory as one of these menus; menuId "main_menu" or a "trim_settings_" prefix
     * selects how clicks are routed.
     */
    public static final class MenuHolder implements InventoryHolder {
        final String menuId;
        Inventory inventory;

        public MenuHolder(String menuId) {
            this.menuId = menuId;
        }

        @Override
        public final Inventory getInventory() {
            return inventory;
        }
    }
}
