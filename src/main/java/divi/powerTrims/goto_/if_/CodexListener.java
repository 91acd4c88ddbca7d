/*
 * Runs a 27-slot chest menu where a player puts a trim template in slot 11 and clicks the emerald
 * at slot 15 to unlock that template's pattern in their codex. open fills the menu with glass,
 * empties slot 11, places the button, and draws the status book at slot 13 through refreshStatus,
 * which is redrawn after every button outcome. onInventoryClick lets only templates into slot 11
 * and locks the rest of the menu. On the button it resolves the pattern, checks the registry and
 * the codex, unlocks the pattern and may consume one template. onInventoryClose hands back
 * whatever is left in slot 11, and CodexHolder tags the inventory so the handlers can recognize
 * it.
 */
package divi.powerTrims.goto_.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.goto_.TrimCodex;
import divi.powerTrims.goto_.TrimProgression;
import divi.powerTrims.goto_.TrimTemplates;
import divi.powerTrims.if_.Messages;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class CodexListener implements Listener {
    private final PowerTrimss plugin;
    private final TrimProgression progression;
    private final TrimCodex codex;

    public CodexListener(PowerTrimss plugin, TrimProgression progression, TrimCodex codex) {
        this.plugin = plugin;
        this.progression = progression;
        this.codex = codex;
    }

    public final void open(Player player) {
        CodexHolder holder = new CodexHolder();
        Inventory inventory = Bukkit.createInventory(holder, 27,
                ChatColor.translateAlternateColorCodes('&', "&9Trim Codex"));
        // The holder must exist before createInventory, so its back-reference is only filled in
        // afterwards.
        holder.inventory = inventory;

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }

        // Slot 11 is the only top slot left open for input.
        inventory.setItem(11, null);
        inventory.setItem(15, createItem(
                Material.EMERALD,
                ChatColor.translateAlternateColorCodes('&', "&a&lUnlock Trim"),
                ChatColor.translateAlternateColorCodes('&', "&7Insert a trim template and"),
                ChatColor.translateAlternateColorCodes('&', "&7click to unlock it in your codex.")
        ));
        refreshStatus(player, inventory);

        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is recognized by its holder type rather than by its title.
        if (!(event.getView().getTopInventory().getHolder() instanceof CodexHolder)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Inventory top = event.getView().getTopInventory();
        Inventory clickedInventory = event.getClickedInventory();
        int rawSlot = event.getRawSlot();
        if (clickedInventory == null) {
            return;
        }

        // A shift-click from the player's inventory moves exactly one item, and only when
        // TrimTemplates.isTemplate accepts it and slot 11 is empty. For example, a stack of 5 leaves 4 behind.
        if (event.isShiftClick() && clickedInventory.equals(event.getView().getBottomInventory())) {
            ItemStack moving = event.getCurrentItem();
            if (moving == null || moving.getType() == Material.AIR) {
                return;
            }
            // Cancelled even when nothing moves, for example for a non-template item or when slot
            // 11 is already filled.
            event.setCancelled(true);
            if (TrimTemplates.isTemplate(moving) && top.getItem(11) == null) {
                ItemStack one = moving.clone();
                one.setAmount(1);
                top.setItem(11, one);
                if (moving.getAmount() <= 1) {
                    moving.setAmount(0);
                } else {
                    moving.setAmount(moving.getAmount() - 1);
                }
            }
            return;
        }

        if (!clickedInventory.equals(top)) {
            return;
        }
        // A number-key press puts the hotbar item into the slot, the off-hand swap key the off-hand
        // item, and any other click the cursor item. Empty input is allowed so the template can
        // be taken back out.
        if (rawSlot == 11) {
            ItemStack input = event.getClick() == ClickType.SWAP_OFFHAND ? player.getInventory().getItemInOffHand()
                    : event.getClick().isKeyboardClick() && event.getHotbarButton() >= 0
                    ? player.getInventory().getItem(event.getHotbarButton())
                    : event.getCursor();
            if (input != null && input.getType() != Material.AIR && !TrimTemplates.isTemplate(input)) {
                event.setCancelled(true);
            }
            return;
        }

        // Every other top slot, including the filler, the status book and the button, is locked.
        event.setCancelled(true);
        if (rawSlot != 15) {
            return;
        }

        if (!progression.isEnabled()) {
            Messages.sendError(player, "Trim progression is disabled.");
            refreshStatus(player, top);
            return;
        }

        // The template's material is turned into a pattern key, which is looked up in the
        // minecraft namespace of the trim pattern registry. An empty slot, an unknown material or
        // a missing registry entry all lead to the same error message.
        ItemStack template = top.getItem(11);
        String patternKey = template == null ? null : TrimTemplates.getPatternKey(template.getType());
        TrimPattern pattern = patternKey == null ? null
                : Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(patternKey));
        if (pattern == null) {
            Messages.sendError(player, "Insert a valid trim template.");
            refreshStatus(player, top);
            return;
        }

        if (plugin.getTrimRegistry().entry(pattern) == null) {
            Messages.sendError(player, "That trim does not have armor abilities in this build.");
            refreshStatus(player, top);
            return;
        }

        // Already-unlocked patterns end here, so the template is not consumed.
        if (codex.has(player.getUniqueId(), pattern)) {
            Messages.send(player, "You already unlocked " + ChatColor.YELLOW + pattern.getKey().getKey() + ChatColor.GRAY + ".");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.9f, 0.8f);
            refreshStatus(player, top);
            return;
        }

        // unlock can still report failure after the has check, and in that case the template is
        // kept.
        boolean unlocked = codex.unlock(player.getUniqueId(), pattern);
        if (!unlocked) {
            Messages.sendError(player, "Unable to unlock this trim right now.");
            refreshStatus(player, top);
            return;
        }

        // The template is only consumed after a successful unlock, and only one at a time. For
        // example, a stack of 3 in slot 11 leaves 2. template is non-null here because a pattern
        // was resolved from it.
        if (plugin.getConfigManager().config.getBoolean("experimental.trim_progression.consume_unlock_template", true)) {
            if (template.getAmount() <= 1) {
                top.setItem(11, null);
            } else {
                template.setAmount(template.getAmount() - 1);
                // The reduced stack is written back into slot 11.
                top.setItem(11, template);
            }
        }

        Messages.send(player, "Unlocked " + ChatColor.GREEN + pattern.getKey().getKey() + ChatColor.GRAY + " in your codex.");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.25f);
        refreshStatus(player, top);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof CodexHolder)) {
            return;
        }
        // Leftover templates go back to the player, and anything that does not fit is dropped at
        // their location.
        if (event.getPlayer() instanceof Player player) {
            ItemStack slot = event.getInventory().getItem(11);
            if (slot != null && slot.getType() != Material.AIR) {
                for (ItemStack remain : player.getInventory().addItem(slot).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), remain);
                }
            }
        }
        // Runs even when the closer is not a Player, so the slot is always emptied.
        event.getInventory().setItem(11, null);
    }

    /**
     * Rebuilds the book at slot 13 using the current size of the player's unlocked set from the
     * codex. It is called on every button outcome, so the count stays current after an unlock.
     */
    private void refreshStatus(Player player, Inventory inventory) {
        int unlocked = codex.getUnlocked(player.getUniqueId()).size();
        inventory.setItem(13, createItem(
                Material.BOOK,
                ChatColor.translateAlternateColorCodes('&', "&bCodex Status"),
                ChatColor.translateAlternateColorCodes('&', "&7Unlocked families: &f" + unlocked),
                ChatColor.translateAlternateColorCodes('&', "&8Templates now grant unlocks,"),
                ChatColor.translateAlternateColorCodes('&', "&8not unlimited direct power.")
        ));
    }

    /**
     * If the material has no meta, the plain stack is returned without a name or lore.
     */
    private static ItemStack createItem(Material material, String name, String... lore) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack;
        }
        meta.setDisplayName(name);
        if (lore.length > 0) {
            meta.setLore(List.of(lore));
        }
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Marker holder whose only job is to tag the menu inventory; it keeps the inventory that open
     * assigns to it.
     */
    static final class CodexHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
