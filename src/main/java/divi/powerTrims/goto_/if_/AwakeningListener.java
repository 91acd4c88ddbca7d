/*
 * Runs a 27-slot chest menu where a player places four trimmed armor pieces and clicks a button to
 * mark them as awakened. open fills the menu with glass, leaves slots 10, 12, 14 and 16 empty for
 * helmet, chestplate, leggings and boots, and adds a rules shard at 13 and the button at 22.
 * onInventoryClick handles shift-clicks, clicks on armor slots and the button. The button path
 * checks progression, the config flags, the shared trim pattern, the registry entry, the codex
 * unlock, rebinding and catalysts, in that order, before writing persistent data onto each piece
 * and handing the pieces back. onInventoryClose returns anything still in the armor slots, and
 * AwakeningHolder tags the inventory so both handlers can recognize it.
 */
package divi.powerTrims.goto_.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.goto_.CatalystManager;
import divi.powerTrims.goto_.TrimCodex;
import divi.powerTrims.goto_.TrimItemKeys;
import divi.powerTrims.goto_.TrimProgression;
import divi.powerTrims.if_.Messages;
import divi.powerTrims.if_.TrimHelper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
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
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class AwakeningListener implements Listener {
    /**
     * Order is helmet, chestplate, leggings, boots. armorSlotFor and the armor array in the button
     * path both index this list by position, so reordering it changes which piece type belongs in
     * which slot.
     */
    private static final List<Integer> ARMOR_SLOTS = Arrays.asList(10, 12, 14, 16);

    private final PowerTrimss plugin;
    private final TrimProgression progression;
    private final TrimCodex codex;
    private final TrimItemKeys awakening;
    private final CatalystManager catalysts;

    public AwakeningListener(PowerTrimss plugin, TrimProgression progression, TrimCodex codex, TrimItemKeys awakening, CatalystManager catalysts) {
        this.plugin = plugin;
        this.progression = progression;
        this.codex = codex;
        this.awakening = awakening;
        this.catalysts = catalysts;
    }

    public final void open(Player player) {
        AwakeningHolder holder = new AwakeningHolder();
        Inventory inventory = Bukkit.createInventory(holder, 27,
                ChatColor.translateAlternateColorCodes('&', "&5Trim Awakening"));
        // The holder is created before the inventory because createInventory takes it, so the
        // back-reference can only be filled in afterwards.
        holder.inventory = inventory;

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
        // Filler goes into every slot first, and then these four are cleared, so they are the only
        // open spaces in the menu.
        for (int slot : ARMOR_SLOTS) {
            inventory.setItem(slot, null);
        }

        inventory.setItem(13, createItem(
                Material.AMETHYST_SHARD,
                ChatColor.translateAlternateColorCodes('&', "&dAwakening Rules"),
                ChatColor.translateAlternateColorCodes('&', "&7- Full matching 4/4 trimmed set"),
                ChatColor.translateAlternateColorCodes('&', "&7- Trim unlocked in codex"),
                ChatColor.translateAlternateColorCodes('&', "&7- Required catalysts in inventory")
        ));
        inventory.setItem(22, createItem(
                Material.NETHER_STAR,
                ChatColor.translateAlternateColorCodes('&', "&a&lAwaken Set"),
                ChatColor.translateAlternateColorCodes('&', "&7Consumes catalysts and binds"),
                ChatColor.translateAlternateColorCodes('&', "&7this set to you in progression mode.")
        ));

        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is recognized by its holder type, not by its title, so renamed or recoloured
        // titles do not matter.
        if (!(event.getView().getTopInventory().getHolder() instanceof AwakeningHolder)) {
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

        // A shift-click from the player's own inventory is always cancelled, and then exactly one
        // item is moved by hand into the armor slot that matches its type. If the item is not
        // armor, or its slot is already filled, nothing moves.
        if (event.isShiftClick() && clickedInventory.equals(event.getView().getBottomInventory())) {
            ItemStack moving = event.getCurrentItem();
            if (moving == null || moving.getType() == Material.AIR) {
                return;
            }
            event.setCancelled(true);
            Integer destination = armorSlotFor(moving.getType());
            if (destination != null && top.getItem(destination) == null) {
                ItemStack one = moving.clone();
                one.setAmount(1);
                top.setItem(destination, one);
                if (moving.getAmount() <= 1) {
                    // An amount of 0 empties the clicked stack in place, so the player's slot ends
                    // up cleared.
                    moving.setAmount(0);
                } else {
                    moving.setAmount(moving.getAmount() - 1);
                }
            }
            return;
        }

        // Ordinary clicks in the player's own inventory are left to vanilla handling.
        if (!clickedInventory.equals(top)) {
            return;
        }

        // The incoming item comes from the off-hand on an off-hand swap, from the hotbar on a
        // number key, and from the cursor otherwise. It is refused only when it belongs to a
        // different slot. For example, iron boots map to slot 16, so dropping them on 10 is
        // cancelled. An empty input passes, so pieces can be taken back out.
        if (ARMOR_SLOTS.contains(rawSlot)) {
            ItemStack cursor = event.getClick() == ClickType.SWAP_OFFHAND ? player.getInventory().getItemInOffHand()
                    : event.getClick().isKeyboardClick() && event.getHotbarButton() >= 0
                    ? player.getInventory().getItem(event.getHotbarButton())
                    : event.getCursor();
            if (cursor != null && cursor.getType() != Material.AIR) {
                Integer expected = armorSlotFor(cursor.getType());
                if (expected == null || expected != rawSlot) {
                    event.setCancelled(true);
                }
            }
            return;
        }

        // Every other top slot, including the filler, the rules shard and the button, is locked
        // against taking or placing.
        event.setCancelled(true);
        if (rawSlot != 22) {
            return;
        }

        if (!progression.isEnabled()) {
            Messages.sendError(player, "Trim progression is disabled.");
            return;
        }
        if (!plugin.getConfigManager().config
                .getBoolean("experimental.trim_progression.awakening.enabled", true)) {
            Messages.sendError(player, "Awakening is disabled in config.");
            return;
        }

        // Pieces are read in helmet, chestplate, leggings, boots order. They are the live stacks
        // in the menu, so the later meta writes change the items the player gets back.
        ItemStack[] armor = new ItemStack[]{
                top.getItem(ARMOR_SLOTS.get(0)),
                top.getItem(ARMOR_SLOTS.get(1)),
                top.getItem(ARMOR_SLOTS.get(2)),
                top.getItem(ARMOR_SLOTS.get(3))
        };

        // The first piece's pattern becomes the reference, and every later piece must equal it. An
        // empty slot, an untrimmed piece or a mismatch stops the whole awakening before anything
        // is consumed.
        TrimPattern commonPattern = null;
        for (ItemStack piece : armor) {
            if (piece == null || piece.getType() == Material.AIR) {
                Messages.sendError(player, "Place a full armor set in all four slots.");
                return;
            }
            TrimPattern pattern = TrimHelper.getTrimPattern(piece);
            if (pattern == null) {
                Messages.sendError(player, "Each armor piece must have a trim.");
                return;
            }
            if (commonPattern == null) {
                commonPattern = pattern;
            } else if (!commonPattern.equals(pattern)) {
                Messages.sendError(player, "All four pieces must share the same trim pattern.");
                return;
            }
        }

        // A pattern with no entry in the plugin's trim registry cannot be awakened, even when all
        // four pieces match.
        if (commonPattern == null || plugin.getTrimRegistry().entry(commonPattern) == null) {
            Messages.sendError(player, "This trim does not have an armor ability in this build.");
            return;
        }
        UUID playerId = player.getUniqueId();
        if (!codex.has(playerId, commonPattern)) {
            Messages.sendError(player, "You have not unlocked this trim in your codex.");
            return;
        }

        boolean allowRebinding = plugin.getConfigManager().config
                .getBoolean("experimental.trim_progression.awakening.allow_rebinding", true);
        // Rebinding defaults to allowed. When it is disabled, a single already-awakened piece
        // blocks the whole set.
        for (ItemStack piece : armor) {
            if (awakening.isAwakened(piece) && !allowRebinding) {
                Messages.sendError(player, "An armor piece is already awakened. Rebinding is disabled.");
                return;
            }
        }

        // Catalysts are checked even when consume_catalysts is off, so the player must always
        // carry them, but they are only removed when the flag is on.
        if (!catalysts.hasCatalysts(player, commonPattern)) {
            Messages.sendError(player, "You lack the required catalysts for this awakening.");
            return;
        }
        if (plugin.getConfigManager().config
                .getBoolean("experimental.trim_progression.awakening.consume_catalysts", true)) {
            catalysts.consumeCatalysts(player, commonPattern);
        }

        boolean applyBinding = plugin.getConfigManager().config
                .getBoolean("experimental.trim_progression.awakening.bind_on_awaken", true);
        // A null target makes the marking loop remove any existing owner key. Re-awakening with
        // binding turned off therefore clears a previous owner instead of keeping it.
        UUID bindTarget = applyBinding ? playerId : null;
        // Mark each piece as awakened: flag, optional owner, pattern key and timestamp
        for (ItemStack piece : armor) {
            ItemMeta meta = TrimItemKeys.metaOf(piece);
            if (meta == null || commonPattern == null) {
                continue;
            }
            PersistentDataContainer data = meta.getPersistentDataContainer();
            data.set(awakening.awakenedKey, PersistentDataType.BYTE, (byte) 1);
            if (bindTarget != null) {
                data.set(awakening.ownerKey, PersistentDataType.STRING, bindTarget.toString());
            } else {
                data.remove(awakening.ownerKey);
            }
            // Only the lowercased key path is stored, without the namespace.
            data.set(awakening.trimKey, PersistentDataType.STRING, commonPattern.getKey().getKey().toLowerCase());
            data.set(awakening.awakenedAtKey, PersistentDataType.LONG, System.currentTimeMillis());
            piece.setItemMeta(meta);
        }

        // Slots are cleared after each piece is returned. Without this, the onInventoryClose fired
        // by closeInventory below would hand the same pieces back a second time.
        for (int slot : ARMOR_SLOTS) {
            ItemStack returned = top.getItem(slot);
            returnItem(player, returned);
            top.setItem(slot, null);
        }

        String bindLabel = applyBinding ? "awakened and bound to you" : "awakened";
        Messages.send(player, "Your " + ChatColor.LIGHT_PURPLE + commonPattern.getKey().getKey()
                + ChatColor.GRAY + " set has been " + bindLabel + ".");
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.9f, 1.15f);
        // Closing runs onInventoryClose, which finds the armor slots already empty.
        player.closeInventory();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof AwakeningHolder)) {
            return;
        }
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        // Whatever is still in the armor slots when the menu closes, awakened or not, goes back to
        // the player, and each slot is emptied.
        for (int slot : ARMOR_SLOTS) {
            ItemStack item = event.getInventory().getItem(slot);
            returnItem(player, item);
            event.getInventory().setItem(slot, null);
        }
    }

    /**
     * Matches on the material name suffix. For example, DIAMOND_CHESTPLATE ends in _CHESTPLATE and
     * maps to slot 12, while ELYTRA matches nothing and gives null, so it fits no armor slot.
     */
    private static Integer armorSlotFor(Material material) {
        String name = material.name();
        if (name.endsWith("_HELMET")) {
            return ARMOR_SLOTS.get(0);
        }
        if (name.endsWith("_CHESTPLATE")) {
            return ARMOR_SLOTS.get(1);
        }
        if (name.endsWith("_LEGGINGS")) {
            return ARMOR_SLOTS.get(2);
        }
        if (name.endsWith("_BOOTS")) {
            return ARMOR_SLOTS.get(3);
        }
        return null;
    }

    private static void returnItem(Player player, ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return;
        }
        // addItem returns the portions that did not fit, and each of them is dropped at the
        // player's location so nothing is lost when the inventory is full.
        for (ItemStack remain : player.getInventory().addItem(stack).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), remain);
        }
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
    static final class AwakeningHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
